/*
 * Looks up IMEI and IMSI in com.samsung properties first and falls back to the base lookups. The
 * IMEI then goes through parseImei and a non-null IMSI through normalizeId. isFlushReq returns
 * false.
 */
package com.ellavik.adapter;

final class SamsungAdapter extends BaseDeviceCapability
{
	public SamsungAdapter()
	{
	}

	public final String getIMEI ()
	{
		if (imei == null)
		{
			imei = System.getProperty ("com.samsung.imei");
			if (imei == null)
				imei = super.getIMEI();
			parseImei ();
		}
		return imei;
	}

	public final String getIMSI ()
	{
		if (imsi == null)
		{
			imsi = System.getProperty ("com.samsung.imsi");
			if (imsi == null)
			{
				imsi = super.getIMSI();
			}
			if (imsi != null)
			{
				imsi = normalizeId (imsi);
			}
		}

		return imsi;
	}
	
	public final boolean isFlushReq() 
	{
		return false;
	}
}
