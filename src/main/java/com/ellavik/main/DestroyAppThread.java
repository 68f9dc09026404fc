/*
 * Requests that the app be destroyed through the MIDlet's license manager interface, on a new
 * thread; the payment passed in is ignored.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class DestroyAppThread extends Thread {
	
	DestroyAppThread(LicensePayment payRef) {
		
	}

	public final void run() {
		LicenseManagerIntf mgrRef = (LicenseManagerIntf)(MicroUi.lmMidlet);
		mgrRef._destroyApp();
	}

}
