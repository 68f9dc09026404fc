/*
 * Handles the answer to the confirmation alert that ExitCommandListener shows. OK clears the
 * license using the mode of the owning ExitPromptThread, then restarts the MIDlet through
 * _startApp; CANCEL reports status 5 instead. Commands are matched by identity against the shared
 * MicroUi instances.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmResponseListener implements CommandListener
{
    private final ExitCommandListener parent;
    
    ConfirmResponseListener(final ExitCommandListener parent) {
        this.parent = parent;
    }
    
    public final void commandAction(final Command c, final Displayable d) {
        if (c == MicroUi.OK) {
            ExitPromptThread.getOwner(ExitCommandListener.getOwner(this.parent)).clearLicense(ExitPromptThread.getMode(ExitCommandListener.getOwner(this.parent)));
            ((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
        }
        else if (c == MicroUi.CANCEL) {
            ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(5);
        }
    }
}
