/*
 * Routes the commands of an LMGFlow screen back into that flow. Each command is matched with
 * equals against the owner's command fields. Ok and Cancel jump to the levels the owner reports
 * through getAlertCode and getAlertFlags, Exit goes to level 3, Select confirms the current
 * selection, and any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class LMGFlowClosure
implements CommandListener {
    private final LMGFlow owner;

    LMGFlowClosure(LMGFlow owner) {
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
