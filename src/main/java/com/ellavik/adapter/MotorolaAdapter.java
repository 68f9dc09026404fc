/*
 * Looks up IMEI and IMSI in com.motorola properties first and falls back to the base lookups. The
 * IMEI then goes through parseImei and a non-null IMSI through normalizeId.
 */
package com.ellavik.adapter;

final class MotorolaAdapter extends BaseDeviceCapability
{
	public MotorolaAdapter()
	{
	}

	public final String getIMEI ()
	{
		if (imei == null)
		{
			imei = System.getProperty ("com.motorola.imei");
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
			imsi = System.getProperty ("com.motorola.imsi");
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

	public final boolean isFlushReq ()
	{
		// Along with SonyEricssonAdapter, this is the only implementation shown that returns true.
		return true;
	}
}
