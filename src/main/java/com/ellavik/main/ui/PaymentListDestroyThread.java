/*
 * Started on Exit from the Oxi Cash choice list. It calls the midlet's _destroyApp through a
 * LicenseManagerIntf cast on its own thread.
 */
package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class PaymentListDestroyThread extends Thread {

    PaymentListDestroyThread(PaymentOptionsCommandListener paymentOptionsCommandListener) {
	}

	public final void run() {
        ((LicenseManagerIntf) MicroUi.lmMidlet)._destroyApp();
    }
}
