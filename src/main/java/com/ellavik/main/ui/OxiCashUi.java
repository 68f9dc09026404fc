/*
 * Drives the Oxi Cash payment screens: a static choice list of e-wallet and cash-card options, a
 * wallet password form, and a card number and PIN form. commandAction tells the two forms apart by
 * id string, checks entry lengths, and stores accepted values in static fields read through the
 * getters. It then calls PaymentManager.makePayment, while Back returns to the list via
 * PaymentOptionsUi.showOxiCash. A form builder must run before commandAction, since it creates the
 * text fields that commandAction reads.
 */
package com.ellavik.main.ui;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LicenseManager;
import com.ellavik.main.LmController;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmList;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.LmTextField;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class OxiCashUi implements CommandListener {

	private LmTextField passwordField;

	private LmTextField cardNumberField;

	private LmTextField cardPinField;

	/**
	 * Static, so the values outlive this instance and are shared by all instances. commandAction
	 * clears both on entry, so after a rejected entry or Back they read as empty strings.
	 */
	private static String oxiPassword = "";

	private static String oxiCashCrdNum = "";
	
	/**
	 * Each label is a localized message plus a trailing newline. Position matters:
	 * PaymentOptionsCommandListener opens the password form for index 0, the e-wallet label, and
	 * the card form for any other index.
	 */
	public static LmList oxyEwalletUI(){
		LmList oxyCashList = new LmList(LmController.getLicenseManager()
				.getAppName(), LmList.IMPLICIT);
		String oxycashcard = new StringBuffer().append(I18nSupport
				.getMessage(MessageConstants.qtn_oxy_lbl_ewallet)).append("\n")
				.append("").toString();

		String oxywallet = new StringBuffer().append(
				I18nSupport.getMessage(MessageConstants.qtn_oxy_lbl_ecashcard)).append("\n")
				.append("").toString();

		oxyCashList.append(oxycashcard, null);
		oxyCashList.append(oxywallet, null);
		return oxyCashList;		
	}

	/**
	 * commandAction matches the id "ewltPswrdUI" to route OK and Back for this form. Focus starts
	 * on the masked numeric password field, which holds up to 6 characters.
	 */
	public void oxyEWalletUI() {
		LmForm oxywalletPswrd = new LmForm(LmController.getLicenseManager()
				.getAppName());
		LmStringItem GNTCData = new LmStringItem("", I18nSupport
				.getMessage(MessageConstants.qtn_oxy_lbl_passwrd));
		passwordField = new LmTextField("", "", 6, LmTextField.NUMERIC
				| LmTextField.PASSWORD);
		passwordField.setIdString("password");
		oxywalletPswrd.append(GNTCData);
		oxywalletPswrd.append(passwordField);
		Command back = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
                Command.BACK, 0);
        Command next = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok),
                Command.OK, 1);
        oxywalletPswrd.addCommand(back);
        oxywalletPswrd.addCommand(next);
        oxywalletPswrd.setCommandListener(this);
        oxywalletPswrd.setIdString("ewltPswrdUI");        
        MicroUi.setDisplay(oxywalletPswrd);
        MicroUi.lmDisplay.setCurrentItem(passwordField);
	}

	/**
	 * Registers under the id "oxiCashCrd", which commandAction matches on. The card number field
	 * takes up to 12 numeric characters and the PIN field up to 6, masked.
	 */
	public void oxyCard() {
		LmForm oxyCashCard = new LmForm(LmController.getLicenseManager()
				.getAppName());
		LmStringItem oxycashCard = new LmStringItem("", I18nSupport
				.getMessage(MessageConstants.qtn_oxy_lbl_cc_num));
		cardNumberField = new LmTextField("", "", 12,
				LmTextField.NUMERIC);
		LmStringItem Pin = new LmStringItem("", I18nSupport
				.getMessage(MessageConstants.qtn_oxy_lbl_passwrd));
		cardPinField = new LmTextField("", "", 6,
				LmTextField.NUMERIC | LmTextField.PASSWORD);
		oxyCashCard.append(oxycashCard);
		oxyCashCard.append(cardNumberField);
		oxyCashCard.append(Pin);
		oxyCashCard.append(cardPinField);

        Command back = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
                Command.BACK, 0);
        Command next = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok),
                Command.OK, 1);
        oxyCashCard.addCommand(back);
        oxyCashCard.addCommand(next);
        oxyCashCard.setIdString("oxiCashCrd");
        oxyCashCard.setCommandListener(this);        
        MicroUi.setDisplay(oxyCashCard);
        MicroUi.lmDisplay.setCurrentItem(cardNumberField);
	}

	public void displayAlert(String msg) {
		LicenseManager lMgr = LmController.getLicenseManager();
		String title = lMgr.getAppName();
		LmAlert alert = AlertUtility.displayAlertWithOk(title, msg);	
		MicroUi.show(alert);
	}

	/**
	 * Commands are identified by their localized label text, not by object, so any Command with
	 * the same label acts the same. The cast assumes d is one of this class's two forms.
	 */
	public void commandAction(Command c, Displayable d) {
		LmForm oxipaswd = (LmForm) d;
		oxiCashCrdNum = "";
		oxiPassword = "";
		if (I18nSupport.getMessage(MessageConstants.qtn_lbl_ok).equals(c.getLabel())) {
			if (oxipaswd.getIdString().equals("ewltPswrdUI")) {
				// Example: an entry of "1234" trims to length 4, under 6, so an alert is shown and
				// no payment starts, and both stored values stay empty.
				if (passwordField.getString().trim().length() < 6) {
					displayAlert(I18nSupport.getMessage(MessageConstants.qtn_oxy_err_passwrd));
					return;
				}
				oxiCashCrdNum = "";
				oxiPassword = passwordField.getString().trim();
				PaymentManager.makePayment();
				return;
			} else if (oxipaswd.getIdString().equals("oxiCashCrd")) {
				if (cardNumberField.getString().trim().length() < 12) {
					displayAlert(I18nSupport.getMessage(MessageConstants.qtn_oxy_invalid_oxinum));
					return;
				} else if (cardPinField.getString().trim().length() < 6) {
					displayAlert(I18nSupport.getMessage(MessageConstants.qtn_oxy_err_passwrd));
					return;
				}
				// The card number and PIN are stored only after both length checks pass, and
				// before makePayment is called.
				oxiCashCrdNum = cardNumberField.getString().trim();
				oxiPassword = cardPinField.getString().trim();
				PaymentManager.makePayment();
				return;
			}
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(c.getLabel())) {
			if (oxipaswd.getIdString().equals("ewltPswrdUI")
					|| oxipaswd.getIdString().equals("oxiCashCrd")) {
				PaymentOptionsUi payOptUi = new PaymentOptionsUi();
				payOptUi.showOxiCash();
			}	
		}
	}

	public static String getOxiPassWord() {
		return oxiPassword;
	}

	public static String getOxiCashCrdNum() {
		return oxiCashCrdNum;
	}
}
