/*
 * Runs as a thread that casts MicroUi's shared midlet to LicenseManagerIntf and asks it to destroy
 * the app.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class AppDestroyer extends Thread
{
    AppDestroyer(SmsPayment payment)
    {
    }

    public void run()
    {
        LicenseManagerIntf lmMidlet =
            (LicenseManagerIntf) MicroUi.lmMidlet;
        lmMidlet._destroyApp();

    }
}
