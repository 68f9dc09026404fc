/*
 * Calls the midlet's _destroyApp, through a LicenseManagerIntf cast, on its own thread once
 * started.
 */
package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class CreditCardDestroyThread extends Thread {

    CreditCardDestroyThread(CreditCardUi ui) {
	}

	public final void run() {
        ((LicenseManagerIntf) MicroUi.lmMidlet)._destroyApp();
    }
}
