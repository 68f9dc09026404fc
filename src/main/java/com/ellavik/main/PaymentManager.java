/*
 * Drives the purchase flow through static state shared by its screens: the chosen license type
 * index, the pay mode index, a count of shown pay modes, whether the flow was entered directly,
 * and the display to return to. processPayment and displayLicOptions reset this state and list the
 * license types, while selectLicenseType and makePayment(int, String) enter directly at one type.
 * The static makePayment then builds a Payment for the chosen pay mode id, or, when no pay mode is
 * found, books a trial or starts a server update for type id 4.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class PaymentManager {
    private static int selectedLicType = -1 ;
    private static int selectedPayMode = -1 ;
    private static int dispPayModeCount = 0;
	private static boolean directPay = false;
	public static Displayable prevDisplay = null;
	private static String purchaseAppName = null;
    
    public void processPayment() {
        directPay = false;
        selectedLicType = -1;
        selectedPayMode = -1;
        dispPayModeCount = 0;
        new LicenseOptionsUi().displayLicTypes();
    }

	/**
	 * Saves the current screen so displayLicOptions can return to it. Type id 100 opens the
	 * registration form, id 4 goes to a server update or a local trial, and any other id lists its
	 * pay modes.
	 */
	static void selectLicenseType(int index){
		prevDisplay = MicroUi.getCurrentDisplay();
		directPay = true;
		selectedLicType = index;
        selectedPayMode = -1;
        dispPayModeCount = 0;
		LicenseType lt = (LmController.getAppConfig().getLicenseTypes())[selectedLicType];
		if(lt.getId() == 100){
			LicenseRegistrationForm lrf =new LicenseRegistrationForm(); 
			lrf.showRegistrationForm();	
		}
		else if(lt.getId() == 4){
			if(lt.isServerBased()){
				showServerPayment();
			}
			else	
				LMTrialUtil.startTrial(selectedLicType);
		}
		else	
			new PaymentOptionsUi().displayPayModes(index);
	}

	/**
	 * Only a positive content id searches the types: the first id 3 type with that content id is
	 * selected directly, and getAppName later returns this purchase name. Otherwise
	 * StatusNotifyThread is started.
	 */
	public void makePayment(int contentId, String appName){
		int ind = -1;
		if(contentId > 0){
			purchaseAppName = appName;
			LicenseType[] licType = LmController.getAppConfig().getLicenseTypes();
			for (int i=0; i<licType.length; i++){
				if (licType[i].getId()==3 && licType[i].getContentId() == contentId){
					ind = i;
					break;
				}
			}
			if (ind >= 0)
				selectLicenseType(ind);
			else
				startPaymentThread();
		}
		else
			startPaymentThread();
	}
	
	private void startPaymentThread(){
		new StatusNotifyThread(this).start();
	}
    public static void setSelectedLicType(int selectedLicType) {
        PaymentManager.selectedLicType = selectedLicType;
    }

    public static void setSelectedPayMode(int selectedPayMode) {
        PaymentManager.selectedPayMode = selectedPayMode;
    }

    public static void makePayment() {
        // Both indexes must already be set by the screens or by the setters.
        LicenseType licType = LmController.getAppConfig().getLicenseType(selectedLicType);
        PayMode pm = licType.getPayModes(selectedPayMode);
        Payment payment = null;
        if(pm!=null){
        	int payMode = pm.getId();
	        DeviceCapabilityIntf capabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
	        switch(payMode) {
		        case 4:
		        	 payment = new PaymentProcessor(getAppName(),licType, selectedPayMode);
		             break;
		        case 3:
		        	String oprInfo = capabilityDetector.getOprInfo();
	                // Mode 3 needs operator info from the device; without it an OK alert is shown,
	                // BackCommandListener handles its command, and no Payment is built.
	                if (oprInfo != null && !oprInfo.equals("")){
			             payment = new SmsPayment(licType, pm);
	                }
	                else{
	                	MicroUi.saveCurrDispl();
	                	String warn = I18nSupport.getMessage(MessageConstants.qtn_psms_no_oprt_support);
	                    LmAlert alrt = new LmAlert(I18nSupport.
	                                               getMessage(MessageConstants.qtn_lbl_info), warn, null, AlertType.CONFIRMATION);
	                    alrt.setTimeout(Alert.FOREVER);
	                    alrt.addCommand(new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok), Command.OK, 1));
	                    alrt.setCommandListener(new BackCommandListener());
	                    MicroUi.show(alrt);
	                    
	                }
		             break;
	            case 20:	
	            case 21:	
	        			payment = new LicensePayment(licType, pm);
	       		   break;
	        }
	        // Any exception is discarded, so when no Payment was built for the mode id nothing
	        // further happens.
	        try{
	        	payment.makePay();
	        }
	        catch(Exception e){}
        }
        else if (licType.getId() == 4){
			if(licType.isServerBased())
				showServerPayment();
			else
				LMTrialUtil.startTrial(selectedLicType);
		}
    }

    public static int getSelectedLicType() {
        return selectedLicType;
    }

    public static int getSelectedPayMode() {
        return selectedPayMode;
    }

	/**
	 * Starts an SMS payment at once with the type's pay mode of id 3, bypassing the selection
	 * screens.
	 */
	static void payViaMode3(int contentId,LicenseType lt,String skuId,int keyFlag){
		PayMode lpm = lt.getPayModeById(3);
		SmsPayment sp = new SmsPayment(lt,lpm);
		sp.beginPayment(contentId,skuId,keyFlag);
	}

    public static int getDispPayModeCount() {
        return dispPayModeCount;
    }

    public static void setDispPayModeCount(int dispPayModeCount) {
        PaymentManager.dispPayModeCount = dispPayModeCount;
    }

	public static boolean isDirectPay(){
		return directPay;
	}
    public static void displayLicOptions(){
    	// A direct entry goes back to the screen saved by selectLicenseType instead of showing the
    	// license list.
    	if(directPay){
    		MicroUi.setDisplay(prevDisplay);
    	}else{
    		directPay = false;
            selectedLicType = -1;
            selectedPayMode = -1;
            dispPayModeCount = 0;
            new LicenseOptionsUi().displayLicTypes();
    	}
    }
    
    public static String getAppName(){
    	String aName = LmController.getAppName();
    	LicenseType lt = LmController.getAppConfig().getLicenseType(selectedLicType);
        int licType = lt.getId();
        // Type id 3 purchases use the name passed to makePayment(int, String); without such a call
        // it is null.
        if (licType == 3){
        	aName = purchaseAppName;
        }
        return aName;
    }
    
    private static void showServerPayment(){
		// The current display is saved before UpdateThread starts.
		MicroUi.saveCurrDispl();
		new UpdateThread().start();
	}
}
