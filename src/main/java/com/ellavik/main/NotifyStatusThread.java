/*
 * Reports status 4 to the MIDlet through its license manager interface on a separate thread; the
 * response holder is not used.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class NotifyStatusThread extends Thread{
	NotifyStatusThread(ResponseHolder responseHolder) {
	}

	public final void run() {
		LicenseManagerIntf mgrRef = (LicenseManagerIntf)(MicroUi.lmMidlet);
		mgrRef._notifyStatus(4);
	}
}
