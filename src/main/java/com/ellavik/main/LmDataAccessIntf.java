/*
 * Package-level view of license data, configuration and device ids, which LicenseManager
 * implements by forwarding to LmController; each set method writes a flag that the matching get
 * method reads back.
 */
package com.ellavik.main;

import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.drm.LmDrmVerifierIntf;

/**
 * This is internal interface used for data access
 */
public interface LmDataAccessIntf{
	LmAppConfigIntf getAppConfig();
	String getAid();
	String getDid();
	String getRid();
	String getAppName();
	LmOprInfoIntf getOprInfo();
	LmDrmVerifierIntf getDRMVerifier();
	void setRoUpdReq(boolean boo);
	void setAppCfgUpdReq(boolean boo);
	int getBuildVersion();
	void setROCntSubscrp(boolean boo);
	boolean getROCntSubscrp();
	boolean getRoUpdReq();
	boolean getAppUpdReq();
	/**
	 * True when stored configuration records exist.
	 */
	boolean configExists();
	String getBMA();
	String getIdentifier();
	String getIMEI();
	String getIMSI();
	String getSMSC();
	void displayLicCodeRegUI();
	PriceCategory getPriceCategory(int id);
}
