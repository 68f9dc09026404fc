/*
 * Thread whose run closes the midlet through _destroyApp. The constructor ignores its argument.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

final class UpdateDestroyAppThread extends Thread{
 
	UpdateDestroyAppThread(UpdateProtocol protocol){
		
	}
	
	public final void run(){
		((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
	}

}
