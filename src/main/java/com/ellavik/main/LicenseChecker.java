package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;

/**
 * The Class LicenseChecker checks the state of the license configuration.
 */
final class LicenseChecker {
	
	/**
	 * Checks the current license state and either loads the configuration or
	 * loads the full version.
	 *
	 * @param data the data containing the configuration details
	 * @param licStatus the license status passed on to the config loader
	 */
	public static void checkLicense(byte[] data, boolean licStatus) {
		try {
		// get the config reader
		LicenseRecordStore configReader = LmController.getConfigReader();
		// Passed data always reloads the configuration, even when license records exist.
		if (!configReader.recordsFound || data != null) {
			// no license records or new data given, load the configuration
			new ConfigLoader(data, licStatus) .load();
			return;
		} 
			DeviceCapabilityIntf dt = DeviceAdapterFactory.getDeviceCapabilityDetector();
			String iimsi = configReader.imsi;
			String ssmc = configReader.smsc;
			String actsmsc = dt.getSMSC();
			String actimsi = dt.getIMSI();
			
			// A stored value of the text "null" counts as absent, so it never matches the device.
			if ("null".equals(iimsi)) {
				iimsi = null;
			}
			if ("null".equals(ssmc)) {
				ssmc = null;
			}
			// The recursive call passes null data, so it reaches ConfigLoader only if recordsFound
			// is now false.
			if ((actimsi == null) && (actsmsc == null)) {
				//Something went wrong. We should not load the full version
				//load the demo version instead.
				LmController.getConfigReader().clearRecords();
				checkLicense(null, false);
				return;
			}
			//else
			if((actimsi != null) && (actimsi.trim()).equals(iimsi)) {
				configReader.loadFull();
			} else if((actsmsc != null) && (actsmsc.trim()).equals(ssmc)) {
				configReader.loadFull();
			} else {
				//something went  wrong. We are are no longer authorised to load the full
				//version. Load the demo version instead
				LmController.getConfigReader().clearRecords();
				checkLicense(null, false);
			}
		} catch (Exception e) {
			// Any exception ends the check without loading anything.
			return;
		}
		
	}
}
