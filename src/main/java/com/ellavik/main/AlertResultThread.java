/*
 * Runs on its own thread so it can wait for the please-wait alert to close, then clears the shared
 * confirmPending flag and cancels the shared timer of LicensePayment before reporting a status to
 * the MIDlet.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

final class AlertResultThread extends Thread {
	private final LicensePayment owner;
	private final LmAlert pleaseWaitAlert;

	AlertResultThread(LicensePayment registrationForm, LmAlert alert) {
		owner = registrationForm;
		pleaseWaitAlert = alert;
	}

	public final void run() {
		// The returned command is ignored; the steps below run once the alert is no longer shown.
		MicroUi.showAndReadCommand(pleaseWaitAlert);
		LicensePayment.confirmPending = false;

		// the alert is closed, stop the timer
		LicensePayment.timer.cancel();

		// the status reported depends on the result code
		if (owner.attemptCount == 1) {
			// An attempt count of exactly 1 reports status 6; any other count, including 0,
			// reports status 5.
			LicenseManagerIntf mgrRef = (LicenseManagerIntf) (MicroUi.lmMidlet);
			mgrRef._notifyStatus(6);
			return;
		}
		LicenseManagerIntf mgrRef = (LicenseManagerIntf) (MicroUi.lmMidlet);
		mgrRef._notifyStatus(5);
	}

}
