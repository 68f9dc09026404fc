/*
 * Chooses one DeviceCapabilityIntf per run by matching the lower-cased, trimmed platform name
 * against vendor substrings. The chosen instance is kept in a static field and returned on every
 * later call.
 */
package com.ellavik.adapter;

/**
 * Factory for the device capability adapters.
 */
public class DeviceAdapterFactory
{
	public static final String SAMSUNG = "samsung";
	public static final String NOKIA = "nokia";
	public static final String LG = "lg";
	public static final String MOTOROLA = "moto";
	public static final String SONYERIC = "sonyericsson";
	public static final String BLACKBERRY = "rim";
	
	private static String platformName;

	private static DeviceCapabilityIntf detector;

	public static DeviceCapabilityIntf getDeviceCapabilityDetector()
	{
		if (detector == null)
		{
			// The base instance is created first. It is used to read the platform name and stays
			// as the result when the name is null or empty or no vendor substring matches.
			detector = new BaseDeviceCapability();
			if (platformName == null)
			{
				platformName = detector.getPlatform();
				if (platformName != null)
				{
					platformName = platformName.toLowerCase().trim();
				}
			}
			if (platformName != null && platformName.length() > 0)
			{
				// The checks run in this order and the first match wins. Because this is a
				// substring test, any name that contains "lg" or "moto" anywhere also matches.
				if (platformName.indexOf(SAMSUNG) > -1)
				{
					detector = new SamsungAdapter();
				}
				else if (platformName.indexOf(NOKIA) > -1)
				{
					detector = new NokiaAdapter();
				}
				else if (platformName.indexOf(LG) > -1)
				{
					detector = new LgAdapter();
				}
				else if (platformName.indexOf(MOTOROLA) > -1)
				{
					detector = new MotorolaAdapter();
				}
				else if (platformName.indexOf(SONYERIC) > -1)
				{
					detector = new SonyEricssonAdapter();
				}
				else if (platformName.indexOf(BLACKBERRY) > -1)
				{
					detector = new BlackberryAdapter();
				}
			}
		}
		return detector;
	}
}
