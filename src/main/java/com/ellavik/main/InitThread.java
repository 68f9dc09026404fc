/*
 * Runs the update launch on its own thread, passing the guard's pending license type and trial
 * flag.
 */
package com.ellavik.main;

final class InitThread extends Thread
{
    private final LicenseGuard guard;
    
    InitThread(final LicenseGuard parent) {
        this.guard = parent;
    }
    
    public final void run() {
        new UpdateLauncher();
        UpdateLauncher.launchUpdate(this.guard.pendingLicType, this.guard.isTrialFlag());
    }
}
