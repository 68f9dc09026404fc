/*
 * Reads IMEI, IMSI, location area code, MCC and MNC from Nokia properties, and each one falls back
 * to the base lookup when its property is missing. IMEI and IMSI are then passed through parseImei
 * and normalizeId.
 */
package com.ellavik.adapter;

final class NokiaAdapter extends BaseDeviceCapability
{
	public NokiaAdapter()
	{
	}

	public final String getIMEI ()
	{
		if (imei == null)
		{
			imei = System.getProperty ("com.nokia.mid.imei");
			if (imei == null)
			{
				imei = System.getProperty ("com.nokia.imei");
			}
			// If both Nokia IMEI properties are missing, the base chain runs, including its
			// stored-config fallback.
			if (imei == null)
			{
				imei = super.getIMEI();
			}
			else
			{
				// clear the cached imsi so that it is read again
				imsi = null;
			}
			parseImei ();
		}

		return imei;
	}

	public final String getIMSI ()
	{
		if (imsi == null)
		{
			imsi = System.getProperty ("com.nokia.mid.imsi");
			if (imsi == null)
			{
				imsi = super.getIMSI();
			}
			// Unlike the other adapters, this one turns an empty IMSI into null, so it is not
			// normalized and is looked up again on the next call.
			if (imsi != null && imsi.length() > 0)
			{
				imsi = normalizeId (imsi);
			}
			else
			{
				imsi = null;
			}
		}

		return imsi;
	}

	public final String getLocalAreaCode ()
	{
		if (localAreaCode == null)
		{
			localAreaCode = System.getProperty ("com.nokia.mid.lac");
			if (localAreaCode == null)
				localAreaCode = super.getLocalAreaCode();
		}
		return localAreaCode;
	}

	public final String getMCC ()
	{
		if (mcc == null)
		{
			// A Nokia country code property takes priority over the IMSI slice that the base
			// getMCC would use.
			mcc = System.getProperty ("com.nokia.mid.countrycode");
			if (mcc == null)
				mcc = super.getMCC();
		}
		return mcc;
	}

	public final String getMNC ()
	{

		if (mnc == null)
		{
			mnc = System.getProperty ("com.nokia.mid.mnc");
			if (mnc == null)
				mnc = super.getMNC();
		}
		return mnc;
	}

	public final boolean isFlushReq ()
	{
		return false;
	}
}
