/*
 * Gathers device and network identifiers, reading system properties first and caching most results
 * in fields. A null result leaves its field null, so the next call looks again. When no property
 * is found, getBMA and getIMEI fall back to values saved in the license store's config, and the
 * text "null" from there counts as absent. Derived getters build on the raw ones: getMCC and
 * getMNC cut pieces out of the IMSI, getDeviceInfo tries IMEI, then "BTM" plus the local Bluetooth
 * address, then the store identifier, and getOprInfo tries IMSI, then "S" plus the SMSC. Vendor
 * subclasses override the IMEI and IMSI getters and reuse normalizeId and parseImei.
 */
package com.ellavik.adapter;

import com.ellavik.conf.LanguageCodes;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import javax.bluetooth.LocalDevice;

/**
 * Default implementation, reads generic system properties only.
 */
class BaseDeviceCapability implements DeviceCapabilityIntf
{
	private String bma;

	private String locale;

	private String smsc;

	private String platform;

	protected String imei;

	protected String imsi;

	protected String localAreaCode;

	protected String mcc;

	protected String mnc;

	private String memoryCardPath;

	private String profile;

	private String config;

	private String deviceInfo;

	public BaseDeviceCapability()
	{
	}

	public String getBMA ()
	{
		if (bma == null)
		{
			try
			{
				String fullVersion = System.getProperty ("bluetooth.api.version");
				if (fullVersion != null)
				{
					String version = fullVersion;
					// The local address is read only when a Bluetooth API version is reported, is
					// not exactly "1.0", and LocalDevice.isPowerOn returns true.
					if (!"1.0".equals (version))
					{
						boolean powerOn = LocalDevice.isPowerOn();
						if (powerOn)
						{
							LocalDevice localDevice = LocalDevice.getLocalDevice();
							bma = localDevice.getBluetoothAddress().toLowerCase();
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any exception leaves bma null, so the store fallback below runs.
				bma = null;
			}

			if (bma == null)
			{
				LmDataAccessIntf store = LmController.getLicenseManager();
				if (store.configExists())
				{
					bma = store.getBMA();
					// The store may hold the literal text "null". It is treated as no value, so
					// the field stays null and the lookup repeats on the next call.
					if (bma != null && bma.equals ("null"))
					{
						bma = null;
					}
				}
			}
		}
		return bma;
	}

	public String getLocale ()
	{
		if (locale == null)
		{
			locale = System.getProperty ("microedition.locale");
			// Without a locale property the default "en-US" is cached, so getLanguage and
			// getLangId always have at least two characters to work with.
			if (locale == null)
				locale = "en-US";
		}
		return locale;
	}

	public String getSMSC ()
	{
		if (smsc == null)
		{
			try
			{
				smsc = System.getProperty ("wireless.messaging.sms.smsc");
			}
			catch (Throwable t)
			{
				smsc = null;
			}
			if (smsc != null && smsc.trim().length() > 0)
			{
				// Drops an international prefix, so "+123" and "00123" both become "123".
				if (smsc.startsWith ("+"))
					smsc = smsc.substring (1);
				else if (smsc.startsWith ("00"))
					smsc = smsc.substring (2);
			}
			else
			{
				// A blank or absent SMSC becomes null, which also makes hasWMA return false and
				// makes getOprInfo skip the SMSC.
				smsc = null;
			}
		}
		return smsc;
	}

	public String getPlatform ()
	{
		if (platform == null)
		{
			platform = System.getProperty ("microedition.platform");
			// A missing platform, or one starting with "j2me" in any case, is replaced by the
			// device.model property, which may itself be null.
			if (platform == null || platform.toLowerCase().startsWith ("j2me"))
				platform = System.getProperty ("device.model");
		}
		return platform;
	}

	public boolean hasWMA ()
	{
		boolean res = false;
		// WMA counts as present only when an SMSC is known and the messaging Message class can be
		// loaded.
		if (getSMSC() != null)
		{
			try
			{
				Class.forName ("javax.wireless.messaging.Message");
				res = true;
			}
			catch (Exception e)
			{
			}
		}

		return res;
	}

	public String getIMEI ()
	{
		if (imei == null)
		{
			imei = System.getProperty ("profiles.imei");
			if (imei == null)
				imei = System.getProperty ("device.imei");
			if (imei == null)
				imei = System.getProperty ("phone.imei");
			if (imei == null)
				imei = System.getProperty ("imei");
			if (imei == null)
			{
				LmDataAccessIntf store = LmController.getLicenseManager();
				if (store.configExists())
				{
					imei = store.getIMEI();
					if (imei != null && imei.equals ("null"))
					{
						imei = null;
					}
				}
			}

		}
		return imei;
	}

	public String getIMSI ()
	{
		if (imsi == null)
		{
			imsi = System.getProperty ("phone.imsi");
			if (imsi == null)
			{
				imsi = System.getProperty("imsi");
			}
		}
		// This check sits outside the cache test, so a field holding the text "null" is cleared on
		// every call.
		if (imsi != null && imsi.equals ("null"))
		{
			imsi = null;
		}
		return imsi;
	}

	public String getLocalAreaCode ()
	{
		if (localAreaCode == null)
		{
			localAreaCode = System.getProperty ("lac");
			if (localAreaCode == null)
				localAreaCode = System.getProperty ("LocAreaCode");
		}

		return localAreaCode;
	}

	public String getMCC ()
	{
		if (mcc == null)
		{
			mcc = System.getProperty ("mcc");
			if (mcc == null)
			{
				// Takes the first three IMSI characters, so IMSI "123456789" gives mcc "123" and,
				// in getMNC, mnc "45".
				mcc = (getIMSI() != null ? getIMSI().substring (0, 3) : null);
			}
		}
		return mcc;
	}

	public String getMNC ()
	{
		if (mnc == null)
		{
			mnc = System.getProperty ("phone.mnc");
			if (mnc == null)
			{
				mnc = System.getProperty ("mnc");
			}
			if (mnc == null)
			{
				mnc = (getIMSI() != null ? getIMSI().substring (3, 5) : null);
			}
		}
		return mnc;
	}

	public String getDeviceInfo ()
	{
		if (deviceInfo == null)
		{

			deviceInfo = getIMEI();
			// An empty IMEI is treated like a missing one.
			if (deviceInfo == null || deviceInfo.length() == 0)
			{
				String bma = getBMA();
				if (bma != null)
				{
					deviceInfo = "BTM" + bma;
				}
				else
				{
					deviceInfo = LmController.getLicenseManager().getIdentifier();
				}
			}

		}
		return deviceInfo;
	}

	public String getOprInfo ()
	{
		String oprInfo = getIMSI();
		if (oprInfo == null)
		{
			oprInfo = getSMSC();
			if (oprInfo == null)
			{
				// With neither IMSI nor SMSC the result is the empty string, never null.
				oprInfo = "";
			}
			else
			{
				oprInfo = "S" + oprInfo;
			}
		}
		return oprInfo;
	}

	public String getMemoryCardPath ()
	{
		if (memoryCardPath == null)
		{
			memoryCardPath = System.getProperty ("fileconn.dir.memorycard");
		}
		return memoryCardPath;
	}

	public String getLanguage ()
	{
		String lang = getLocale();
		if (lang.indexOf ("-") != -1)
		{
			// "en-US" gives "en". A locale with no dash is returned whole.
			lang = lang.substring (0, lang.indexOf ("-"));
		}
		return lang;
	}

	public String getCountry ()
	{
		String country = locale;
		if (country == null)
		{
			country = getLocale();
		}
		// "en-US" gives "US", while "en-" and "en" both give null.
		if (country.indexOf ("-") != -1)
		{
			country = country.substring (country.indexOf ("-") + 1);
			if (country.equalsIgnoreCase (""))
				country = null;

		}
		else
		{
			country = null;
		}
		return country;
	}

	public String getPlatformId ()
	{
		return PLATFORM_ID;
	}

	public String getDefaultCountry ()
	{
		return "US";
	}

	public String getDefaultLang ()
	{
		return "en";
	}

	public String getLangId ()
	{
		// The first two locale characters are mapped through LanguageCodes, so "en-US" looks up
		// "en".
		String s = getLocale().substring (0, 2);
		String languageCode = LanguageCodes.getLanguageId (s);
		return languageCode;
	}

	public String getProfile ()
	{
		if (profile == null)
			profile = System.getProperty ("microedition.profiles");

		return profile;
	}

	public String getConfig ()
	{
		if (config == null)
			config = System.getProperty ("microedition.configuration");

		return config;
	}

	/**
	 * Keeps only hexadecimal digits and returns at most the last 15 of them.
	 */
	static String normalizeId (String id)
	{
		// Kept characters are 0-9, A-F and a-f. For example, "12-34 56" gives "123456", and the 17
		// characters "0123456789abcdefA" give "23456789abcdefA".
		StringBuffer normalizedImsi = new StringBuffer();
		for (int i = 0; i < id.length(); i++)
		{
			char ch = id.charAt (i);
			if (((ch > '/') && (ch < ':')) || ((ch > '@') && (ch < 'G'))
					|| ((ch > '`') && (ch < 'g')))
			{
				normalizedImsi.append (ch);
			}
		}
		String normalized = normalizedImsi.toString();
		int length = normalized.length();
		if (length > 15)
		{
			normalized = normalized.substring (length - 15, length);
		}
		return normalized;
	}

	public void parseImei ()
	{
		if (imei != null)
		{
			// IMEIs that begin with "R" are left unchanged. All others are reduced by normalizeId.
			if (!imei.startsWith ("R"))
			{
				imei = normalizeId (imei);
			}
		}
	}

	public boolean isFlushReq ()
	{
		return false;
	}

	public String getParamString ()
	{
		return "";
	}
}
