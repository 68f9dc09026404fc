/*
 * Collects credit card details on a form, checks them, then shows a confirmation screen with
 * price, license type and payment method before passing the card data to the Payment object. The
 * card form is built once and cached, so showing it again (for example via Back from the
 * confirmation screen) keeps what was typed. Field values are copied into this object's string
 * fields only when Continue is pressed, and processPay later receives those copies. Both
 * commandAction methods dispatch on the command's localized label and the form's id string. The
 * later name/email form is handled here too: its details are saved to or removed from the "lminfo"
 * store before processEmail is called.
 */
package com.ellavik.main.ui;

import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.db.DBStore;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LicenseManager;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.Payment;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmChoiceGroup;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmItem;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.InputValidator;
import com.ellavik.util.LmConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

public class CreditCardUi implements CommandListener, ItemCommandListener,
		ItemStateListener {

	private String cardNumber = ""; // hold the credit card number entered by
									// the user
	private String cvnNumber = "";
	private String expiryMonth = ""; // Expiry month of the credit card
	private String expiryYear = ""; // Expiry year of the credit card
	/**
	 * Created in dispConfirmUI and compared by identity in itemStateChanged, so only the agreement
	 * form's checkbox toggles the confirm command.
	 */
	private LmChoiceGroup agreeChoice;

	/**
	 * Supplied at construction; receives processPay after confirmation and processEmail after the
	 * name/email form.
	 */
	private Payment payment;
	/**
	 * Holds the Continue command once the card form is built, and is then reassigned to the
	 * hyperlink's Select command in dispConfirmUI; the cached card form keeps the command it was
	 * given, and dispatch goes by label anyway.
	 */
	private Command nextCommand;
	/**
	 * Rebuilt on each dispConfirmUI call; either added right away or added and removed by
	 * itemStateChanged as the agree box changes.
	 */
	private Command agreeCommand;
	/**
	 * Set by dispEmailUi and read when OK is pressed, so OK expects dispEmailUi to have run first.
	 */
	private LmForm emailForm;
	private LmForm agreementForm;
	/**
	 * Position of the card number field in the form's item list. If the image loaded, the image,
	 * the newline and the label come first, giving 3.
	 */
	private int ccNumFieldIndex = 0;

	public CreditCardUi(Payment paymentObj) {
		payment = paymentObj;
	}

	/**
	 * Null until the first getCCInputUI call; every later call returns this same form with its
	 * current contents.
	 */
	private LmForm ccInputForm = null;

	/**
	 * Builds the card form only on the first call, pre-filling the fields from the last values
	 * copied on Continue.
	 */
	public Displayable getCCInputUI() {

		LmDataAccessIntf lm = LmController.getLicenseManager();

		if (ccInputForm == null) {
			ccInputForm = new LmForm(lm.getAppName());
			ccInputForm.setIdString("CCForm");

			nextCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_continue),
					Command.OK, 0);

			// Display the image
			InputStream is = null;
			// If the image cannot be loaded, the exception is swallowed and the form is built
			// without it.
			try {
				is = getClass().getResourceAsStream(LmConstants.PAY_IMG[0]);
				ccInputForm.append(Image.createImage(is));
			} catch (Exception ex) {
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}

			ccInputForm.append("\n");

			LmStringItem ccUiLbl1 = new LmStringItem("", I18nSupport
					.getMessage(MessageConstants.qtn_cc_crdnum));
			// Maximum lengths are 16 digits for the card number, 4 for the security code, 2 for
			// the month and 4 for the year.
			LmTextField ccNum = new LmTextField("", cardNumber, 16, LmTextField.NUMERIC);
			ccNum.setIdString("cardnumber");
			LmStringItem ccUiLbl2 = new LmStringItem("", I18nSupport
					.getMessage(MessageConstants.qtn_cc_cvvnum));
			LmTextField cvnNum = new LmTextField("", cvnNumber, 4, LmTextField.NUMERIC);
			cvnNum.setIdString("cvnnum");
			LmStringItem ccUiLbl3 = new LmStringItem("", I18nSupport
					.getMessage(MessageConstants.qtn_cc_exp_month));
			LmTextField ccMonth = new LmTextField("", expiryMonth, 2, LmTextField.NUMERIC);
			ccMonth.setIdString("ccmonth");
			LmStringItem ccUiLbl4 = new LmStringItem("", I18nSupport
					.getMessage(MessageConstants.qtn_cc_exp_year));
			LmTextField ccYear = new LmTextField("", expiryYear, 4, LmTextField.NUMERIC);
			ccYear.setIdString("ccyear");
			String label = I18nSupport.getMessage(MessageConstants.qtn_cc_save_details);

			LmChoiceGroup saveChoice = new LmChoiceGroup(label, Choice.POPUP,
					new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_yes),
							I18nSupport.getMessage(MessageConstants.qtn_lbl_no), });

			// Exactly one of Yes or No starts selected, chosen by the config's isCCMSelected flag.
			boolean[] flags = new boolean[2];
			if (lm.getAppConfig().isCCMSelected() == true) {
				flags[0] = true;
			} else {
				flags[1] = true;
			}
			saveChoice.setSelectedFlags(flags);
			saveChoice.setIdString("save");

			ccInputForm.append(ccUiLbl1);
			ccInputForm.append(ccNum);
			ccNumFieldIndex = ccInputForm.size()-1;

			ccInputForm.append(ccUiLbl2);
			ccInputForm.append(cvnNum);
			ccInputForm.append(ccUiLbl3);
			ccInputForm.append(ccMonth);

			ccInputForm.append(ccUiLbl4);
			ccInputForm.append(ccYear);

			// The save choice is added only when the config makes it visible.
			if (lm.getAppConfig().isCCMVisible()) {
				ccInputForm.append(saveChoice);
			}

			Command backCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
					Command.BACK, 1);

			Command cancelCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_help),
					Command.HELP, 2);

			Command exitCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_exit),
					Command.EXIT, 0);

			// Uses the same selected license index from PaymentManager as the Back handler in
			// commandAction, so both decide from the same pay-mode count.
			LicenseType selectedLicenseType = lm.getAppConfig().getLicenseTypes()[PaymentManager
					.getSelectedLicType()];
			PayMode[] arrPayModes = selectedLicenseType.getPayModes();
			PurchaseItem[] arrPurchaseItems = lm.getAppConfig()
					.getPurchaseItems();

			// Back is offered only when an earlier screen exists. With one purchase item and one
			// pay mode there is nothing to go back to, so Exit is added instead.
			if (arrPurchaseItems.length > 1) {
				// back command should appear if purchase item list screen exists
				// (i.e ) if more than 1 purchase item exists.
				ccInputForm.addCommand(backCommand);
			} else if (arrPayModes.length > 1) {
				ccInputForm.addCommand(backCommand);
			} else {
				ccInputForm.addCommand(exitCommand);
			}

			ccInputForm.addCommand(nextCommand);
			ccInputForm.addCommand(cancelCommand);

			ccInputForm.setCommandListener(this);
			Displayable currentDisplayable = MicroUi.getCurrentDisplay();
			// Places focus on the card number field so typing can start there.
			MicroUi.lmDisplay.setCurrentItem(ccNum);
		}

		return ccInputForm;

	}

	/**
	 * Shows the cached form. Back from the agreement screen calls this, so the entered values are
	 * still present.
	 */
	public void dispCCInputUI() {

		LmForm ccUI = (LmForm) getCCInputUI();

		MicroUi.lmDisplay.setCurrent(ccUI);
	}

	// Display the agreement UI with a link to the agreement and ask the user
	// to accept it
	public void dispConfirmUI() {

		LmDataAccessIntf lm = LmController.getLicenseManager();

		// The agreement form is rebuilt on every call, so the agree box always starts unticked and
		// the confirm command must be earned again.
		agreementForm = new LmForm(lm.getAppName());
		agreementForm.setIdString("AgrForm");

		agreeCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_confo), Command.OK, 0);

		LmStringItem title_si = new LmStringItem("", lm.getAppName() + "\n");
		LmStringItem agreeLbl1;

		// For subscriptions, the price text nests a per-period message (price plus period) inside
		// the price message; otherwise only the formatted price is inserted.
		if (payment.getLicenseType().isSubscription()) {
			agreeLbl1 = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_price,
					new String[] {I18nSupport.getMessage(MessageConstants.qtn_lbl_per_msg,
							new String[] {payment.getPayMode().getFormattedPrice(),payment.getLicenseType().periodToString(false)}, null)}, null) + "\n");
		} else {
			agreeLbl1 = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_price,
					new String[] { payment.getPayMode().getFormattedPrice() },
					null)
					+ "\n");
		}

		LmStringItem agreeLbl2 = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_lic_type, new String[] { payment.getLicenseType().toString(false) }, null)
				+ "\n");
		LmStringItem agreeLbl3 = new LmStringItem("", I18nSupport.getMessage(MessageConstants.qtn_lbl_payment, new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_cc) }, null) + "\n");

		agreementForm.append(title_si);
		agreementForm.append(agreeLbl1);
		// The license type line is left out when the license type id equals 3.
		if(payment.getLicenseType().getId()!=3) {
			agreementForm.append(agreeLbl2);
		}
		agreementForm.append(agreeLbl3);
		agreementForm.append("\n");

		agreeChoice = new LmChoiceGroup("", Choice.MULTIPLE,
				new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_agree) });

		nextCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_select), Command.ITEM,
				1);
		LmAppConfigIntf appConfig = lm.getAppConfig();
		LmStringItem link_si = new LmStringItem("",
				I18nSupport.getMessage(MessageConstants.qtn_lbl_terms_msg), LmStringItem.HYPERLINK);
		link_si.setDefaultCommand(nextCommand);
		link_si.setItemCommandListener(this);
		link_si.setIdString("hlink");

		LmStringItem acceptMsg = new LmStringItem("", I18nSupport
				.getMessage(MessageConstants.qtn_lbl_incld_msg)
				+ "\n");

		Command backCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
				Command.BACK, 1);
		agreementForm.addCommand(backCommand);

		// With no agreement URL (null or blank), confirm is available at once. Otherwise the
		// hyperlink, notice and agree box are shown, and confirm appears only when
		// itemStateChanged sees the box ticked.
		if (appConfig.getAgreementUrl() == null
				|| "".equals(appConfig.getAgreementUrl().trim())) {
			agreementForm.addCommand(agreeCommand);
		} else {
			agreementForm.append(link_si);
			agreementForm.append("\n");
			agreementForm.append(acceptMsg);
			agreementForm.append(agreeChoice);
			agreementForm.setItemStateListener(this);
		}
		agreementForm.setCommandListener(this);
		MicroUi.setDisplay(agreementForm);
	}

	// Alert UI
	public void displayAlert(String msg) {
		LicenseManager lm = LmController.getLicenseManager();
		LmAlert alert = AlertUtility.displayAlertWithOk(lm.getAppName(), msg);

		MicroUi.show(alert);

	}

	/**
	 * Runs the checks in order and stops at the first failure, showing its alert. The length
	 * checks come before each parseInt so that an empty year or month is rejected instead of
	 * throwing NumberFormatException.
	 */
	public boolean validateInput() {
		if (InputValidator.isValidCCNum(cardNumber) == false) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_ccnum));
			return false;
		}

		// Numeric text fields can accept a leading minus sign, so a negative code is rejected
		// explicitly.
		if (cvnNumber.startsWith("-")) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_cvv));
			return false;
		}
		
		if (cvnNumber.length() < 3) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_cvv));
			return false;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// Calendar.MONTH is zero-based, so 1 is added to compare with the user's 1–12 month.
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentYear = cal.get(Calendar.YEAR);

		if (expiryYear.length() < 4) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_year));
			return false;
		}

		int enteredYear = Integer.parseInt(expiryYear);

		// A four-character negative entry such as -999 falls below the current year and is caught
		// here.
		if (enteredYear < currentYear) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_year));
			return false;
		}

		if (expiryMonth.length() == 0) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_month));
			return false;
		}

		int enteredMonth = Integer.parseInt(expiryMonth);

		// Entries such as "00" (parsed as 0) or "13" fall outside 1–12 and are rejected.
		if (enteredMonth < 1 || enteredMonth > 12) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_month));
			return false;
		}

		// Expiry is checked at month granularity. If the current month is 3, then month 2 of the
		// current year fails and month 3 passes.
		if (enteredYear == currentYear && enteredMonth < currentMonth) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_month));
			return false;
		}

		return true;
	}

	/**
	 * Handles commands from the card, agreement and name/email forms. Branches match the command
	 * label against the localized message; the Continue branch also accepts any SCREEN-type
	 * command. Most branches then check the form id before acting.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		LmForm selectedDisplayable = (LmForm) displayable;

		if (I18nSupport.getMessage(MessageConstants.qtn_lbl_continue).equals(cmd.getLabel())
				|| cmd.getCommandType()==Command.SCREEN) {
			if (selectedDisplayable.getIdString().equals("CCForm")) {
				// Scanning starts after as many items as there are payment images. Fields are
				// matched by id string, so their exact positions do not matter as long as they
				// come after that start.
				int index = LmConstants.PAY_IMG.length;
				int length = selectedDisplayable.size();
				int i = index;
				while (i < length) {
					try {
						Item item;
						LmItem lmItem = null;
						item = selectedDisplayable.get(i);
						// Items that are not LmItem, such as the image and the newline string,
						// leave lmItem null and are skipped.
						if (item instanceof LmItem) {
							lmItem = (LmItem) item;
						}
						if (lmItem != null) {
							String idString = lmItem.getIdString();
							if ("cardnumber".equals(idString)) {
								cardNumber = ((LmTextField) lmItem)
										.getString().trim();
							} else if ("cvnnum".equals(idString)) {
								cvnNumber = ((LmTextField) lmItem)
										.getString().trim();
							} else if ("ccmonth".equals(idString)) {
								expiryMonth = ((LmTextField) lmItem)
										.getString().trim();
							} else if ("ccyear".equals(idString)) {
								expiryYear = ((LmTextField) lmItem)
										.getString().trim();
							}
						}
					} catch (Exception ex) {
					}
					i++;
				}
				// On failure the alert has already been shown and the card form stays current;
				// only valid input moves on to the agreement screen.
				if (validateInput()) {
					dispConfirmUI();
				} else {
					return;
				}
			}
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_help).equals(cmd.getLabel())) {
			if (selectedDisplayable.getIdString().equals("CCForm")) {
				MicroUi.setPreviousDisplay();
				String info = "";
				// The help text is the two help messages joined with no separator.
				info += I18nSupport.getMessage(MessageConstants.qtn_cc_help_text1);
				info += I18nSupport.getMessage(MessageConstants.qtn_cc_help_text2);
				LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
						.getMessage(MessageConstants.qtn_lbl_help), info);
				MicroUi.show(alert);
				return;
			}
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(cmd.getLabel())) {
			// Back from the agreement screen returns to the cached card form. Back from the card
			// form goes to the pay-mode list only when the license has several pay modes and more
			// than one was displayed; otherwise it goes to the license list.
			if (selectedDisplayable.getIdString().equals("AgrForm")) {
				dispCCInputUI();
			} else if (selectedDisplayable.getIdString().equals("CCForm")) {
				LicenseManager lm = LmController.getLicenseManager();
				LicenseType selectedLicenseType = lm.getAppConfig()
						.getLicenseTypes()[PaymentManager.getSelectedLicType()];
				PayMode[] arrPayModes = selectedLicenseType.getPayModes();

				if (arrPayModes.length > 1) {
					if (PaymentManager.getDispPayModeCount() > 1) {
						PaymentOptionsUi payUi = new PaymentOptionsUi();
						payUi.displayPayModes(PaymentManager
								.getSelectedLicType());
					} else {
						LicenseOptionsUi licUi = new LicenseOptionsUi();
						licUi.displayLicTypes();
					}
				} else {
					LicenseOptionsUi licUi = new LicenseOptionsUi();
					licUi.displayLicTypes();
				}
			}
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_confo).equals(cmd.getLabel())) {
			// Sends the values captured on Continue, not the current contents of the card form.
			if (selectedDisplayable.getIdString().equals("AgrForm")) {
				payment.processPay(cardNumber, cvnNumber, expiryMonth,
						expiryYear);
			}
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_ok).equals(cmd.getLabel())) {
			// OK comes from the name/email form that dispEmailUi built.
			handleEmailForm(emailForm);
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_cancel).equals(cmd.getLabel())) {
			// Cancel and Exit do their work on separate threads rather than inside this callback.
			new CreditCardStartThread(this).start();
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(cmd.getLabel())) {
			new CreditCardDestroyThread(this).start();
		}
	}

	public void commandAction(Command c, Item i) {
		LmStringItem item = (LmStringItem) i;
		String commandId = item.getIdString();
		String agreementUrlScr = null;
		if (commandId.equals("hlink")) {
			LmDataAccessIntf lm = LmController.getLicenseManager();
			LmAppConfigIntf config;
			config = lm.getAppConfig();
			agreementUrlScr = config.getAgreementUrl();

			if (!agreementUrlScr.startsWith("http://")
					&& !agreementUrlScr.startsWith("https://")) {
				agreementUrlScr = "http://" + agreementUrlScr;
			}
			new PlatformRequestThread(this, agreementUrlScr).start();
		}
	}

	/**
	 * Builds and shows the name/email form. A stored "lminfo" record replaces the given initial
	 * values, reading the name from element 0 and the email from element 1, the order
	 * saveEmailInfo writes.
	 */
	public void dispEmailUi(String initName, String initEmail) {
		emailForm = new LmForm(LmController.getLicenseManager().getAppName());
		StringBuffer sb = new StringBuffer();

		String[] infoArr = getEmailInfo();

		sb.append(I18nSupport.getMessage(MessageConstants.qtn_psms_thanks_msg));
		sb.append(" ");
		sb.append(I18nSupport.getMessage(MessageConstants.qtn_cc_thankyou_msg));
		LmStringItem label = new LmStringItem(null, sb.toString());
		emailForm.append(label);

		String name = initName;
		String email = initEmail;
		if (infoArr != null) {
			name = infoArr[0];
			email = infoArr[1];
		}
		LmStringItem nameLabel = new LmStringItem(null, I18nSupport
				.getMessage(MessageConstants.qtn_cc_name));
		LmTextField nameField = new LmTextField("", name, 25, LmTextField.ANY);
		nameField.setIdString("Name");

		LmStringItem emailLabel = new LmStringItem(null, I18nSupport
				.getMessage(MessageConstants.qtn_cc_email));
		LmTextField emailField = new LmTextField("", email, 30, 
				LmTextField.EMAILADDR);
		emailField.setIdString("Email");

		LmStringItem saveLabel = new LmStringItem(null, I18nSupport
				.getMessage(MessageConstants.qtn_cc_save_name_email));
		LmChoiceGroup choice = new LmChoiceGroup("", Choice.POPUP,
				new String[] { I18nSupport.getMessage(MessageConstants.qtn_lbl_yes),
						I18nSupport.getMessage(MessageConstants.qtn_lbl_no) });
		// The ids "Name", "Email" and "Save" are what handleEmailForm uses to find these items.
		choice.setIdString("Save");

		emailForm.append("\n");
		emailForm.append(nameLabel);
		emailForm.append(nameField);
		emailForm.append(emailLabel);
		emailForm.append(emailField);
		emailForm.append(saveLabel);
		emailForm.append(choice);

		Command okCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok),
				Command.OK, 0);
		Command cancelCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_cancel),
				Command.CANCEL, 0);

		emailForm.addCommand(okCommand);
		emailForm.addCommand(cancelCommand);
		emailForm.setCommandListener(this);
		MicroUi.lmDisplay.setCurrent(emailForm);
		MicroUi.lmDisplay.setCurrentItem(nameField);
	}

	/**
	 * Adds the confirm command while the agree box is ticked and removes it when unticked.
	 */
	public void itemStateChanged(Item item) {
		boolean[] flags = new boolean[1];
		if (agreeChoice != null && agreeChoice == item) {
			agreeChoice.getSelectedFlags(flags);
			if (flags[0]) {
				agreementForm.addCommand(agreeCommand);
			} else {
				agreementForm.removeCommand(agreeCommand);
			}
		}
	}

	/**
	 * Reads the name, email and save choice by item id. If both name and email are blank, it
	 * restarts on a thread without saving. A blank name or an invalid email shows an alert and
	 * keeps the form. Otherwise it saves or deletes the stored details and calls processEmail.
	 */
	private void handleEmailForm(Displayable form) {
		LmForm selectedDisplayable = (LmForm) form;
		LmItem field = null;

		String name = null;
		String email = null;
		String choice = null;
		int index = 0;
		int length = selectedDisplayable.size();
		while (index < length) {
			try {
				field = (LmItem) selectedDisplayable.get(index);
			} catch (Exception ex) {
			}

			LmChoiceGroup group = null;

			if (field != null) {
				String id = field.getIdString();
				if ("Name".equals(id)) {
					name = ((LmTextField) field).getString();
				} else if ("Email".equals(id)) {
					email = ((LmTextField) field).getString();
				} else if ("Save".equals(id)) {
					group = (LmChoiceGroup) field;
					choice = group.getString(group.getSelectedIndex());
				}
			}
			// Reset on each pass so that an item whose fetch or cast failed is not processed as
			// the previous field again.
			field = null;
			index++;
		}
		if ((name == null || name.trim().length() == 0)
				&& (email == null || email.trim().length() == 0)) {
			new CreditCardRestartThread(this).start(); // form is empty.restart
			// application
			return;
		} else if (name == null || name.trim().length() < 1) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_enter_name));
			return;
		}
		if (!InputValidator.isEmailValid(email)) {
			displayAlert(I18nSupport.getMessage(MessageConstants.qtn_cc_invalid_email));
			return;
		}
		if (I18nSupport.getMessage(MessageConstants.qtn_lbl_yes).equals(choice)) {
			saveEmailInfo(name, email);
		} else {// delete
			// Any answer other than Yes removes the whole "lminfo" store, so previously saved
			// details are forgotten too.
			DBStore dbstore = new DBStore("lminfo");
			dbstore.removeDBStore();
		}
		payment.processEmail(name, email);
	}

	public void saveEmailInfo(String name, String email) {
		String[] infoArr = { name, email };
		DBStore dbstore = new DBStore("lminfo");
		// Stores the pair in the order getEmailInfo and dispEmailUi read it back: name first, then
		// email.
		dbstore.addRecord(infoArr, true);

	}

	/**
	 * Returns the stored record as given by the store; dispEmailUi treats null as nothing saved.
	 */
	public String[] getEmailInfo() {
		DBStore dbstore = new DBStore("lminfo");
		String[] infoArr = dbstore.getRecords();
		return infoArr;
	}

	/**
	 * Returns the index recorded when the card form was built, or 0 if it has not been built yet.
	 */
	public int getCcNumFieldIndx() {
		return ccNumFieldIndex;
	}
}
