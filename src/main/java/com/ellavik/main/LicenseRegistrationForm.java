package com.ellavik.main;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The Class LicenseRegistrationForm provides the UI on which the user enters
 * the registration code for the license. After confirmation the code is sent
 * with an update; otherwise the registration form is shown again.
 */
final class LicenseRegistrationForm implements Payment {

	/** The registration form. */
	private LmForm registrationForm = null;

	/** The code field. */
	private LmTextField codeField = null;

	/**
	 * Kept between showings, so the field is prefilled with the last entered code.
	 */
	String licenseCode = "";

	/**
	 * Instantiates a new license registration form.
	 */
	public LicenseRegistrationForm() {
	}

	/**
	 * Shows the form to enter the registration code.
	 */
	public final void showRegistrationForm() {
		// The form is built once; later calls reuse it with its earlier text.
		if (registrationForm == null) {
			registrationForm = new LmForm(LmController.getAppName());
			
			LmStringItem header3 = new LmStringItem("",
					I18nSupport.getMessage(MessageConstants.qtn_lic_code_input_prsnl_msg_code));
			registrationForm.setIdString("licRegFrm");
			LmStringItem codeLabelItem = new LmStringItem("","CD");
			// The numeric field is capped at 12 characters, and commandAction rejects fewer than
			// 12, so a code has exactly 12 digits.
			codeField = new LmTextField("", licenseCode , 12, TextField.NUMERIC);
			codeField.setIdString("licCdTxtFld");
			
			registrationForm.append(header3);

			registrationForm.append("\n\r");

			registrationForm.append("\n");
			registrationForm.append(codeLabelItem);
			registrationForm.append(codeField);

			Command lBack = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
					Command.BACK, 1);
			//check whether more than one license type available
			LicenseManager lm = LmController.getLicenseManager();
			PurchaseItem[] licenseTypes = lm.getAppConfig().getPurchaseItems();
			// With one license type Exit is added, so that form carries both Exit and Back.
			if (licenseTypes.length > 1) {
				registrationForm.addCommand(lBack);
			} else {
				Command exit = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_exit), Command.EXIT, 0);
				registrationForm.addCommand(exit);
			}
			registrationForm.addCommand(lBack);

			registrationForm.setCommandListener(this);
		}

		// Added on every showing because commandAction removes OK before the confirmation thread
		// starts.
		registrationForm.addCommand(MicroUi.OK);
		MicroUi.show(registrationForm);
		// set the field with focus
		MicroUi.lmDisplay.setCurrentItem(codeField);
	}
	
	/**
	 * This is called after the user enters the registration code in the form and
	 * clicks ok, back or exit. According to that it either confirms the update,
	 * shows the license types or closes the application.
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable s) {

		LmForm displ = (LmForm) s;
		String title = displ.getIdString();
		// Any SCREEN command counts as OK, whatever its label.
		if (I18nSupport.getMessage(MessageConstants.qtn_lbl_ok).equals(c.getLabel())
				|| (c.getCommandType() == Command.SCREEN)) {
			// Check which form is it
			if ("licRegFrm".equals(title)) {
				licenseCode = readCodeFromForm(s);
				 int codeLen = licenseCode.length();
				boolean flag = true;
				 if (codeLen < 12) {
					 flag = false;
					 // show alert for error message incorrect code length
					 MicroUi.saveCurrDispl();
					 MicroUi.show(AlertUtility.displayAlertWithOk(I18nSupport.getMessage(MessageConstants.qtn_lbl_info),
						 I18nSupport.getMessage(MessageConstants.qtn_lic_code_validate_msg)));
				 }
						
				if(flag){
					//remove the selected command
					displ.removeCommand(c);

					// Runs on its own thread because the confirmation waits for the user's answer.
					new UpdateConfirmThread(this, displ).start();
					return;
				}
				return;
			}
		} else {
			if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(c.getLabel())) {
				new LicenseOptionsUi().displayLicTypes();
				return;
			}
			if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(c.getLabel())) {
				new DestroyAppFromPayThread(this).start();
			}
		}
	}

	/**
	 * Reads the code from the code field of the form.
	 * 
	 * @param s
	 *            the form
	 * 
	 * @return the string
	 */
	private String readCodeFromForm(Displayable s) {
		LmForm displr = (LmForm) s;
		LmItem item = null;
		String label = null;
		// Items that are not LmItem are skipped. If the field is absent, the previous code is
		// returned.
		for (int i = 0; i < displr.size(); i++) {
			try {
				item = (LmItem) (displr.get(i));
				label = item.getIdString();
				if ("licCdTxtFld".equals(label)) {
					if (label != null) {
						licenseCode = ((LmTextField) item).getString();
						licenseCode = licenseCode.trim();
					}
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return licenseCode;
	}

	/**
	 * Generate payload.
	 * 
	 * @param variablePart
	 *            the variable part
	 * 
	 * @return always null
	 */
	public final String generatePayload(String variablePart) {
		return null;
	}

	/**
	 * Gets the version.
	 * 
	 * @return always null
	 */
	public final String getVersion() {
		return null;
	}

	/**
	 * Make pay.
	 */
	public final void makePay() {
		showRegistrationForm();
	}

	/**
	 * @see Payment#getLicenseType()
	 */
	public final LicenseType getLicenseType() {
		return null;
	}

	/**
	 * @see Payment#getPayMode()
	 */
	public final PayMode getPayMode() {
		return null;
	}

	/**
	 * @see Payment#processPay(java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public final void processPay(String cardNumber, String cvv, String expMonth, String expYear) {
		
	}

	/**
	 * @see Payment#processEmail(java.lang.String, java.lang.String)
	 */
	public final void processEmail(String email, String purId) {
		
	}

	/**
	 * @see Payment#processPay()
	 */
	public final int processPay() {
		return 0;
	}
}
