/*
 * Calls the midlet's _startApp, through a LicenseManagerIntf cast, on its own thread once started.
 */
package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class CreditCardRestartThread extends Thread {

    CreditCardRestartThread(CreditCardUi ui) {
	}

	public final void run() {
        ((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
    }
}
