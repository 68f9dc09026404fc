package com.ellavik.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 
 * This class is a helper class for MicroUi.
 */
public class Blocker implements CommandListener {

    /**
     * Holds the last command taken; written by commandAction and read by the waiting thread, both
     * under this object's monitor.
     */
    private Command pendingCommand;


    /**
     * Blocks the calling thread until any command is taken on d, then detaches this listener; must
     * not be called on the UI event thread, which delivers commandAction.
     */
    public Command readCommand(Displayable d) {
        pendingCommand = null;
        d.setCommandListener(this);
        pendingCommand = waitForCommand();
        d.setCommandListener(null);
        return pendingCommand;
    }

    /**
     * Takes the command that came since the listener was attached or since the last take, waiting
     * for one if none has; loops because a wakeup without a new command leaves it null.
     */
    private synchronized Command waitForCommand() {
        while (pendingCommand == null) {
            try {
                this.wait();
            } catch (Exception e) {
            }
        }

        Command taken = pendingCommand;
        pendingCommand = null;
        return taken;
    }

    /**
     * Keeps waiting until the exact given command instance is taken; other commands are ignored.
     */
    public void waitCommand(Displayable d, Command theCommand) {
        pendingCommand = null;
        d.setCommandListener(this);
        Command takenCommand;
        do{
            takenCommand = waitForCommand();
        }while(takenCommand != theCommand);
        d.setCommandListener(null);
    }

    /**
     * Called by the UI thread; wakes the one thread waiting in waitForCommand.
     */
    public synchronized void commandAction(Command c, Displayable d) {
            pendingCommand = c;
            this.notify();
    }
}
