/*
 * Waits on an info alert saying that the message could not be sent, then restarts the app by
 * calling the MIDlet's startApp through the license manager interface; the SmsPayment passed in is
 * not used.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;

final class StartAppAlertThread extends Thread {

	StartAppAlertThread(SmsPayment payRef) {
	}

	public final void run() {
		MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage(MessageConstants.qtn_lbl_info),
			I18nSupport.getMessage(MessageConstants.qtn_psms_msgsend_fail)));
		
		LicenseManagerIntf mgrRef = (LicenseManagerIntf)(MicroUi.lmMidlet);
		mgrRef._startApp();
	}
}
