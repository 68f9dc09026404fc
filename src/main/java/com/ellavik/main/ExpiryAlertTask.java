package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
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
        if (!this.state.running) {
            return;
        }

        MicroUi.setPreviousDisplay();
        expiryMsg = I18nSupport.getMessage("414");
        if (this.code == 20) {
            expiryMsg = expiryMsg + " " + I18nSupport.getMessage("402");
        } else if (this.code == 21) {
            expiryMsg = expiryMsg + " "
                + I18nSupport.getMessage("443");
        }

        lmAlert = AlertUtility.displayAlertWithOk(
            I18nSupport.getMessage("122"), expiryMsg);
        MicroUi.blockAndReadCommand(lmAlert);

        ((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(5);
    }
}
