/*
 * Rebuilds configuration objects from byte arrays written with DataOutput primitives. decodeConfig
 * and decodePriceInfo wrap the bytes in a DataInputStream and hand it to a private reader that
 * consumes fields in a fixed order. They then close both streams through ConnUtility. Each reader
 * turns an IOException, such as an EOFException from a truncated array, into a null result, so
 * callers must check for null.
 */
package com.ellavik.main;

import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ConfigDecoder
{
    protected ConfigDecoder() {
    }
    
    /**
     * Precondition: b is non-null, because the ByteArrayInputStream constructor reads its length;
     * decodePriceInfo is the variant that returns null for a null array.
     */
    protected final LmAppConfigIntf decodeConfig(final byte[] b) {
        DataInputStream dis = null;
        final ByteArrayInputStream bais = new ByteArrayInputStream(b);
        dis = new DataInputStream(bais);
        final LmAppConfigIntf appConfig = readConfig(dis);
        final ConnUtility util = new ConnUtility();
        util.closeInputStream(dis);
        util.closeInputStream(bais);
        return appConfig;
    }
    
    /**
     * Fields are read strictly in the order they were written: a sorted flag, twelve UTF strings,
     * the license-type summary, one country, a counted license-type array and two currencies.
     * Moving any line here shifts every later field.
     */
    private static LmAppConfigIntf readConfig(final DataInputStream dis) {
        LicenseAppConfig appConfig = null;
        try {
            appConfig = new LicenseAppConfig();
            appConfig.setIsLicSorted(dis.readBoolean());
            appConfig.setSMSC(dis.readUTF());
            appConfig.setFileVer(dis.readUTF());
            appConfig.setContentVer(dis.readUTF());
            appConfig.setExpiryDate(dis.readUTF());
            appConfig.setRID(dis.readUTF());
            appConfig.setUpdateUrl(dis.readUTF());
            appConfig.setAgreementUrl(dis.readUTF());
            appConfig.setCcmSupported(dis.readUTF());
            appConfig.setCcmVisible(dis.readUTF());
            appConfig.setCcmSelected(dis.readUTF());
            appConfig.setServerUrl(dis.readUTF());
            appConfig.setPgwUrl(dis.readUTF());
            appConfig.setLicenseTypeBasicInfo(LicenseTypeBasicInfo.fromDataStream(dis));
            // The flag decides whether the single country record that follows is stored as the
            // default country or as the regular country; one record is read either way.
            final boolean defaultCntryFlag = dis.readBoolean();
            if (defaultCntryFlag) {
                appConfig.setDefaultCountry(Country.fromDataStream(dis));
            }
            else {
                appConfig.setCountry(Country.fromDataStream(dis));
            }
            // The int count sizes the array and each element is then read in turn, so the count
            // must match the number of records written.
            final LicenseType[] licenseTypes = new LicenseType[dis.readInt()];
            for (int i = 0; i < licenseTypes.length; ++i) {
                licenseTypes[i] = LicenseType.fromDataStream(dis);
            }
            appConfig.setLicenseTypes(licenseTypes);
            appConfig.setCurrency(Currency.fromDataStream(dis));
            appConfig.setEuroCurrency(Currency.fromDataStream(dis));
        }
        catch (IOException e) {
            appConfig = null;
        }
        return appConfig;
    }
    
    protected final OperatorInfo decodePriceInfo(final byte[] b) {
        OperatorInfo info = null;
        if (b != null) {
            DataInputStream dis = null;
            final ByteArrayInputStream bais = new ByteArrayInputStream(b);
            dis = new DataInputStream(bais);
            info = readPriceInfo(dis);
            final ConnUtility util = new ConnUtility();
            util.closeInputStream(dis);
            util.closeInputStream(bais);
        }
        return info;
    }
    
    /**
     * Layout: int mcc, UTF SMS address, int mnc, a counted list of price categories, then a
     * boolean and two UTF strings, passed to OperatorInfo in the order they are read.
     */
    private static OperatorInfo readPriceInfo(final DataInputStream dis) {
        OperatorInfo info = null;
        try {
            final int mcc = dis.readInt();
            final String smsAddr = dis.readUTF();
            final int mnc = dis.readInt();
            final PriceCategory[] pricCats = new PriceCategory[dis.readInt()];
            for (int i = 0; i < pricCats.length; ++i) {
                pricCats[i] = PriceCategory.fromDataStream(dis);
            }
            final boolean oxi = dis.readBoolean();
            final String oxiNum = dis.readUTF();
            final String oxiKeyword = dis.readUTF();
            info = new OperatorInfo(mcc, smsAddr, mnc, pricCats, oxi, oxiNum, oxiKeyword);
        }
        catch (IOException e) {
            info = null;
        }
        return info;
    }
}
