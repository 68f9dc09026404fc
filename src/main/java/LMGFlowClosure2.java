/*
 * Listens for commands on an LMGFlow screen and passes each one back to that owner. Ok moves to
 * the level from getAlertCode, Cancel to the level from getAlertFlags, and Exit to level 3. Select
 * is handed to confirmSelectedFor, and unmatched commands do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class LMGFlowClosure2
implements CommandListener {
    private final LMGFlow owner;

    LMGFlowClosure2(LMGFlow owner) {
        this.owner = owner;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.owner.cmdOk)) {
            this.owner.vGoToLevel(LMGFlow.getAlertCode(this.owner));
        } else if (command.equals(this.owner.cmdCancel)) {
            this.owner.vGoToLevel(LMGFlow.getAlertFlags(this.owner));
        } else if (command.equals(this.owner.cmdExit)) {
            this.owner.vGoToLevel(3);
        } else if (command.equals(this.owner.cmdSelect)) {
            LMGFlow.confirmSelectedFor(this.owner);
        }
    }
}
