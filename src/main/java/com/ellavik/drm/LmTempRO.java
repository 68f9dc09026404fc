/*
 * Reports the license state when no license is held: the NO_LICENSE type, zero dates, empty ids,
 * no subscription and not expired, with only the reseller id kept from construction.
 */
package com.ellavik.drm;

import com.ellavik.LicenseInfo;

/**
 * The license information when no license is held.
 */
public class LmTempRO implements LicenseInfo
{
    private final String rid;

    public LmTempRO(final String rid)
    {
        this.rid = rid;
    }

    public String getAID()
    {
        return "";
    }

    public String getDeveloperID()
    {
        return "";
    }

    /**
     * Returns the reseller id as given, which may be null.
     */
    public String getResellerID()
    {
        return this.rid;
    }

    public long getCreatedDate()
    {
        return 0;
    }

    public long getExpiryDate()
    {
        return 0;
    }

    public String getLicenseCode()
    {
        return "";
    }

    public boolean getSubscription()
    {
        return false;
    }

    public int getLicenseType()
    {
        return NO_LICENSE;
    }

    public boolean isExpired()
    {
        return false;
    }
}
