/*
 * Thin adapter that exposes the controller's state through LmDataAccessIntf. Almost every method
 * forwards to a static LmController method, so it works only after LmController.init has run.
 * configExists, getBMA and getIdentifier read the session record store directly, and
 * displayLicCodeRegUI builds a new registration form on each call.
 */
package com.ellavik.main;

import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.drm.LmDrmVerifierIntf;

/**
 * This class implements LmDataAccessIntf and provides related inetrface to client
 */
public class LicenseManager implements LmDataAccessIntf{
	public LmAppConfigIntf getAppConfig(){
		return LmController.getAppConfig();
	}
	public String getAid(){
		return LmController.getAid();
	}
	public String getDid(){
		return LmController.getDid();
	}
	public String getAppName(){
		return LmController.getAppName();
	}
	public LmOprInfoIntf getOprInfo(){
		return LmController.getOprInfo();
	}
	public LmDrmVerifierIntf getDRMVerifier(){
		return LmController.getDRMVerifier();
	}
	/**
	 * Sets the core's license-granted flag; getRoUpdReq reads the same flag back.
	 */
	public void setRoUpdReq(boolean isLicenseGranted){
		LmController.setRoUpdReq(isLicenseGranted);
	}
	public void setAppCfgUpdReq(boolean isThere){
		LmController.setAppCfgUpdReq(isThere);
	}
	public int getBuildVersion(){
		return LmController.getBuildVersion();
	}
	/**
	 * Maps to the core's trial flag, which getROCntSubscrp reads back.
	 */
	public void setROCntSubscrp(boolean isPending){
		LmController.setROCntSubscrp(isPending);
	}
	public boolean getROCntSubscrp(){
		return LmController.getROCntSubscrp();
	}
	public boolean getRoUpdReq(){
		return LmController.getRoUpdReq();
	}
	public boolean getAppUpdReq(){
		return LmController.getAppUpdReq();
	}
	/**
	 * True when the session record store found records on load.
	 */
	public boolean configExists(){
		return LmController.getConfigReader().recordsFound;
	}
	public String getBMA(){
		return LmController.getConfigReader().bma;
	}
	public String getIdentifier(){
		return LmController.getConfigReader().renewToken();
	}

	public String getIMEI(){
		return LmController.getIMEI();
	}
	public String getIMSI(){
		return LmController.getIMSI();
	}
	public String getSMSC(){
		return LmController.getSMSC();
	}
	public void displayLicCodeRegUI(){
		new LicenseRegistrationForm().showRegistrationForm();
	}
	public PriceCategory getPriceCategory(int id){
		return LmController.getPriceCategory(id);
	}
	/**
	 * Read from the app config, unlike the other ids, which LmController holds.
	 */
	public String getRid(){
		return LmController.getAppConfig().getRID();
	}
	public String getAppSpecificData(){
		return LmController.getAppSpecificData();
	}
}
