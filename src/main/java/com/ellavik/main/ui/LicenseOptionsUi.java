/*
 * Shows the purchase-item list and routes the choice either to the pay-mode screen or to license
 * code registration. displayLicTypes picks a path: in direct-pay mode it returns to
 * PaymentManager.prevDisplay; with several purchase items it shows a selectable list; with one it
 * skips the list; with none it shows an alert and destroys the app. Choosing an entry stores its
 * index in PaymentManager, which later screens such as CreditCardUi use to look up the same
 * license type.
 */
package com.ellavik.main.ui;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.conf.LicenseType;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmList;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class LicenseOptionsUi implements CommandListener {
	private LmList licTypeList;
	/**
	 * Static, so it is shared by all instances and captured only the first time the list is shown.
	 */
	private static Displayable prevDisplay = null;

	public void displayLicTypes() {

		LmDataAccessIntf lm = LmController.getLicenseManager();
		licTypeList = new LmList(lm.getAppName(), Choice.IMPLICIT);

		if (PaymentManager.isDirectPay()) {
			MicroUi.setDisplay(PaymentManager.prevDisplay);
			return;
		}
		PurchaseItem[] arrPurchaseItems = lm.getAppConfig().getPurchaseItems();

		if (arrPurchaseItems.length > 1) {

			StringBuffer itemboundString = new StringBuffer();
			for (int i = 0; i < arrPurchaseItems.length; i++) {
				itemboundString
						.append(arrPurchaseItems[i].getItemDescription());
				itemboundString.append("\n");
				itemboundString.append(arrPurchaseItems[i].getItemPrice());
				// Each entry shows the description and price on two lines, and carries the item id
				// as a string value that commandAction parses back into an index.
				licTypeList.append(itemboundString.toString(), String
						.valueOf(arrPurchaseItems[i].getItemId()), null);
				// Items flagged as selected start highlighted in the list.
				if (arrPurchaseItems[i].isSelected())
					licTypeList.setSelectedIndex(i, true);
				itemboundString.setLength(0);
			}

			Command nextCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_select),
					Command.ITEM, 1);

			Command updateCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_upd_title),
					Command.HELP, 1);

			Command versionCmd = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_about),
					Command.HELP, 1);

			Command exitCommand = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_exit),
					Command.EXIT, 1);

			licTypeList.setSelectCommand(nextCommand);
			licTypeList.addCommand(exitCommand);
			licTypeList.addCommand(updateCommand);
			licTypeList.addCommand(versionCmd);
			licTypeList.setCommandListener(this);

			if (prevDisplay == null) {
				prevDisplay = MicroUi.getCurrentDisplay();
			}
			MicroUi.setDisplay(licTypeList);
			return;
		}

		else if (arrPurchaseItems.length == 1) {

			// With a single item the list is skipped, and the license type is looked up by that
			// item's id.
			LicenseType selectedLicenseType = lm.getAppConfig()
					.getLicenseTypes()[arrPurchaseItems[0].getItemId()];

			if (selectedLicenseType.getId() != 100) {// if not code
				// select the first item of the list
				PaymentManager.setSelectedLicType(0);
				PaymentOptionsUi paymentOptionsUi = new PaymentOptionsUi();
				paymentOptionsUi.displayPayModes(0);// display paymentoptions
													// screen

			} else {
				lm.displayLicCodeRegUI();
			}

		} else {

			// No purchase items: an info alert is shown and the app is then destroyed.
			MicroUi.setPreviousDisplay();
			LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
					.getMessage(MessageConstants.qtn_lbl_info), I18nSupport
					.getMessage(MessageConstants.qtn_lbl_no_licenses));
			MicroUi.showAndReadCommand(alert);

			((LicenseManagerIntf) MicroUi.lmMidlet)._destroyApp();
		}

	}

	/**
	 * Select (or any SCREEN command) parses the chosen entry's value as an index; for example, an
	 * entry with value "2" selects license type 2, which is stored in PaymentManager before
	 * routing. Id 100 goes to code registration.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if (I18nSupport.getMessage(MessageConstants.qtn_lbl_select).equals(cmd.getLabel())
				|| cmd.getCommandType() == Command.SCREEN) {
			int index = 0;
			LmList list = null;
			list = (LmList) displayable;
			String indexValueString = list.selectedValue();
			index = Integer.parseInt(indexValueString);
			PaymentManager.setSelectedLicType(index);

			// checking if the selected item is a code based license
			LmDataAccessIntf lm = LmController.getLicenseManager();
			LicenseType selectedLicenseType = lm.getAppConfig()
					.getLicenseTypes()[index];
			if (selectedLicenseType.getId() != 100) {// if not code
				PaymentOptionsUi paymentOptionsUi = new PaymentOptionsUi();
				paymentOptionsUi.displayPayModes(index);// display
														// paymentoptions
														// screen

			} else {
				lm.displayLicCodeRegUI();
			}

		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(cmd.getLabel())) {
			// Exit and Update each run on their own thread rather than inside this callback.
			LicenseOptionsDestroyThread lodt = new LicenseOptionsDestroyThread(
					this);
			lodt.start();

		} else if (I18nSupport.getMessage(MessageConstants.qtn_upd_title).equals(cmd.getLabel())) {
			UpdateThread ut = new UpdateThread(this);
			ut.start();
		} else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_about).equals(cmd.getLabel())) {
			MicroUi.setPreviousDisplay();
			String versionInfo = "";
			// The version is formatted as VMAJOR.VMINOR.BUILD and inserted into the about text.
			versionInfo = I18nSupport.getMessage(MessageConstants.qtn_lbl_about_text,
					new String[] {
							LmController.VMAJOR + "." + LmController.VMINOR
									+ "." + LmController.BUILD, }, null);
			LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
					.getMessage(MessageConstants.qtn_lbl_about), versionInfo);
			MicroUi.show(alert);
			return;
		}

	}

}
