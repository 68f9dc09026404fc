/*
 * Asks the user to confirm the code entered on the registration form in an OK/Cancel alert. On OK
 * it starts an update that carries the owner's licenseCode and adds the OK command back to the
 * form; any other result shows the registration form again.
 */
package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;

final class UpdateConfirmThread extends Thread {
	private final LmForm form;
	private final LicenseRegistrationForm owner;
	UpdateConfirmThread(LicenseRegistrationForm owner, LmForm form) {
		this.owner = owner;
		this.form = form;
	}

	public final void run() {
		// save the current displayable for further use
		MicroUi.saveCurrDispl();
		MicroUi.setPreviousDisplay();
	    Command confirmResult = AlertUtility.displayAlertWithOkCancel(I18nSupport.getMessage(MessageConstants.qtn_lbl_info),
				I18nSupport.getMessage(MessageConstants.qtn_lic_code_regd_msg));
	    // Compared by identity with the shared MicroUi.OK instance, so the Cancel result or any
	    // other command takes the else branch.
	    if (confirmResult == MicroUi.OK) {
 			UpdateProtocol updater = new UpdateProtocol(65664,
						 0, owner.licenseCode);
 			updater.startUpdate();
 			form.addCommand(confirmResult);
	    } else {
	    	owner.showRegistrationForm();
	    }
		
	}
}
