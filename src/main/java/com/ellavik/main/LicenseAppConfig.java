package com.ellavik.main;

import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.drm.LmROIntf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The Class LicenseAppConfig holds the license configuration of the
 * application: countries, currencies, license types and service URLs.
 */
final class LicenseAppConfig implements LmAppConfigIntf {
  private Country country;
  private Country defaultCountry;
  private Country tempCountry;
  /**
   * Set to true only during serialization, when no country was chosen. It then stays true.
   */
  private boolean countryIsDefault = false;
  private Currency currency;
  private Currency euroCurrency;
  private Currency usdCurrency;
  private Currency tempCurrency;
  private LicenseTypeBasicInfo basicInfo;
  private String fileVersion;
  private String contentVer;
  private String expiryDate;
  private LicenseType[] licenseTypes;
  private String ccmSelected;
  private String ccmVisible;
  private String ccmSupported;
  private String serverUrl;
  private String pgwUrl;
  private String updateUrl;
  private String rid;
  private String smsc;
  private String agreementUrl;
  /**
   * Once true, getLicenseTypes, getPurchaseItems and toDataStream skip sorting.
   * setIsLicSorted(true) also skips it, for example after reading already-sorted data.
   */
  private boolean isLicSorted = false;

  /**
   * Gets the content version.
   *
   * @return the content version
   */
  public final String getContentVer() {
    return contentVer;
  }

  /**
   * Sets the license type basic info.
   *
   * @param licTypeInfo
   *            The license type basic info.
   */
  public final void setLicenseTypeBasicInfo(LicenseTypeBasicInfo
                                          licTypeInfo) {
    this.basicInfo = licTypeInfo;
  }

  /**
   * Gets the currency.
   *
   * @return The currency.
   */
  public final Currency getCurrency() {
    return currency;
  }

  /**
   * Gets the expiry date.
   *
   * @return The license expiry date.
   */
  public final String getExpiryDate() {
    return expiryDate;
  }

  /**
   * Gets the file version.
   *
   * @return The file version.
   */
  public final String getFileVersion() {
    return fileVersion;
  }

  /**
   * Checks if is CCM selected.
   *
   * @return True if CCM is selected,otherwise false.
   */
  public final boolean isCCMSelected() {
    return parseFlag(ccmSelected);
  }

  /**
   * Checks if is CCM supported.
   *
   * @return True if CCM is supported,otherwise false.
   */
  public final boolean isCCMSupported() {
    return parseFlag(ccmSupported);
  }

  /**
   * Checks if is CCM visible.
   *
   * @return True if CCM is visible,otherwise false.
   */
  public final boolean isCCMVisible() {
    return parseFlag(ccmVisible);
  }

  /**
   * Sets the license types.
   *
   * @param licTypes
   *            The license types.
   */
  public final void setLicenseTypes(LicenseType[] licTypes) {
    this.licenseTypes = licTypes;
  }

  /**
   * Gets the license types.
   *
   * @return The license types.
   */
  public final LicenseType[] getLicenseTypes() {
    // Sorting is lazy and reorders the array passed to setLicenseTypes in place.
    if (!isLicSorted) {
      sortLicenseTypes();
    }
    return this.licenseTypes;
  }

  /**
   * Orders by ascending display order, setting each moved entry's item id to its new index. An
   * empty array is left untouched.
   */
  private void sortLicenseTypes() {
    LicenseType temp = null;
    for (int i = 0; i < licenseTypes.length - 1; i++) {
      licenseTypes[i].setItemId(i);
      for (int j = i + 1; j < licenseTypes.length; j++) {
        if (licenseTypes[i].getDispOrder() > licenseTypes[j].getDispOrder()) {
          temp = licenseTypes[i];
          licenseTypes[i] = licenseTypes[j];
          licenseTypes[i].setItemId(i);
          licenseTypes[j] = temp;
          licenseTypes[j].setItemId(j);
        }
      }
    }
    isLicSorted = true;
  }

  /**
   * Gets the purchase items.
   *
   * @return The purchase items.
   */
  public final PurchaseItem[] getPurchaseItems() {
    if (!isLicSorted) {
      sortLicenseTypes();
    }
    Vector tempVector = new Vector();
    DeviceCapabilityIntf dm = DeviceAdapterFactory.
        getDeviceCapabilityDetector();
    String tmp = dm.getDeviceInfo();

    // Empty or null device info limits the offer to type 2.
    if ((tmp != null) && !(tmp.equals(""))) { // device info available

      for (int i = 0; i < licenseTypes.length; i++) {
        LmROIntf licenseInfo = LmController.getDRMVerifier().getLicenseInfo();
        // Type 4 is offered only with no DRM license, and then either as a server type when AOTA
        // is not 1, or as a local type when trial status is 15.
        if (licenseTypes[i].getId() == 4) {
          if (licenseInfo == null && licenseTypes[i].isServerBased() &&
              basicInfo.getAOTA() != 1) {

            tempVector.addElement(licenseTypes[i]);
          }

          else if (licenseInfo == null && !licenseTypes[i].isServerBased() &&
                   LMTrialUtil.checkTrialStatus() == 15) {
            tempVector.addElement(licenseTypes[i]);
          }
        } else if (licenseTypes[i].getId() == 100) {
          tempVector.addElement(licenseTypes[i]);
        } else {
          if (licenseTypes[i].getId() != 3) {
            if (!licenseTypes[i].getLowestPrice().equals("0")) {
              tempVector.addElement(licenseTypes[i]);
            }
          }
        }
      }
    } else { // no device info: only license type 2
      for (int i = 0; i < licenseTypes.length; i++) {
        if (licenseTypes[i].getId() == 2) {
          if (!licenseTypes[i].getLowestPrice().equals("0")) {
            tempVector.addElement(licenseTypes[i]);
          }
        }
      }
    }
    PurchaseItem[] pItems = new PurchaseItem[tempVector.size()];
    tempVector.copyInto(pItems);
    return pItems;
  }

  /**
   * Gets the license type object by license ID.
   *
   * @param ltypeId
   *            The license type ID.
   *
   * @return the license type object
   */
  public final LicenseType getLicTypeById(int ltypeId) {
    // Returns the first matching type, or null if none matches.
    LicenseType ltype = null;
    for (int i = 0; i < licenseTypes.length; i++) {
      ltype = licenseTypes[i];
      if (ltype.getId() == ltypeId) {
        break;
      }
      ltype = null;
    }
    return ltype;
  }

  /**
   * Sets the cntry.
   *
   * @param cntry
   *            The country.
   */
  public final void setCountry(Country cntry) {
    this.country = cntry;
  }

  /**
   * Sets the currency.
   *
   * @param currency
   *            The new currency.
   */
  public final void setCurrency(Currency currency) {
    this.currency = currency;
  }

  /**
   * Gets the license type basic info.
   *
   * @return The license type basic info.
   */
  public final LicenseTypeBasicInfo getLicenseTypeBasicInfo() {
    return this.basicInfo;
  }

  /**
   * Converts the complete object to byte array.
   *
   * @return theobject as byte array.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public final byte[] toByteArray() throws IOException {
    ByteArrayOutputStream bpos = new ByteArrayOutputStream();
    DataOutputStream dpos = new DataOutputStream(bpos);
    toDataStream(dpos);
    byte[] data = bpos.toByteArray();
    ConnUtility util = new ConnUtility();
    util.closeOutputStream(dpos);
    util.closeOutputStream(bpos);
    return data;
  }

  /**
   * Write object to DataOutputStream.
   *
   * @param dout
   *            The DataOutputStream to write the Object.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public final void toDataStream(DataOutputStream dout) throws IOException {
    // Field order here is the wire format, so any reader must consume the fields in exactly this
    // sequence. writeUTF throws on null strings.
    if (!isLicSorted) {
      sortLicenseTypes();
    }
    dout.writeBoolean(isLicSorted);
    dout.writeUTF(this.smsc);
    dout.writeUTF(this.fileVersion);
    dout.writeUTF(contentVer);
    dout.writeUTF(expiryDate);
    dout.writeUTF(this.rid);
    dout.writeUTF(this.updateUrl);
    dout.writeUTF(this.agreementUrl);
    dout.writeUTF(this.ccmSupported);
    dout.writeUTF(this.ccmVisible);
    dout.writeUTF(this.ccmSelected);
    dout.writeUTF(this.serverUrl);
    dout.writeUTF(pgwUrl);
    // write license type basic info
    this.basicInfo.toDataStream(dout);
    // write country data
    if (country == null) {
      countryIsDefault = true;
      dout.writeBoolean(countryIsDefault);
      defaultCountry.toDataStream(dout);
    } else {
      dout.writeBoolean(countryIsDefault);
      country.toDataStream(dout);
    }
    // write license type data
    int size = licenseTypes.length;
    // Count prefix so the reader knows how many license types follow.
    dout.writeInt(size);
    for (int i = 0; i < size; i++) {
      licenseTypes[i].toDataStream(dout);
    }
    // write currency data
    this.currency.toDataStream(dout);
    this.euroCurrency.toDataStream(dout);
  }

  public final void setCcmVisible(String ccmVisible) {
    this.ccmVisible = ccmVisible;
  }

  public final void setCcmSelected(String ccmSelected) {
    this.ccmSelected = ccmSelected;
  }

  public final void setCcmSupported(String ccmSupported) {
    this.ccmSupported = ccmSupported;
  }

  /**
   * Parses a string flag.
   *
   * @param str
   *            the flag value.
   *
   * @return true if the string is "1", otherwise false
   */
  public static boolean parseFlag(String str) {
    // Only the exact string "1" is true. null and other values are false.
    return ("1".equals(str)) ? true : false;
  }

  /**
   * Sets the content version.
   *
   * @param contentVer
   *            The contentVer to set.
   */
  public final void setContentVer(String contentVer) {
    this.contentVer = contentVer;
  }

  /**
   * Sets the expiry date.
   *
   * @param expiryDate
   *            The expiryDate to set.
   */
  public final void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  /**
   * Sets the file version.
   *
   * @param fileVer
   *            The fileVer to set.
   */
  public final void setFileVer(String fileVer) {
    this.fileVersion = fileVer;
  }

  /**
   * Sets the server URL.
   *
   * @param serverUrl
   *            The new server URL.
   */
  final void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  /**
   * Sets the payment gateway URL.
   *
   * @param url
   *            The new payment gateway URL.
   */
  final void setPgwUrl(String url) {
    this.pgwUrl = url;
  }

  /**
   * Gets the server URL.
   *
   * @return the server URL
   */
  public final String getServerUrl() {
    return this.serverUrl;
  }

  /**
   * Gets the pGW URL.
   *
   * @return the pGW URL
   */
  public final String getPGWUrl() {
    return this.pgwUrl;
  }

  /**
   * Get the license type at given index.
   *
   * @param index index of the license type
   *
   * @return The instance of LicenseType class.
   */
  public final LicenseType getLicenseType(int index) {
    // A negative index is not guarded and throws.
    if (licenseTypes != null && licenseTypes.length > 0 &&
        index < licenseTypes.length) {
      return licenseTypes[index];
    }
    return null;
  }

  /**
   * Sets the rID.
   *
   * @param rid The new rID.
   */
  public final void setRID(String rid) {
    this.rid = rid;
  }

  /**
   * Gets the rID.
   *
   * @return The RID.
   */
  public final String getRID() {
    return this.rid;
  }

  /** Returns euro currency
   * @return  the euro currency
   */
  public final Currency getEuroCurrency() {
    return this.euroCurrency;
  }

  /** sets euro currency
   * @param eUroCurrency  the euro currency
   */
  public final void setEuroCurrency(Currency eUroCurrency) {
    euroCurrency = eUroCurrency;
  }

  /**
   * Sets the deafult country.
   *
   * @param country The new deafult country.
   */
  public final void setDefaultCountry(Country country) {
    this.defaultCountry = country;
  }

  /**
   * Gets the country.
   *
   * @return The Country object
   */
  public final Country getCountry() {
    // Falls back to the default country until one is set or applied.
    if (this.country == null) {
      return this.defaultCountry;
    } else {
      return this.country;
    }
  }

  /**
   * Gets the currency name.
   *
   * @return The currency name
   */
  public final String getCurrName() {
    return getCountry().getCountryCurrency();
  }

  /**
   * Sets the smsc.
   *
   * @param smsc The smsc.
   */
  public final void setSMSC(String smsc) {
    this.smsc = smsc;
  }

  /**
   * Returns the smsc.
   *
   * @return The smsc.
   */
  public final String getSMSC() {
    return this.smsc;
  }

  /**
   * Sets the update URL.
   *
   * @param updateUrl The update URL.
   */
  public final void setUpdateUrl(String updateUrl) {
    this.updateUrl = updateUrl;
  }

  /**
   * Gets the update URL.
   *
   * @return The update URL.
   */
  public final String getUpdateUrl() {
    return this.updateUrl;
  }

  /**
   * Sets the agreement URL.
   *
   * @param agreementUrl The agreement URL.
   */
  final void setAgreementUrl(String agreementUrl) {
    this.agreementUrl = agreementUrl;
  }

  /**
   * Gets the agreement URL.
   *
   * @return the agreement URL
   */
  public final String getAgreementUrl() {
    return this.agreementUrl;
  }

  /**
   * Sets the temporary country.
   *
   * @param tempCountry The new temporary country.
   */
  final void setTempCountry(Country tempCountry) {
    this.tempCountry = tempCountry;
  }

  /**
   * Gets the temporary country.
   *
   * @return The temp country.
   */
  public final Country getTempCntry() {
    return this.tempCountry;
  }

  /**
   * Apply temporary country.
   */
  final void applyTempCountry() {
    this.country = tempCountry;
  }

  /**
   * Sets the temporary currency.
   *
   * @param tempCurrency The new temporary currency.
   */
  final void setTempCurrency(Currency tempCurrency) {
    this.tempCurrency = tempCurrency;
  }

  /**
   * Apply temporary currency.
   */
  final void applyTempCurrency() {
    this.currency = tempCurrency;
  }

  /**
   * Apply euro currency.
   */
  final void applyEuroCurrency() {
    currency = euroCurrency;
  }

  /**
   * Sets the USD currency.
   *
   * @param usdCurrency The new USD currency.
   */
  public final void setUSDCurrency(Currency usdCurrency) {
    this.usdCurrency = usdCurrency;
  }

  /**
   * Apply USD currency.
   */
  final void applyUsdCurrency() {
    currency = usdCurrency;
  }

  /**
   * Sets whether the license types are already sorted.
   *
   * @param b true if the license types are sorted
   */
  public final void setIsLicSorted(boolean b) {
    isLicSorted = b;
  }

}
