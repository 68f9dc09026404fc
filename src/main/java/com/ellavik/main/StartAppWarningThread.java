/*
 * Shows an info alert with the not-supported message and waits for it to return a command, then
 * calls the MIDlet's startApp through its license manager interface; the SmsPayment argument is
 * not used.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

final class StartAppWarningThread extends Thread {

	StartAppWarningThread(SmsPayment payRef) {
		
	}
	/**
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage(MessageConstants.qtn_lbl_info),
				I18nSupport.getMessage(MessageConstants.qtn_psms_not_supported)));
		
		LicenseManagerIntf mgrRef = (LicenseManagerIntf)(MicroUi.lmMidlet);
		mgrRef._startApp();
	}
}
