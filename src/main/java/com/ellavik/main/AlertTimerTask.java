package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import java.util.TimerTask;

/**
 * AlertTimerTask is a TimerTask.
 * This class should look after the confirm pending cases and
 * should inform the application.
 *
 */
final class AlertTimerTask extends TimerTask {
	/** The current License Manager */
	private final LicensePayment manager;

	/**
	 * Initializes the Class instance with the LicensePayment object.
	 * @param manager The Current License manager to be set
	 *
	 */
	AlertTimerTask(LicensePayment manager) {
		this.manager = manager;
	}

	/**
	 * Run method of the timer task
	 * @see java.util.TimerTask#run()
	 */
	public final void run() {
		// Nothing happens unless a confirmation is still pending when the timer fires.
		if (LicensePayment.confirmPending == true) {
			com.ellavik.ui.MicroUi.setPreviousDisplay();

			String message = "";
			// Pay mode ids other than 20 or 21 leave the message empty, but the alert is still
			// shown.
			if (manager.payMode.getId() == 20) {
				message = new StringBuffer().append(I18nSupport.getMessage(MessageConstants.qtn_oxy_ser_msg_details)).append(" ")
						.append(I18nSupport.getMessage(MessageConstants.qtn_oxygen_care_num)).toString();
			} else if (manager.payMode.getId() == 21) {
				message = new StringBuffer().append(I18nSupport.getMessage(MessageConstants.qtn_oxy_ser_msg_details)).append(" ")
						.append(I18nSupport.getMessage(MessageConstants.qtn_oxycash_care_num)).toString();
			}
			LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport.getMessage(MessageConstants.qtn_lbl_info), message);
			com.ellavik.ui.MicroUi.showAndReadCommand(alert);

			// The status is sent only after showAndReadCommand returns. License type 1 reports 6,
			// and every other type reports 5.
			if (manager.licenseType.getId() == 1) {
				//indicate error
				((LicenseManagerIntf) com.ellavik.ui.MicroUi.lmMidlet)._notifyStatus(6);
			} else {
				//indicate error
				((LicenseManagerIntf) com.ellavik.ui.MicroUi.lmMidlet)._notifyStatus(5);
			}
		}
	}
}
