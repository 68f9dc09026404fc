/*
 * Handles commands on the Oxi Cash choice list built by PaymentOptionsUi.showOxiCash. Select opens
 * the wallet password form for index 0 and the card form otherwise. Back returns either to the
 * license options or to the owning PaymentOptionsUi's pay-mode list, and Exit starts
 * PaymentListDestroyThread.
 */
package com.ellavik.main.ui;

import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.LicenseManager;
import com.ellavik.main.LmController;
import com.ellavik.main.PaymentManager;
import com.ellavik.ui.LmList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class PaymentOptionsCommandListener implements CommandListener {
    private final PaymentOptionsUi paymentOptions;

    PaymentOptionsCommandListener(PaymentOptionsUi paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public final void commandAction(Command c, Displayable d) {
        // A SCREEN-type command counts as a selection too, as does one labelled with the localized
        // select text.
        if (I18nSupport.getMessage(MessageConstants.qtn_lbl_select).equals(c.getLabel())
                || c.getCommandType() == Command.SCREEN) {
            int selectCode = ((LmList) d).getSelectedIndex();
            OxiCashUi oxiCashUI = new OxiCashUi();
            if (selectCode != 0) {
                oxiCashUI.oxyCard();
                return;
            }
            oxiCashUI.oxyEWalletUI();
        } else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(c.getLabel())) {
            LicenseManager lmDataAccess = LmController.getLicenseManager();
            PayMode[] payModeLst = lmDataAccess.getAppConfig()
                    .getLicenseTypes()[PaymentManager.getSelectedLicType()]
                    .getPayModes();
            // With at most one pay mode for the selected license type there is no pay-mode list to
            // return to, so the license options are shown. With two or more modes the list is
            // redisplayed.
            if (payModeLst.length <= 1) {
                PaymentManager.displayLicOptions();
            } else {
                paymentOptions.displayPayModes(PaymentManager
                        .getSelectedLicType());
            }
        } else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(c.getLabel())) {
            new PaymentListDestroyThread(this).start();
        }
    }
}
