/*
 * Calls the license manager MIDlet's _destroyApp on its own thread, away from the caller's thread.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class UpgradeDestroyAppThread extends Thread
{
    UpgradeDestroyAppThread(final UpdateLauncher launcher) {
    }
    
    public final void run() {
        ((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
    }
}
