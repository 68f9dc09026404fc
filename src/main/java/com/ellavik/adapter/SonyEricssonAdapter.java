/*
 * Reads IMEI, IMSI, location area code, MCC and MNC from Sony Ericsson properties before falling
 * back to the base lookups, normalizes the identifiers, and returns true from isFlushReq.
 */
package com.ellavik.adapter;

final class SonyEricssonAdapter extends BaseDeviceCapability
{
	public SonyEricssonAdapter()
	{
	}

	public final String getIMEI ()
	{
		if (imei == null)
		{
			imei = System.getProperty ("com.sonyericsson.imei");
			if (imei == null)
			{
				imei = super.getIMEI();
			}
			parseImei ();
		}
		return imei;
	}

	public final String getIMSI ()
	{
		if (imsi == null)
		{
			// Four property names are tried in turn, starting with upper-case "IMSI", which is a
			// different key from the base "imsi". The first non-null value wins, and the base
			// lookup runs only if all four are missing.
			imsi = System.getProperty ("IMSI");
			if (imsi == null)
			{
				imsi = System.getProperty ("com.sonyericsson.mid.imsi");
			}
			if (imsi == null)
			{
				imsi = System.getProperty ("com.sonyericsson.imsi");
			}
			if (imsi == null)
			{
				imsi = System.getProperty ("com.sonyericsson.sim.imsi");
			}
			if (imsi == null)
			{
				imsi = super.getIMSI();
			}
			if (imsi != null)
			{
				// Any IMSI found, including one from the base lookup, is reduced to at most 15 hex
				// digits.
				imsi = normalizeId (imsi);
			}
		}

		return imsi;
	}

	public final String getLocalAreaCode ()
	{
		if (localAreaCode == null)
		{
			localAreaCode = System.getProperty ("com.sonyericsson.net.lac");
			if (localAreaCode == null)
				localAreaCode = super.getLocalAreaCode();
		}
		return localAreaCode;
	}

	public final String getMCC ()
	{
		if (mcc == null)
		{
			// A network property here takes priority over the base fallback, which cuts MCC and
			// MNC out of the IMSI.
			mcc = System.getProperty ("com.sonyericsson.net.mcc");
			if (mcc == null)
				mcc = super.getMCC();
		}
		return mcc;
	}

	public final String getMNC ()
	{

		if (mnc == null)
		{
			mnc = System.getProperty ("com.sonyericsson.net.mnc");
			if (mnc == null)
				mnc = super.getMNC();
		}
		return mnc;
	}

	public final boolean isFlushReq ()
	{
		return true;
	}
}
