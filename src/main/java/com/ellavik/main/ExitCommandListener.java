/*
 * Listens on the exit prompt owned by an ExitPromptThread. OK reports status 5 to the license
 * manager MIDlet at once. CANCEL opens a confirmation alert, and ConfirmResponseListener handles
 * the answer to it.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener
{
    private final ExitPromptThread prompt;
    
    ExitCommandListener(final ExitPromptThread parent) {
        this.prompt = parent;
    }
    
    public final void commandAction(final Command c, final Displayable d) {
        if (c == MicroUi.OK) {
            ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(5);
        }
        else if (c == MicroUi.CANCEL) {
            final LmAlert alert = new LmAlert(I18nSupport.getMessage(MessageConstants.qtn_lbl_info), I18nSupport.getMessage(MessageConstants.qtn_psms_cancel_msg), null, AlertType.CONFIRMATION);
            // FOREVER keeps the alert up until the user picks one of its two commands, and that
            // choice is what reaches ConfirmResponseListener.
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(MicroUi.OK);
            alert.addCommand(MicroUi.CANCEL);
            alert.setCommandListener(new ConfirmResponseListener(this));
            MicroUi.show(alert);
        }
    }
    
    /**
     * Static accessor that lets ConfirmResponseListener reach the prompt thread behind a listener.
     */
    static ExitPromptThread getOwner(final ExitCommandListener x) {
        return x.prompt;
    }
}
