package com.ellavik.drm;

import com.ellavik.LicenseInfo;

/**
 * A rights object: the license information with the fields the verifier checks.
 */
public interface LmROIntf extends LicenseInfo
{
    public int getLicType();

    /**
     * @return the end date of the subscription, or 0 when there is none
     */
    public long getSubsEDate();

    /**
     * The validity in days.
     */
    public int getLicDays();

    /**
     * @return true for a license granted in this session
     */
    public boolean isNew();

    /**
     * Only sets the flag that isExpired returns.
     */
    public void setExpired(boolean exp);

    /**
     * Reads the rights object from its stored form and checks it against its signature.
     */
    public boolean readRO(byte[] key, byte[] signature);

    public String getImei();

    public String getImsi();

    public String getBma();

    public String getSmsc();
}
