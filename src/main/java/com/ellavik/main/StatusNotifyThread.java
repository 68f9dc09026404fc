package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.ui.MicroUi;

/**
 * Thread that notifies the midlet of status 3.
 */
final class StatusNotifyThread extends Thread{

	/**
	 * The argument is not used; running the thread sends status 3.
	 */
	StatusNotifyThread(PaymentManager paymentMgr){}

    public final void run()
    {  	
    	((LicenseManagerIntf)(MicroUi.lmMidlet))._notifyStatus(3);	
    }
}
