/*
 * Declares the device and network queries used by the licensing code: identifiers such as IMEI,
 * IMSI, SMSC and MCC/MNC, locale and language data, platform, profile, configuration, the memory
 * card path, and connection flags. BaseDeviceCapability implements all of them, and the vendor
 * adapters override some.
 */
package com.ellavik.adapter;

/**
 * The interface exposing platform specific info.
 */
public interface DeviceCapabilityIntf
{
	/**
	 * Returned unchanged by BaseDeviceCapability.getPlatformId.
	 */
	public static final String PLATFORM_ID = "32";

	public String getBMA ();

	public String getDefaultCountry ();

	public String getIMEI ();

	public String getIMSI ();

	public String getLocalAreaCode ();

	public String getLocale ();

	public String getMCC ();

	public String getMNC ();

	public String getPlatform ();

	public String getSMSC ();

	public boolean hasWMA ();

	public String getDeviceInfo ();

	public String getOprInfo ();

	public String getMemoryCardPath ();

	public String getLanguage ();

	public String getCountry ();

	public String getPlatformId ();

	public String getDefaultLang ();

	public String getLangId ();

	public String getProfile ();

	public String getConfig ();

	public boolean isFlushReq ();
	
	public String getParamString ();
}
