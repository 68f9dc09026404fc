package com.ellavik.main;

import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.MicroUi;

/**
 * Shows the exit confirmation screen of the License Manager
 */
final class ExitPromptThread extends Thread {
	/** instance of LicenseMgr.. by which this thread is invoked */
	private final LicenseGuard owner;
	/** mode value by which the thread is invoked */
	private final int mode;

	/**
	 * Instantiates this class with the valid license handler object.
	 * @param ownerObj The handler object of the License Manager from where this thread is instantiated
	 * @param modeVal The mode in which the thread is invoked
	 *
	 */
	ExitPromptThread(LicenseGuard ownerObj, int modeVal) {
		owner = ownerObj;
		mode = modeVal;
	}

	public final void run() {
		LmForm exitForm = null;
		// The current displayable is fetched and its value discarded.
		MicroUi.lmDisplay.getCurrent();

		exitForm = new LmForm(I18nSupport.getMessage(MessageConstants.qtn_lbl_info));
		exitForm.append(I18nSupport.getMessage(MessageConstants.qtn_psms_actvn_pending));
		exitForm.addCommand(MicroUi.OK);
		exitForm.addCommand(MicroUi.CANCEL);
		// The listener receives this thread and reads mode and owner back through the static
		// accessors below.
		exitForm.setCommandListener(new ExitCommandListener(this));
		MicroUi.lmDisplay.setCurrent(exitForm);
	}

	/**
	 * These static accessors give the listener read access to the private final fields.
	 */
	static int getMode(ExitPromptThread th) {
		return th.mode;
	}

	static LicenseGuard getOwner(ExitPromptThread th) {
		return th.owner;
	}
}
