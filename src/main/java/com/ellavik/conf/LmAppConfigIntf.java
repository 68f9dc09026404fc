/*
 * Declares the application configuration contract: accessors for identifiers, versions, country
 * and currency settings, URLs and license types, plus serialization to bytes or a data stream. It
 * composes the Country, Currency, LicenseType and LicenseTypeBasicInfo classes of this package,
 * each of which writes its own fields to a stream in a fixed order.
 */
package com.ellavik.conf;

import com.ellavik.PurchaseItem;

import java.io.DataOutputStream;
import java.io.IOException;

public interface LmAppConfigIntf
{

	public abstract String getRID();

	public abstract void setRID(String rid);

	public abstract String getContentVer();

	public abstract void setContentVer(String contentVer);

	public abstract String getSMSC();

	public abstract Country getCountry();

	public abstract void setCountry(Country country);

	public abstract Country getTempCntry();

	public abstract void setDefaultCountry(Country country);

	public abstract Currency getCurrency();

	public abstract void setCurrency(Currency currency);

	public abstract Currency getEuroCurrency();

	public abstract void setEuroCurrency(Currency euroCurrency);
	
	public abstract void setUSDCurrency(Currency usdCurrency);

	public abstract String getCurrName();

	public abstract String getFileVersion();

	public abstract void setFileVer(String fileVer);

	public abstract void setExpiryDate(String expDate);

	public abstract String getExpiryDate();

	public abstract String getUpdateUrl();

	public abstract void setUpdateUrl(String url);

	/**
	 * Returns PurchaseItem values; LicenseType implements PurchaseItem, so license types can be
	 * handed out through this view.
	 */
	public abstract PurchaseItem[] getPurchaseItems();

	public abstract void setLicenseTypes(LicenseType licTypes[]);

	public abstract LicenseType getLicenseType(int id);

	public abstract LicenseType[] getLicenseTypes();

	public abstract void setSMSC(String smsc);

	public abstract void setIsLicSorted(boolean isSorted);

	public abstract LicenseType getLicTypeById(int id);

	public abstract String getAgreementUrl();

	public abstract void setLicenseTypeBasicInfo(LicenseTypeBasicInfo ltbi);

	public abstract LicenseTypeBasicInfo getLicenseTypeBasicInfo();

	public abstract String getServerUrl();
	public abstract String getPGWUrl();

	public abstract boolean isCCMSupported();

	public abstract boolean isCCMSelected();
	
	public abstract boolean isCCMVisible();

	/**
	 * Serialization counterpart of the static fromDataStream readers in the conf classes; the
	 * field order written must match the order the reader expects.
	 */
	public abstract byte[] toByteArray() throws IOException;

	public abstract void toDataStream(DataOutputStream dataoutputstream) throws IOException;
}
