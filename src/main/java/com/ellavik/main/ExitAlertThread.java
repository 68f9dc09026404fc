/*
 * Thread that shows an informational alert with the unsupported-version message, waits for the
 * user's command, then destroys the application through the license manager.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

final class ExitAlertThread extends Thread{
 
	ExitAlertThread(LicenseGuard product){
		
	}
	
	/**
	 * Shows the alert and then destroys the application.
	 */
	public final void run(){
		// showAndReadCommand runs before _destroyApp, so the app closes only after the alert is
		// answered.
		LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport.getMessage(MessageConstants.qtn_lbl_info), I18nSupport.getMessage(MessageConstants.qtn_cc_version_nosupport));
		MicroUi.showAndReadCommand(alert);
		((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
	}

}
