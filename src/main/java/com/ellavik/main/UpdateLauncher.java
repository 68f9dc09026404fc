/*
 * Starts an UpdateProtocol built from the config reader's update URL, rid and country code. A
 * non-positive mode does nothing. A call that is not user-initiated starts the given mode at once.
 * A user-initiated call first asks for confirmation, showing the days left, and on OK starts mode
 * 136.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DateFormatter;

import javax.microedition.lcdui.Command;

/**
 * Starts the update protocol, optionally after asking the user to confirm.
 */
final class UpdateLauncher {

    public UpdateLauncher() {
    }

    /** Starts an update protocol run, optionally requiring a user prompt. */
    public static void launchUpdate(int updateMode, boolean userInitiated) {
        if (updateMode <= 0) {
            return;
        }
        UpdateProtocol updateProtocol;
        LicenseRecordStore configReader = LmController.getConfigReader();
        LicenseManager lmController = LmController.getLicenseManager();
        LmROIntf licenseRo = lmController.getDRMVerifier().getLicenseInfo();
        MicroUi.saveCurrDispl();

        if (!userInitiated) {
            MicroUi.setPreviousDisplay();
            updateProtocol = new UpdateProtocol(updateMode, configReader.updateUrl,
                    configReader.rid, 0, configReader.countryCode);
            updateProtocol.startUpdate();
            return;
        }

        // The day count between the subscription end date and the created date, from
        // DateFormatter, fills the single placeholder of the confirmation text.
        long daysLeft = DateFormatter.calculateDays(licenseRo.getSubsEDate(), licenseRo
                .getCreatedDate());
        String ynMessage = I18nSupport.getMessage(MessageConstants.qtn_upd_title);
        String ynMsg = I18nSupport.getMessage(MessageConstants.qtn_subs_continue_exp, new String[] { String
                .valueOf(daysLeft) }, null);
        Command ynCmd = AlertUtility.displayAlertWithOkCancel(ynMessage, ynMsg);
        String ynlabel = ynCmd.getLabel();

        // The choice is read by comparing the returned command's label with the localized OK text,
        // so Cancel or any other label starts nothing.
        if (ynlabel.equals(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok))) {
            MicroUi.setPreviousDisplay();
            updateProtocol = new UpdateProtocol(136, configReader.updateUrl,
                    configReader.rid, 0, configReader.countryCode);
            updateProtocol.startUpdate();
        }
    }
}
