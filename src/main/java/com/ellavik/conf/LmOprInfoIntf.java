/*
 * Exposes operator settings: SMSC, MNC and MCC as ints (unlike Country.getMCC, which returns a
 * String), OXI settings, and price categories looked up by integer category.
 */
package com.ellavik.conf;

public interface LmOprInfoIntf
{

    public abstract String getSMSC();

    public abstract int getMNC();

    public abstract int getMCC();

    public abstract boolean isOxiEnable();

    public abstract String getOxiNum();

    public abstract String getOxiKeyWord();

    public abstract PriceCategory getPriceCatgrObj(int intCatgr);
}
