package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Thread that asks the midlet to start the application.
 */
final class AppStartThread extends Thread
{
	/**
	 * The argument is not used.
	 */
	AppStartThread(UpdateProtocol updateProtocol){}

	/**
	 * Notifies the midlet to start the application.
	 */
	public final void run()
    {    	
		((LicenseManagerIntf)(MicroUi.lmMidlet))._startApp();			
    }
}
