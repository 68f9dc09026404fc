/*
 * Listens for commands on a display and, when the command is the shared MicroUi.CANCEL instance,
 * returns to the previous display.
 */
package com.ellavik.main;

import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Command listener that returns to the previous display on cancel.
 */
final class CancelCommandListener implements CommandListener {

    CancelCommandListener(LicensePayment licensePayment) {
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // The comparison is by reference, so only that exact command object triggers the return
        // and every other command is ignored.
        if (cmd == MicroUi.CANCEL) {
            MicroUi.setPreviousDisplay();
        }
    }
}
