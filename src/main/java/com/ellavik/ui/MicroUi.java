package com.ellavik.ui;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * AppInfra 
 * Facade for MIDP UI. This would help in using common UI methods across the application
 *
 */
public class MicroUi {

    /**
     * Shared state set by init; every other method needs init to have run first or it throws
     * NullPointerException.
     */
    public static MIDlet lmMidlet;
    public static Display lmDisplay;
    /**
     * Screen to restore; set by setDisplay and saveCurrDispl, used by setPreviousDisplay.
     */
    private static Displayable previousDisplay;

    public static Command OK;
    public static Command YES;
    public static Command NO;
    public static Command BACK;
    public static Command CANCEL;

    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Used to initialize this class.
     * @param midlet reference to Midlet
     */
    public static void init (MIDlet midlet) {
        lmMidlet = midlet;
        lmDisplay = Display.getDisplay (lmMidlet);

        // Labels come from localized messages, so I18nSupport must be ready before init runs.
        OK = new Command (I18nSupport.getMessage (MessageConstants.qtn_lbl_ok), Command.OK, 0);

        // YES and NO use OK and CANCEL types, so the device places them like confirm and cancel.
        YES = new Command (I18nSupport.getMessage (MessageConstants.qtn_lbl_yes), Command.OK, 0);

        NO = new Command (I18nSupport.getMessage (MessageConstants.qtn_lbl_no), Command.CANCEL, 0);

        BACK = new Command(I18nSupport.getMessage (MessageConstants.qtn_lbl_back), Command.BACK, 0);

        CANCEL = new Command (I18nSupport.getMessage (MessageConstants.qtn_lbl_cancel), Command.CANCEL, 0);
       }

    /**
     * To show the screen and block until any command is taken on it.
     * @param d
     * @return the command taken
     */
    public static Command blockAndReadCommand (Displayable d) {
        // Blocks the calling thread until a command is taken, so it must not run on the UI event
        // thread.
        lmDisplay.setCurrent (d);
        Blocker blocker = new Blocker();
        Command c = blocker.readCommand(d);
        try{
        	// The 100 ms pause gives the display time to settle before the caller switches screens
        	// again.
        	Thread.sleep(100);
        }catch(InterruptedException e){
        	
        }
        return c;
    }

    /**
     * To Show only the screen without waiting for command and it uses the LmDisplay singleton 
     * object to achieve above functionality. 
     * @param d
     */
    public static void show (Displayable d) {
    	// Waits 100 ms before switching, so a screen change just before can finish.
    	try{
    		Thread.sleep(100);
    	}catch(InterruptedException e){
    		
    	}    	
        lmDisplay.setCurrent (d);
    }


    /**
     * To show the screen and waits for specified command and it uses the LmDisplay singleton 
     * object to achieve above functionality.
     * 
     * @param d
     * @param commandToWait
     */
    public static void showAndWaitCommand (Displayable d, Command commandToWait){
        lmDisplay.setCurrent (d);
        Blocker blocker = new Blocker();
        // Returns only when commandToWait itself is taken; the shown screen is left current.
        blocker.waitCommand(d, commandToWait);
    }
    
    
    /**
     * To show a message with an OK command and return to the previous screen once it is taken
     * @param messageHeader
     * @param messageText
     */
    public static void notifyUser (String messageHeader, String messageText){
        // Keeps the screen shown before the message so it can be restored once OK is taken.
        Displayable d = lmDisplay.getCurrent ();
        LmForm form = new LmForm(messageHeader);
        form.append(messageText);
        form.addCommand(OK);
        showAndWaitCommand(form, OK);
        lmDisplay.setCurrent (d);
        try{
        	Thread.sleep(100);
        }catch(InterruptedException e){
        	
        }
    }

    /**
     * To show the screen, read the next command taken on it and go back to the previous screen.
     * 
     * @param d
     * @return the command taken
     */
    public static Command showAndReadCommand (Displayable d) {
        // The screen shown before d, restored after the command is read.
        Displayable display = lmDisplay.getCurrent ();
        lmDisplay.setCurrent (d);
        Blocker blocker = new Blocker();
        Command c = blocker.readCommand(d);
        lmDisplay.setCurrent (display);
        try{
        	Thread.sleep(100);
        }catch(InterruptedException e){
        	
        }
        return c;
    }
    
    /**
     * does nothing
     * @param messageText
     * @param messageHeader
     */
    public static void notifyUserWithCodes (String messageText, String messageHeader){
	}


    /**
     * sets the current display i.e., sets in lmDisplay instance
     * @param lmDisplayable
     */
    public static void setDisplay(Displayable lmDisplayable){
        // Only one screen is kept; a second call overwrites the one saved before.
        previousDisplay = lmDisplay.getCurrent();
        lmDisplay.setCurrent(lmDisplayable);
    }

    /**
     * to get back the previous display
     */
    public static void setPreviousDisplay(){
        // Shows null if nothing was saved, which leaves the current screen as it is.
        lmDisplay.setCurrent(previousDisplay);
    	try{
    		Thread.sleep(100);
    	}catch(InterruptedException e){
    		
    	}
    }
    
    /**
     * return the current display in Display Instance
     * @return lmDisplay.getCurrent()
     */
    public static Displayable getCurrentDisplay(){
        return lmDisplay.getCurrent();
    }
    
    
    /**
     * save current display information
     */
    public static void saveCurrDispl(){
        previousDisplay = lmDisplay.getCurrent( );
    }
    
    
	
}
