package com.ellavik.main.ui;

import com.ellavik.conn.SecureConnection;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * AlertUtility class provides the Pre-fabricated Alert screen
 * for use in all the License Manager UI
 *
 */
public class AlertUtility {
	/** Static constant for Command of value OK, CANCEL */
	public static final int CMD_OK_CANCEL = 1;
	/** Static constant for Command of value YES, NO */
	public static final int CMD_YES_NO = 2;
	/** Static constant for Command of value OK, BACK */
	public static final int CMD_OK_BACK = 3;
	/** Static constant for Command of value OK */
	public static final int CMD_OK = 4;

	/**
	 * private constructor
	 */
	private AlertUtility() {}

	/**
	 * Returns the Form to be used in all connection request.
	 * The parameters are not used.
	 * @param con - SecureConnection object
	 * @param returnDisp Displayable object
	 * @param type type of command
	 * @param title String, name of the screen
	 * @param message Main-Text of the screen as String
	 * @return LmForm object
	 */
	public static LmForm connectingGUi(SecureConnection con,
			final Displayable returnDisp, int type, String title,
			String message) {
		// The gauge is non-interactive, with a maximum of 10 and a starting value of 1. All method
		// parameters are ignored, and the title is always "License".
		LmGauge gauge = new LmGauge(null, false, 10, 1);
		LmForm form = new LmForm("License");
		form.append(I18nSupport.getMessage(MessageConstants.qtn_cc_conn_please_wait));
		form.append(gauge);

		return form;
	}

	/**
	 * Returns the Alert of type confirmation which is used to display some info.
	 * title String, name of the screen
	 * @param s String, Main-Text of the screen as String
	 * @return LmAlert object
	 */
	public static LmAlert displayAlertWithOk(String title, String s) {
		LmAlert a = new LmAlert(title, s, null, AlertType.CONFIRMATION);
		// Alert.FOREVER keeps the alert on screen until a command is chosen, so every alert built
		// here gets at least one command.
		a.setTimeout(Alert.FOREVER);
		a.addCommand(MicroUi.OK);
		return a;
	}

	/**
	 * Returns the Alert of type confirmation which is used to display some info.
	 * title String, name of the screen
	 * @param s String, Main-Text of the screen as String
	 * @return LmAlert object
	 */
	public static LmAlert displayAlertWithBack(String title, String s) {
		LmAlert a = new LmAlert(title, s, null, AlertType.CONFIRMATION);
		a.setTimeout(Alert.FOREVER);
		a.addCommand(MicroUi.BACK);
		return a;
	}

	/**
	 * Rreturns the alert screen that displays some information and contains only one command <code>Command.CANCEL</code>.
	 * title String, name of the screen
	 * @param s String, Main-Text of the screen as String
	 * @param gauge
	 * @param lst
	 * @return LmAlert object
	 */
	public static LmAlert displayAlertWithCancel(String title, String s,
			LmGauge gauge, CommandListener lst) {
		LmAlert a = new LmAlert(title, s, null, AlertType.CONFIRMATION);
		a.setTimeout(Alert.FOREVER);
		a.addCommand(MicroUi.CANCEL);
		// The gauge and listener are optional; a null leaves the alert's existing indicator or
		// listener untouched.
		if (gauge != null)
			a.setIndicator(gauge);
		if (lst != null)
			a.setCommandListener(lst);
		return a;
	}

	/**
	 * Displays the alert screen with two commands <code>Command.OK</code>,
	 * <code>Command.CANCEL</code>, and returns the command pressed by the end user.
	 * @param title String, name of the screen
	 * @param text String, Main-Text of the screen as String
	 * @return The Command OK, or CANCEL given by the end user
	 */
	public static Command displayAlertWithOkCancel(String title, String text) {
		LmAlert a = new LmAlert(title, text, null, AlertType.CONFIRMATION);
		a.setTimeout(Alert.FOREVER);
		a.addCommand(MicroUi.OK);
		a.addCommand(MicroUi.CANCEL);

		// Returns whatever showAndReadCommand yields for this alert, which carries only OK and
		// CANCEL.
		return MicroUi.showAndReadCommand(a);
	}

	/**
	 * Displays the Alert screen with commands YES and NO, and return the command pressed by the end user.
	 * title String, name of the screen
	 * @param s String, Main-Text of the screen as String
	 * @return The Command YES, or NO given by the end user
	 */
	public static Command displayAlertWithYesNo(String title, String s) {
		LmAlert a = new LmAlert(title, s, null, AlertType.CONFIRMATION);
		a.setTimeout(Alert.FOREVER);
		a.addCommand(MicroUi.YES);
		a.addCommand(MicroUi.NO);

		// Returns whatever showAndReadCommand yields for this alert, which carries only YES and
		// NO.
		return MicroUi.showAndReadCommand(a);
	}

	/**
	 * Provides an alert in a thread
	 * title String, name of the screen
	 * @param s String, Main-Text of the screen as String
	 */
	public static void displayAlertInThread(String title, String s) {
		// Returns at once. The alert is shown from a new thread, so the caller does not wait for
		// the user.
		new AlertThread(title, s).start();
	}
}
