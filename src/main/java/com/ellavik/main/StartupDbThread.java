/*
 * Restores SmsLicenseListener state on its own thread. The store's existence is checked before
 * getInstance is called, and restoreState runs only when forced or when the store already existed.
 */
package com.ellavik.main;

import com.ellavik.db.DBStore;

final class StartupDbThread extends Thread
{
    private final boolean forceInit;
    
    StartupDbThread(final LicenseGuard owner, final boolean forceInit) {
        this.forceInit = forceInit;
    }
    
    public final void run() {
        final DBStore store = new DBStore(SmsLicenseListener.storeName);
        final boolean dbExists = store.dbExists();
        final SmsLicenseListener listener = SmsLicenseListener.getInstance(this.forceInit);
        if (this.forceInit || dbExists) {
            listener.restoreState();
        }
    }
}
