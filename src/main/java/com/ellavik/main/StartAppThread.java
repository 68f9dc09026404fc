/*
 * Thread whose run restarts the midlet through _startApp. The constructor ignores its argument.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class StartAppThread extends Thread{
 
	StartAppThread(UpdateProtocol protocol){
		
	}
	
	public final void run(){
		((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
	}

}
