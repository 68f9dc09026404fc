package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**	
	A Thread that restarts the midlet
*/
final class AppRestartThread extends Thread
{
	AppRestartThread( UpdateProtocol uc ) {
	}
	
	/**
	 * Calls _startApp on this thread, not on the thread that created it.
	 */
	public final void run() {
		((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
	}
}
