/*
 * Entry point that keeps the application and device ids and a LicenseGuard core in static fields,
 * and forwards public and package calls to that core or to its session config. init must run
 * first: until then licenseCore is null and every forwarding call throws NullPointerException.
 * deleteAllLicenses is the one method with its own logic; it wipes the verifier's licenses, the
 * SMS listener store together with its port, and the booked trial.
 */
package com.ellavik.main;

import com.ellavik.LicenseInfo;
import com.ellavik.LmControllerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.ui.MicroUi;

import javax.microedition.midlet.MIDlet;

/**
 * This class implements LmControllerIntf and calls
 * Core component. This class provides required interface to clients
 */
public final class LmController implements LmControllerIntf{
	/**
	 * Version parts; of these, only BUILD is read here, through getBuildVersion.
	 */
	public static String VMAJOR = "2";
	public static String VMINOR = "1";
	public static int BUILD = 9;
	public static String FORCE_UPD = "0";
	private static LicenseGuard licenseCore;
	private static String appId;
	private static String deviceId;
	private static String appName;
	private static LicenseManager licenseManager;
	/**
	 * Implementation of <code>LmControllerIntf</code>'s init().
	 * @param did device id of the mobile
	 * @param aid application id of the currently running application
	 * @param appName name of the currently running application
	 * @param midlet MIDlet of the currently running application (uses Display class to initialise UIs so needed!)
	 */
	public final void init(String did,String aid,String appName, MIDlet midlet){
		// The ids are stored before the core's init runs, so they are already in place for any
		// getter called during it.
		MicroUi.init(midlet);
		deviceId = did;
		appId = aid;
		LmController.appName=appName;
		licenseCore = LicenseGuard.getInstance();
		licenseCore.init();
	}
	/**
	 * Returns whatever LicenseGuard.isDateExpired reports for the given value, unchanged.
	 */
	public static boolean validateAppConfig(String bma){
		return LicenseGuard.isDateExpired(bma);
	}
	/**
	 * This method is invoked when systems get license token or app config
	 * @param update
	 * @param fromJad
	 */
	public static void updateAppConfig(byte[] update,boolean fromJad){
		// Updates from the JAD and updates received later both go through
		// LicenseChecker.checkLicense; fromJad tells it which kind this is.
		LicenseChecker.checkLicense(update,fromJad);
	}
	public static LicenseRecordStore getConfigReader() {
		return licenseCore.getSessionConfig();
	}
	public static void uploadAppConfig(){
		licenseCore.ensureConfig();
	}

	public final boolean performAction(int actionId){
		return licenseCore.checkFeature(actionId);
	}
	static LmAppConfigIntf getAppConfig(){
		return licenseCore.getAppConfig();
	}
	static String getAid(){
		return appId;
	}
	static String getDid(){
		return deviceId;
	}
	public static String getAppName(){
		return appName;
	}
	static OperatorInfo getOprInfo(){
		return licenseCore.getSessionConfig().licenseData;
	}
	static LmDrmVerifierIntf getDRMVerifier(){
		return licenseCore.getVerifier();
	}
	static void setRoUpdReq(boolean bool){
		licenseCore.setLicenseGranted(bool);
	}
	static void setAppCfgUpdReq(boolean bool){
		licenseCore.setNotified(bool);
	}
	static int getBuildVersion(){
		return BUILD;
	}
	public final LicenseInfo getLicenseInfo(){
		return licenseCore.getLicenseInfo();
	}
	public final int checkLicense(){
		return licenseCore.getLicenseCheckResult();
	}
	static void setROCntSubscrp(boolean isPending){
		licenseCore.setTrialFlag(isPending);
	}
	static boolean getROCntSubscrp(){
		return licenseCore.isTrialFlag();
	}
	static boolean getRoUpdReq(){
		return licenseCore.isLicenseGranted();
	}
	static boolean getAppUpdReq(){
		return licenseCore.isNotified();
	}
	public final String[] getEmialInfo(){
		// Reads every record of the store named lminfo, which is opened fresh on each call.
		DBStore dbs = new DBStore("lminfo");
		return dbs.getRecords();
	}
	public final PurchaseItem[] getPurchaseItems(){
		return licenseCore.getPurchaseItems();
	}
	public final void processPayment(int index){
		licenseCore.startPaymentFor(index);
	}

	public final void payServiceFee(int appid,String recipient){
		licenseCore.payServiceFee(appid, recipient);
	}
	static String getIMEI(){
		return licenseCore.getSessionConfig().imei;
	}
	static String getIMSI(){
		return licenseCore.getSessionConfig().imsi;
	}
	static String getSMSC(){
		return licenseCore.getSessionConfig().smsc;
	}
	static PriceCategory getPriceCategory(int id){
		return licenseCore.getSessionConfig().licenseData.getPriceCatgrObj(id);
	}
	/**
	 * Creates the LicenseManager lazily on first request and returns the same instance afterwards.
	 */
	public static LicenseManager getLicenseManager(){
		if(licenseManager == null)
			licenseManager = new LicenseManager();
		return licenseManager;
	}
	public final void deleteAllLicenses(){
		licenseCore.getVerifier().deleteAllLicenses();
		DBStore smsData = new DBStore(SmsLicenseListener.storeName);
		// The port defaults to 0 when the SMS store holds no records; otherwise its first record
		// must parse as an integer. The port is then unregistered, the store removed and the SMS
		// records cleared.
		int portNo = 0;
		if(smsData.dbExists()){
			String[] smsDetails = smsData.getRecords();
			if(smsDetails != null && smsDetails.length >0)
				portNo = Integer.parseInt(smsDetails[0]);
			SmsPortRegistrar.unregisterPort(portNo);
			smsData.removeDBStore();
			new SmsRecordStore();
			SmsRecordStore.clearRecords();
		}
		
		/**
		 * delete any trial stored
		 */
		DBStore trialInfo = new DBStore(LMTrialUtil.FILE_NAME);
		trialInfo.removeDBStore();
		// Clearing the cache matters: with the store gone, the next LMTrialUtil.checkTrialStatus
		// reloads nothing and reports 15, no trial booked.
		LMTrialUtil.trialRecord = null;
		
	}
	/**
	 * App-specific data is kept as the core's license key, and getAppSpecificData reads it back.
	 */
	public final void setAppSpecificData(String appSpecificData){
		licenseCore.setLicenseKey(appSpecificData);
	}
	static String getAppSpecificData(){
		return licenseCore.getLicenseKey();
	}
}
