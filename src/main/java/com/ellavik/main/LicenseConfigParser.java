/*
 * Parses the license configuration XML, pulled event by event from the parser, into a
 * LicenseAppConfig that getConfig returns. parseConfig dispatches each top-level start event by
 * tag name; nested sections go to parseLicenseType, applyCountry and applyCurrency, which share
 * state through the fields. Tag order matters: file_ver creates the config, the chosen country
 * decides which fixed prices are kept, and fixed prices must be known before license types refer
 * to them by id. A wrong file or content version leaves the result null.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.FixedPrice;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.PayMode;
import com.ellavik.kxml.Attribute;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

final class LicenseConfigParser extends XmlBaseParser
{
    /**
     * Null until file_ver is read, and reset to null when either version check fails; every other
     * branch writes into it, so file_ver must come first.
     */
    private LicenseAppConfig config;
    /**
     * Value from the device detector's getSMSC; when it is null, countries are chosen by the
     * device's default country instead of by prefix match.
     */
    private String smsc;
    /**
     * Name of the tag being dispatched; parseLicenseType and the lic_types branch overwrite it
     * while they walk children.
     */
    private String currentTag;
    private String euroCode;
    private String usdCode;
    /**
     * Maps ISO country codes to currency codes; a country found here can become the temporary
     * country instead of the final one, see applyCountry.
     */
    private Hashtable countryCurrencies;
    /**
     * Completion flags for curr_conv: config currency, EUR and USD, each set once found; they
     * persist across applyCurrency calls.
     */
    private boolean currencySet;
    private boolean euroSet;
    private boolean usdSet;
    /**
     * True until the first temporary country is stored, so at most one entry becomes the temporary
     * country.
     */
    private boolean defaultCountryPending;
    /**
     * Fixed prices in the chosen country's currency, keyed by fp id; filled by fixed_price and
     * read by the fprid child of a paym.
     */
    private FixedPrice fixedPrices;
    
    public LicenseConfigParser(final XmlParser parser) {
        super(parser);
        this.euroCode = "EUR";
        this.usdCode = "USD";
        this.countryCurrencies = new Hashtable(6);
        this.currencySet = false;
        this.euroSet = false;
        this.usdSet = false;
        this.defaultCountryPending = true;
        this.smsc = DeviceAdapterFactory.getDeviceCapabilityDetector().getSMSC();
        this.countryCurrencies.put("US", "USD");
        this.countryCurrencies.put("CA", "USD");
        this.countryCurrencies.put("RU", "EUR");
        this.countryCurrencies.put("KZ", "EUR");
    }
    
    public final void parseConfig() throws IOException {
        // A fresh FixedPrice on each call, so prices from a previous parseConfig call are not
        // carried into this call's license types.
        this.fixedPrices = new FixedPrice();
        final String fileVerTag = "file_ver";
        final String contentVer = "cont_ver";
        final String expDateTag = "exp_date";
        final String ridTag = "rid";
        final String aidTag = "aid";
        final String didTag = "did";
        final String updateUrl = "upd_url";
        final String agreementUrlTag = "tc_url";
        final String ccmSupportTag = "cc_memory";
        final String ccmVisTag = "ccm_visibility";
        final String ccmPreTag = "ccm_preselect";
        final String cctPwgUrlTag = "cc_pgurl";
        final String CctLmsUrlTag = "cc_lmurl";
        final String countryDetailsTag = "countrydetails";
        final String countryTag = "c";
        final String fixedPriceTag = "fixed_price";
        final String fixedPriceSubTag = "fp";
        final String licenseTypesTag = "lic_types";
        final String lcTag = "lc";
        final String aotaTag = "aota";
        final String attemptsTag = "attempts";
        final String currConvTag = "curr_conv";
        final String currInfoTag = "ci";
        final String ltTag = "lt";
        ParseEvent currEvent;
        // Only type 64 events are dispatched by name; any other event is consumed unchanged. The
        // loop ends at a type 8 event, or at the break after a version mismatch.
        while ((currEvent = this.parser.peek()).getType() != 8) {
            final int type = currEvent.getType();
            if (type != 64) {
                this.parser.read();
            }
            else {
                // currentTag is kept in a field because the nested loops below reuse it for their
                // own children.
                this.currentTag = currEvent.getName();
                if (fileVerTag.equals(this.currentTag)) {
                    final String fileVer = this.readText();
                    // Only version 2 is accepted; anything else nulls the config and stops
                    // parsing, so getConfig returns null.
                    if ("2".equals(fileVer)) {
                        (this.config = new LicenseAppConfig()).setSMSC(this.smsc);
                        this.config.setFileVer(fileVer);
                    }
                    else {
                        this.config = null;
                        break;
                    }
                }
                else if (contentVer.equals(this.currentTag)) {
                    final String contVer = this.readText();
                    // The content version follows the same rule and must equal 01.00.00 exactly.
                    if ("01.00.00".equals(contVer)) {
                        this.config.setContentVer(contVer);
                    }
                    else {
                        this.config = null;
                        break;
                    }
                }
                else if (expDateTag.equals(this.currentTag)) {
                    this.config.setExpiryDate(this.readText());
                }
                else if (ridTag.equals(this.currentTag)) {
                    String rid = this.readText();
                    // A missing or empty rid falls back to 001.
                    if (rid == null || rid.length() == 0) {
                        rid = "001";
                    }
                    this.config.setRID(rid);
                }
                else if (aidTag.equals(this.currentTag)) {
                    // aid and did are consumed and discarded so the parser moves past them.
                    this.readText();
                }
                else if (didTag.equals(this.currentTag)) {
                    this.readText();
                }
                else if (updateUrl.equals(this.currentTag)) {
                    this.config.setUpdateUrl(this.readText());
                }
                else if (agreementUrlTag.equals(this.currentTag)) {
                    this.config.setAgreementUrl(this.readText());
                }
                else if (ccmSupportTag.equals(this.currentTag)) {
                    this.config.setCcmSupported(this.readText());
                }
                else if (ccmVisTag.equals(this.currentTag)) {
                    this.config.setCcmVisible(this.readText());
                }
                else if (ccmPreTag.equals(this.currentTag)) {
                    this.config.setCcmSelected(this.readText());
                }
                else if (cctPwgUrlTag.equals(this.currentTag)) {
                    this.config.setPgwUrl(this.readText());
                }
                else if (CctLmsUrlTag.equals(this.currentTag)) {
                    this.config.setServerUrl(this.readText());
                }
                else if (countryDetailsTag.equals(this.currentTag)) {
                    // Consumes the countrydetails start event so the scan begins with its
                    // children.
                    currEvent = this.parser.read();
                    String countryMcc = null;
                    String countryName = null;
                    String isoCode = null;
                    String callCode = null;
                    String sLeft = null;
                    String sSpace = null;
                    final DeviceCapabilityIntf detector = DeviceAdapterFactory.getDeviceCapabilityDetector();
                    final String IMSI = detector.getIMSI();
                    // Device MCC: the first three characters of a non-blank IMSI, e.g.
                    // 123456789012345 gives 123, otherwise whatever getMCC returns; it is handed
                    // to applyCountry as curISOCCode.
                    final String mcc = (IMSI != null && IMSI.trim().length() != 0) ? IMSI.substring(0, 3) : detector.getMCC();
                    String defCountry = null;
                    // The default country is fetched, and used, only when there is no SMSC.
                    if (this.smsc == null) {
                        defCountry = detector.getDefaultCountry();
                    }
                    final String tx = countryDetailsTag;
                    boolean scanning = true;
                    // Keeps reading until applyCountry reports a match by returning false; events
                    // that are not c start events are read and ignored.
                    while (scanning) {
                        currEvent = this.parser.read();
                        if (scanning && countryTag.equals(currEvent.getName()) && currEvent.getType() == 64) {
                            while (!countryTag.equals(currEvent.getName()) || currEvent.getType() != 16) {
                                // Peeks the next name so readText can consume a known child; any
                                // other event is read and dropped, and the inner loop stops at the
                                // type 16 event named c.
                                final String txt = this.parser.peek().getName();
                                if ("c1".equals(txt)) {
                                    countryMcc = this.readText();
                                }
                                else if ("c2".equals(txt)) {
                                    countryName = this.readText();
                                }
                                else if ("c3".equals(txt)) {
                                    isoCode = this.readText();
                                }
                                else if ("c4".equals(txt)) {
                                    callCode = this.readText();
                                }
                                else if ("c6".equals(txt)) {
                                    sSpace = this.readText();
                                }
                                else if ("c5".equals(txt)) {
                                    sLeft = this.readText();
                                }
                                else {
                                    currEvent = this.parser.read();
                                }
                            }
                            // With an SMSC, only entries whose c1 matches an SMSC prefix reach
                            // applyCountry; without one, every entry does once a default country
                            // is known; otherwise scanning stays true and the next entry is read.
                            scanning = ((this.smsc == null || countryMcc == null || !this.matchesSmscPrefix(countryMcc)) ? ((this.smsc == null && defCountry != null) ? this.applyCountry(countryMcc, countryName, isoCode, callCode, sLeft, sSpace, mcc, defCountry) : scanning) : this.applyCountry(countryMcc, countryName, isoCode, callCode, sLeft, sSpace, mcc, defCountry));
                        }
                    }
                    // skip the remaining entries up to the end of the country list
                    while (!tx.equals(currEvent.getName()) || currEvent.getType() != 16) {
                        currEvent = this.parser.read();
                    }
                }
                else if (fixedPriceTag.equals(this.currentTag)) {
                    // Consumes the fixed_price start event; a type 16 fixed_price right after it
                    // means the section is empty.
                    this.parser.read();
                    String s = null;
                    String value = null;
                    final String tx2 = fixedPriceSubTag;
                    currEvent = this.parser.peek();
                    if ("fixed_price".equals(currEvent.getName()) && currEvent.getType() == 16) {
                        this.parser.read();
                    }
                    else {
                        fixedPriceLoop: while (true) {
                            currEvent = this.parser.peek();
                            // The closing fixed_price is left unread here; the main loop consumes
                            // it as a non-64 event.
                            if (currEvent.getType() == 16 && currEvent.getName().equals(fixedPriceTag)) {
                                break;
                            }
                            if (currEvent.getType() != 64 || !tx2.equals(currEvent.getName())) {
                                this.parser.read();
                            }
                            else {
                                // The first attribute of each fp holds the id that fprid later
                                // refers to.
                                final Attribute attr = currEvent.getAttribute(0);
                                value = attr.getValue();
                                s = tx2;
                                while (true) {
                                    currEvent = this.parser.peek();
                                    if (currEvent.getType() == 16 && currEvent.getName().equals(s)) {
                                        // Continues without consuming the closing fp; the outer
                                        // loop reads it because its type is not 64.
                                        continue fixedPriceLoop;
                                    }
                                    if ("fc".equals(currEvent.getName()) && currEvent.getType() == 64) {
                                        final Attribute attr2 = (currEvent = this.parser.read()).getAttribute(0);
                                        // Only the fc whose first attribute equals the chosen
                                        // country's currency is kept, so a country must already be
                                        // set by countrydetails; the event read next supplies the
                                        // price text.
                                        if (attr2.getValue().equals(this.config.getCountry().getCountryCurrency())) {
                                            currEvent = this.parser.read();
                                            this.fixedPrices.setFCurrency(value, currEvent.getText());
                                        }
                                        else {
                                            this.parser.read();
                                        }
                                    }
                                    else {
                                        this.parser.read();
                                    }
                                }
                            }
                        }
                    }
                }
                else if (licenseTypesTag.equals(this.currentTag)) {
                    this.parser.read();
                    this.parser.skip();
                    final LicenseTypeBasicInfo licTypesInfo = new LicenseTypeBasicInfo();
                    final Vector licenseTypeList = new Vector();
                    int i = 0;
                    // Runs until the type 16 lic_types event; lc, aota, attempts and lt children
                    // are recognized, and anything else is skipped.
                    while ((currEvent = this.parser.peek()).getType() != 16 || !licenseTypesTag.equals(currEvent.getName())) {
                        this.currentTag = currEvent.getName();
                        if (lcTag.equals(this.currentTag)) {
                            // lc is parsed but not stored; a non-numeric value still throws
                            // NumberFormatException.
                            Integer.parseInt(this.readText());
                        }
                        else if (aotaTag.equals(this.currentTag)) {
                            final int aota = Integer.parseInt(this.readText());
                            licTypesInfo.setAOTA(aota);
                        }
                        else if (attemptsTag.equals(this.currentTag)) {
                            licTypesInfo.setAttempts(Integer.parseInt(this.readText()));
                        }
                        else if (ltTag.equals(this.currentTag)) {
                            final LicenseType licenseType = this.parseLicenseType();
                            // Item ids are assigned 0, 1, 2 and so on, in document order of the lt
                            // entries.
                            licenseType.setItemId(i++);
                            licenseTypeList.addElement(licenseType);
                        }
                        else {
                            this.parser.read();
                        }
                    }
                    // The closing lic_types event is left for the main loop, which consumes it as
                    // a non-64 event.
                    this.config.setLicenseTypeBasicInfo(licTypesInfo);
                    final LicenseType[] licenseTypes = new LicenseType[licenseTypeList.size()];
                    licenseTypeList.copyInto(licenseTypes);
                    this.config.setLicenseTypes(licenseTypes);
                }
                else if (currConvTag.equals(this.currentTag)) {
                    currEvent = this.parser.read();
                    String currIsoCode = null;
                    String currSymbol = null;
                    String decDigits = null;
                    String convRate = null;
                    // The config's currency name is compared with each entry's ci1 to find the
                    // main currency.
                    final String currAppCode = this.config.getCurrName();
                    boolean tempCurrencySet = true;
                    String tempCountryCurrency = null;
                    // A temporary country adds its currency as a fourth required entry;
                    // tempCurrencySet false means it is still pending.
                    if (this.config.getTempCntry() != null) {
                        tempCurrencySet = false;
                        tempCountryCurrency = this.config.getTempCntry().getCountryCurrency();
                    }
                    boolean flg = false;
                    // Stops at the closing curr_conv or as soon as applyCurrency reports all
                    // required currencies found; after an early stop, the main loop's default
                    // branch consumes the remaining entries.
                    while ((!"curr_conv".equals(currEvent.getName()) || currEvent.getType() != 16) && !flg) {
                        currEvent = this.parser.read();
                        if ("ci".equals(currEvent.getName()) && currEvent.getType() == 64) {
                            while (!currInfoTag.equals(currEvent.getName()) || currEvent.getType() != 16) {
                                final String txt = this.parser.peek().getName();
                                if ("ci1".equals(txt)) {
                                    currIsoCode = this.readText();
                                }
                                else if ("ci2".equals(txt)) {
                                    currSymbol = this.readText();
                                }
                                else if ("ci3".equals(txt)) {
                                    decDigits = this.readText();
                                }
                                else if ("ci4".equals(txt)) {
                                    convRate = this.readText();
                                }
                                else {
                                    currEvent = this.parser.read();
                                }
                            }
                            // Only the config currency, EUR, USD and the temporary country's
                            // currency, when one exists, are applied; other ci entries are
                            // ignored.
                            if (currAppCode.equals(currIsoCode)) {
                                flg = this.applyCurrency(currIsoCode, currSymbol, decDigits, convRate, currAppCode, tempCountryCurrency, tempCurrencySet);
                            }
                            else if (this.euroCode.equals(currIsoCode)) {
                                flg = this.applyCurrency(currIsoCode, currSymbol, decDigits, convRate, currAppCode, tempCountryCurrency, tempCurrencySet);
                            }
                            else if (this.usdCode.equals(currIsoCode)) {
                                flg = this.applyCurrency(currIsoCode, currSymbol, decDigits, convRate, currAppCode, tempCountryCurrency, tempCurrencySet);
                            }
                            else if (!tempCurrencySet && tempCountryCurrency.equals(currIsoCode)) {
                                flg = this.applyCurrency(currIsoCode, currSymbol, decDigits, convRate, currAppCode, tempCountryCurrency, tempCurrencySet);
                            }
                        }
                    }
                }
                else {
                    this.parser.read();
                }
            }
        }
    }
    
    /**
     * Builds one LicenseType from an lt element: its id and isSubs attributes, then its children
     * up to the type 16 lt event. That event is consumed at the end, so the caller continues at
     * the next sibling.
     */
    private LicenseType parseLicenseType() throws IOException {
        final String licContId = "cid";
        final String licPeriodTypeTag = "ptype";
        final String displayOrderTag = "dord";
        final String isSelect = "prs";
        final String paymentsCountTag = "payc";
        final String amountTag = "paym";
        final String payModeDisplayOrderTag = "dio";
        final String payModeSelectTag = "pres";
        final String amountCategoryTag = "pric";
        final String basePriceTag = "bpri";
        final String fixedPrice = "fprid";
        final String isContentServerBased = "sb";
        final String autoClientInstall = "acli";
        final String licDuration = "len";
        final String unsubscriptionUrlTag = "unsurl";
        this.parser.skip();
        final Hashtable ltAtrs = this.readAttributes();
        final LicenseType lt = new LicenseType();
        // id is required; a missing or non-numeric value throws NumberFormatException out of the
        // parse.
        lt.setLicenseId(Integer.parseInt((String) ltAtrs.get("id")));
        final Vector payModeList = new Vector();
        boolean bool = false;
        try {
            // isSubs is true only for the exact value 1; absent, blank or other values, and any
            // exception while checking, leave it false.
            final Object obj = ltAtrs.get("isSubs");
            if (obj != null && ((String) obj).trim().length() > 0) {
                bool = (obj.equals("1"));
            }
        }
        catch (Exception ex) {}
        lt.setIsSubscrb(bool);
        ParseEvent currEvent;
        // Each child is dispatched by its peeked name; readText consumes a recognized child, and
        // unknown events are read and dropped.
        while ((currEvent = this.parser.peek()).getType() != 16 || !"lt".equals(currEvent.getName())) {
            this.currentTag = currEvent.getName();
            if (displayOrderTag.equals(this.currentTag)) {
                final int dispOrder = Integer.parseInt(this.readText());
                lt.setDispOrder(dispOrder);
            }
            else if (isSelect.equals(this.currentTag)) {
                lt.setIsselect(LicenseAppConfig.parseFlag(this.readText()));
            }
            else if (isContentServerBased.equals(this.currentTag)) {
                lt.setServerBased(LicenseAppConfig.parseFlag(this.readText()));
            }
            else if (autoClientInstall.equals(this.currentTag)) {
                lt.setAutoClient(LicenseAppConfig.parseFlag(this.readText()));
            }
            else if (licDuration.equals(this.currentTag)) {
                lt.setLicLength(Integer.parseInt(this.readText()));
            }
            else if (licPeriodTypeTag.equals(this.currentTag)) {
                lt.setPeriodType(Integer.parseInt(this.readText()));
            }
            else if (licContId.equals(this.currentTag)) {
                lt.setContentId(Integer.parseInt(this.readText()));
            }
            else if (unsubscriptionUrlTag.equals(this.currentTag)) {
                lt.setUnsubsUrl(this.readText());
            }
            else if (paymentsCountTag.equals(this.currentTag)) {
                // payc is parsed only to consume it; its value is not stored.
                Integer.parseInt(this.readText());
            }
            else if (amountTag.equals(this.currentTag)) {
                PayMode payMode = null;
                ParseEvent payModeEvent;
                final Hashtable payModesAtrs = this.readAttributes();
                (payMode = new PayMode()).setId(Integer.parseInt((String) payModesAtrs.get("id")));
                while ((payModeEvent = this.parser.peek()).getType() != 16 || !amountTag.equals(payModeEvent.getName())) {
                    final String pmTag = payModeEvent.getName();
                    if (payModeDisplayOrderTag.equals(pmTag)) {
                        final int mDispOrder = Integer.parseInt(this.readText());
                        payMode.setDispOrder(mDispOrder);
                    }
                    else if (payModeSelectTag.equals(pmTag)) {
                        payMode.setIsSelected(LicenseAppConfig.parseFlag(this.readText()));
                    }
                    else if (amountCategoryTag.equals(pmTag)) {
                        payMode.setPriceCategory(Integer.parseInt(this.readText()));
                    }
                    else if (basePriceTag.equals(pmTag)) {
                        payMode.setBasePrice(this.readText());
                    }
                    else if (fixedPrice.equals(pmTag)) {
                        final String id = this.readText();
                        // Looks up the price collected from fixed_price; when the lookup returns
                        // null, the pay mode's fixed price is left unset.
                        final String currencyFPrice = this.fixedPrices.getCurrency(id);
                        if (currencyFPrice != null) {
                            payMode.setFixedPrice(currencyFPrice);
                        }
                    }
                    else {
                        this.parser.read();
                    }
                }
                // Consumes the closing paym so the outer loop does not stop on it.
                this.parser.read();
                payModeList.addElement(payMode);
            }
            else {
                this.parser.read();
            }
        }
        this.parser.read();
        final PayMode[] payModes = new PayMode[payModeList.size()];
        payModeList.copyInto(payModes);
        lt.setPayModes(payModes);
        return lt;
    }
    
    /**
     * Returns the new scanning flag: false once a country is chosen, true to keep reading. With a
     * matching SMSC prefix, a country listed in countryCurrencies becomes the temporary country
     * the first time only, and scanning goes on; otherwise the entry becomes the country. Without
     * an SMSC, the entry becomes the default country when the device MCC appears in its name or
     * its ISO code equals the default country.
     */
    private boolean applyCountry(final String mcc, final String countryName, final String isoCode, final String callCode, final String sLeft, final String sSpace, final String curISOCCode, final String defaultCountry) {
        boolean scanning = true;
        if (this.smsc != null && mcc != null && this.matchesSmscPrefix(mcc)) {
            if (curISOCCode == null) {
                // Example: with curISOCCode null and defaultCountryPending true, an entry with
                // isoCode US is stored as the temporary country, and the next prefix-matching
                // entry, say FR, becomes the country.
                if (this.countryCurrencies.containsKey(isoCode) && this.defaultCountryPending) {
                    this.config.setTempCountry(new Country(Integer.parseInt(mcc), curISOCCode, isoCode, callCode, sLeft, sSpace));
                    this.defaultCountryPending = false;
                }
                else {
                    scanning = false;
                    // An entry whose ISO code is not in the table, or any entry once the temporary
                    // country is taken, ends the scan as the country.
                    this.config.setCountry(new Country(Integer.parseInt(mcc), countryName, isoCode, callCode, sLeft, sSpace));
                }
            }
            else if (containsText(curISOCCode, countryName)) {
                scanning = false;
                this.config.setCountry(new Country(Integer.parseInt(mcc), curISOCCode, isoCode, callCode, sLeft, sSpace));
            }
            else if (this.countryCurrencies.containsKey(isoCode) && this.defaultCountryPending) {
                this.config.setTempCountry(new Country(Integer.parseInt(mcc), curISOCCode, isoCode, callCode, sLeft, sSpace));
                this.defaultCountryPending = false;
            }
            else {
                scanning = false;
                this.config.setCountry(new Country(Integer.parseInt(mcc), countryName, isoCode, callCode, sLeft, sSpace));
            }
        }
        else if (this.smsc == null && defaultCountry != null) {
            // Prefers an entry whose name contains the device MCC; otherwise the ISO code must
            // equal the default country, or scanning continues.
            if (curISOCCode != null && curISOCCode.trim().length() > 0 && containsText(curISOCCode, countryName)) {
                scanning = false;
                this.config.setDefaultCountry(new Country(Integer.parseInt(mcc), curISOCCode, isoCode, callCode, sLeft, sSpace));
            }
            else if (isoCode.equals(defaultCountry)) {
                scanning = false;
                this.config.setDefaultCountry(new Country(Integer.parseInt(mcc), countryName, isoCode, callCode, sLeft, sSpace));
            }
        }
        return scanning;
    }
    
    /**
     * Stores the entry in every slot it fills and returns true once all required currencies are
     * set. Example without a temporary country and config currency EUR: the EUR entry sets
     * currency and euro, the USD entry sets usd, and that second call returns true.
     */
    private boolean applyCurrency(final String currIsoCode, final String currSymbol, final String decDigits, final String convRate, final String currAppCode, final String tempCountryCurrency, boolean tempCurrencySet) {
        boolean flg = false;
        if (currAppCode.equals(currIsoCode)) {
            final Currency currency = new Currency(currIsoCode, currSymbol, Integer.parseInt(decDigits), convRate);
            this.config.setCurrency(currency);
            // The config currency also counts as euro or usd when its code is EUR or USD, so fewer
            // entries are needed.
            if (this.euroCode.equals(currIsoCode)) {
                this.config.setEuroCurrency(currency);
                this.euroSet = true;
            }
            if (this.usdCode.equals(currIsoCode)) {
                this.config.setUSDCurrency(currency);
                this.usdSet = true;
            }
            this.currencySet = true;
        }
        else if (this.euroCode.equals(currIsoCode)) {
            this.config.setEuroCurrency(new Currency(currIsoCode, currSymbol, Integer.parseInt(decDigits), convRate));
            this.euroSet = true;
        }
        else if (this.usdCode.equals(currIsoCode)) {
            this.config.setUSDCurrency(new Currency(currIsoCode, currSymbol, Integer.parseInt(decDigits), convRate));
            this.usdSet = true;
        }
        // Only reached with tempCurrencySet false when a temporary country exists, so
        // tempCountryCurrency is non-null.
        if (tempCurrencySet == false && tempCountryCurrency.equals(currIsoCode)) {
            final Currency currency = new Currency(currIsoCode, currSymbol, Integer.parseInt(decDigits), convRate);
            this.config.setTempCurrency(currency);
            // tempCurrencySet is a by-value copy, so setting it here affects only the completion
            // check of this call, not the caller's variable.
            tempCurrencySet = true;
        }
        // All four must hold; without a temporary country, tempCurrencySet starts true and drops
        // out of the check.
        if (this.currencySet && this.euroSet && tempCurrencySet == true && this.usdSet) {
            flg = true;
        }
        return flg;
    }
    
    // true when the code equals one of the first four leading prefixes of the SMSC number
    private boolean matchesSmscPrefix(final String mcc) {
        // Precondition: smsc has at least four characters. Example: smsc 12345 yields prefixes
        // 1234, 123, 12 and 1, so an mcc of 123 matches.
        if (mcc.equals(this.smsc.substring(0, 4))) {
            return true;
        }
        if (mcc.equals(this.smsc.substring(0, 3))) {
            return true;
        }
        if (mcc.equals(this.smsc.substring(0, 2))) {
            return true;
        }
        if (mcc.equals(this.smsc.substring(0, 1))) {
            return true;
        }
        return false;
    }
    
    /**
     * True when containedIn has searchFor anywhere inside it; called with the device MCC as
     * searchFor and the entry name as containedIn.
     */
    private static boolean containsText(final String searchFor, final String containedIn) {
        final int index = containedIn.indexOf(searchFor);
        return index >= 0;
    }
    
    /**
     * Null before parseConfig runs or after a rejected version.
     */
    public final LicenseAppConfig getConfig() {
        return this.config;
    }
    
    /**
     * Returns the table itself, so changes made by the caller affect later applyCountry decisions.
     */
    public final Hashtable getCountryCurrencies() {
        return this.countryCurrencies;
    }
}
