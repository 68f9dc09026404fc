/*
 * While the shared LicenseGuard is running, this timer task returns to the previous display and
 * builds an info message from the details text plus a care number chosen by code. It shows the
 * message in an OK alert, blocks until a command is read, and then reports status 5 to the midlet.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import java.util.TimerTask;

/**
 * Timer task that shows an alert to the user and then notifies the midlet of the
 * resulting status.
 */
final class ExpiryAlertTask extends TimerTask {

    private final int code;

    private final LicenseGuard state;

    ExpiryAlertTask(LicenseGuard state, int code) {
        this.state = state;
        this.code = code;
    }

    public final void run() {
        String expiryMsg;
        LmAlert lmAlert;
        // The guard is checked when the timer fires, so if it stops after scheduling, the task
        // skips both the alert and the notification.
        if (!this.state.running) {
            return;
        }

        MicroUi.setPreviousDisplay();
        expiryMsg = I18nSupport.getMessage(MessageConstants.qtn_oxy_ser_msg_details);
        // Code 20 appends the qtn_oxygen_care_num text and 21 appends qtn_oxycash_care_num; any
        // other code keeps the bare details message.
        if (this.code == 20) {
            expiryMsg = expiryMsg + " " + I18nSupport.getMessage(MessageConstants.qtn_oxygen_care_num);
        } else if (this.code == 21) {
            expiryMsg = expiryMsg + " "
                + I18nSupport.getMessage(MessageConstants.qtn_oxycash_care_num);
        }

        lmAlert = AlertUtility.displayAlertWithOk(
            I18nSupport.getMessage(MessageConstants.qtn_lbl_info), expiryMsg);
        MicroUi.blockAndReadCommand(lmAlert);

        ((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(5);
    }
}
