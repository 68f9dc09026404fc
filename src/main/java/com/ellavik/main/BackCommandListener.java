/*
 * Returns to the previous display when the picked command's label equals the localized OK text;
 * any other command is ignored. The match is by label, not by Command identity.
 */
package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
	A class that listens to the commands in the forms
*/
final class BackCommandListener implements CommandListener
{
	public final void commandAction(Command c, Displayable d)
	{
		String label = c.getLabel();

		if( I18nSupport.getMessage (MessageConstants.qtn_lbl_ok).equals(label) )
		{
			MicroUi.setPreviousDisplay();
		}
	}
}
