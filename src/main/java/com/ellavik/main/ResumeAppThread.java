package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Resumes through _startApp; the protocol argument is not kept.
 */
final class ResumeAppThread extends Thread{
 
	ResumeAppThread(UpdateProtocol protocol){
		
	}
	
	/**
	 * This method is used to run the thread.
	 * @param none
	 * @return none
	 */
	public final void run(){
		((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
	}

}
