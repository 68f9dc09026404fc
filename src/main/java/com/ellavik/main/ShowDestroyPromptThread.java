/*
 * Asks the user whether to leave the payment flow. It shows a form with the cancel and return
 * messages, a resume command and OK, then waits for the choice; only OK destroys the MIDlet, and
 * resume just lets the thread end.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;

final class ShowDestroyPromptThread extends Thread {

	
	ShowDestroyPromptThread(SmsPayment payRef){
		
	}
	
	/**
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// Saves the screen shown before the prompt, before the prompt replaces it.
		MicroUi.saveCurrDispl();
		StringBuffer alertMsgSbf = new StringBuffer();
		alertMsgSbf.append(I18nSupport.getMessage(MessageConstants.qtn_psms_cancel_msg));
		alertMsgSbf.append("\n");
		alertMsgSbf.append("\n");
		alertMsgSbf.append(I18nSupport.getMessage(MessageConstants.qtn_psms_return_cont_msg));
		LmForm destroyAlert = new LmForm("");
		destroyAlert.append(alertMsgSbf.toString());
		
		// The resume command is of type BACK, so only the shared MicroUi.OK instance passes the
		// check below.
		destroyAlert.addCommand(new Command(I18nSupport.getMessage(MessageConstants.qtn_psms_resume_lbl), Command.BACK, 1));
		destroyAlert.addCommand(MicroUi.OK);
		
		Command result = MicroUi.showAndReadCommand(destroyAlert);
		if (result.equals(MicroUi.OK)) {
			// ask to destroy the midlet
			LicenseManagerIntf mgrRef = (LicenseManagerIntf)(MicroUi.lmMidlet);
			mgrRef._destroyApp();
		}
	}

}
