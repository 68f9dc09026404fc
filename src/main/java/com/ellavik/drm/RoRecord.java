/*
 * readRO decrypts a token and fills seventeen string fields in a fixed order, which writeRO
 * mirrors. Unless the record is temporary, readRO then writes the fields back and encrypts them
 * with the parsed creation date as seed, accepting the record only when that token equals the
 * signature byte for byte. Numbers stay strings until a getter parses them, so a malformed value
 * throws there rather than in its setter. The developer id is fetched at construction and is never
 * part of the token.
 */
package com.ellavik.drm;

import com.ellavik.conn.ConnUtility;
import com.ellavik.main.LmController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The rights object that licenses the application on this device. It is kept as a token of
 * CryptoEngine, written with writeRO and read back with readRO.
 */
final class RoRecord implements LmROIntf
{
    /**
     * When true, readRO accepts the record once its fields parse, without looking at the
     * signature.
     */
    boolean temporary = false;
    /**
     * What isNew reports; nothing in this class sets it.
     */
    boolean newLicense = false;
    private boolean expired = false;

    private final String developerId;
    private String roId;
    private String issuerId;
    private String rid;
    private String contentID;
    private String productType;
    private String applicationID;
    private String imei;
    private String bma;
    private String imsi;
    private String smsc;
    private String licenseCode;
    private String licType;
    private String createdDate;
    private String expiryDate;
    private String validity;
    private String subsEDate;
    private String usageCount;

    RoRecord()
    {
        // Taken once here; writeRO and readRO leave it out, so a record read from a token keeps
        // the developer id the license manager gave at construction.
        this.developerId = LmController.getLicenseManager().getDid();
    }

    void setRoId(final String id)
    {
        this.roId = id;
    }

    void setIssuerId(final String id)
    {
        this.issuerId = id;
    }

    void setRid(final String id)
    {
        this.rid = id;
    }

    void setContentID(final String id)
    {
        this.contentID = id;
    }

    void setProductType(final String type)
    {
        this.productType = type;
    }

    void setApplicationID(final String id)
    {
        this.applicationID = id;
    }

    void setImei(final String imei)
    {
        this.imei = imei;
    }

    void setBma(final String bma)
    {
        this.bma = bma;
    }

    void setImsi(final String imsi)
    {
        this.imsi = imsi;
    }

    void setSmsc(final String smsc)
    {
        this.smsc = smsc;
    }

    void setLicenseCode(final String code)
    {
        this.licenseCode = code;
    }

    void setLicType(final String type)
    {
        this.licType = type;
    }

    void setCreatedDate(final String date)
    {
        this.createdDate = date;
    }

    void setExpiryDate(final String date)
    {
        this.expiryDate = date;
    }

    void setValidity(final String days)
    {
        this.validity = days;
    }

    void setSubsEDate(final String date)
    {
        this.subsEDate = date;
    }

    void setUsageCount(final String count)
    {
        this.usageCount = count;
    }

    public void setExpired(final boolean exp)
    {
        this.expired = exp;
    }

    /**
     * The whole application id: the application part, then the content part.
     */
    public String getAID()
    {
        // Plain concatenation: an application part "12" and a content part "34" give "1234", and a
        // null part appears as the text null.
        return this.applicationID + this.contentID;
    }

    public String getDeveloperID()
    {
        return this.developerId;
    }

    public String getResellerID()
    {
        return this.rid;
    }

    public long getCreatedDate()
    {
        return toLong(this.createdDate);
    }

    public long getExpiryDate()
    {
        return toLong(this.expiryDate);
    }

    public String getLicenseCode()
    {
        return this.licenseCode;
    }

    /**
     * A subscription is any record whose end date parses to non-zero, so "null", a null field and
     * "0" all mean none.
     */
    public boolean getSubscription()
    {
        return getSubsEDate() != 0;
    }

    public int getLicenseType()
    {
        return getLicType();
    }

    public boolean isExpired()
    {
        return this.expired;
    }

    public int getLicType()
    {
        // Throws NumberFormatException when the type is null or not a decimal int, which readRO
        // relies on.
        return Integer.parseInt(this.licType);
    }

    public long getSubsEDate()
    {
        return toLong(this.subsEDate);
    }

    public int getLicDays()
    {
        return Integer.parseInt(this.validity);
    }

    public boolean isNew()
    {
        return this.newLicense;
    }

    public String getImei()
    {
        return this.imei;
    }

    public String getImsi()
    {
        return this.imsi;
    }

    public String getBma()
    {
        return this.bma;
    }

    public String getSmsc()
    {
        return this.smsc;
    }

    /**
     * The field order here must match readRO exactly.
     */
    void writeRO(final DataOutputStream out) throws IOException
    {
        out.writeUTF(this.roId);
        out.writeUTF(this.issuerId);
        out.writeUTF(this.rid);
        out.writeUTF(this.contentID);
        out.writeUTF(this.productType);
        out.writeUTF(this.applicationID);
        out.writeUTF(this.imei);
        out.writeUTF(this.bma);
        out.writeUTF(this.imsi);
        out.writeUTF(this.smsc);
        out.writeUTF(this.licenseCode);
        out.writeUTF(this.licType);
        out.writeUTF(this.createdDate);
        out.writeUTF(this.expiryDate);
        out.writeUTF(this.validity);
        out.writeUTF(this.subsEDate);
        out.writeUTF(this.usageCount);
    }

    /**
     * Reads the fields out of the token in key. A temporary rights object is taken as it is; any
     * other holds only when the signature is the token of its content and creation date, the one
     * the license server sends for it. A server's signed rights object never matches that.
     */
    public boolean readRO(final byte[] key, final byte[] signature)
    {
        final CryptoEngine engine = new CryptoEngine();
        // decryptToken takes the first eight bytes as the seed; a null or shorter key gives an
        // empty array, so the first readUTF fails and readRO returns false.
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(engine.decryptToken(key)));
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bos);
        final ConnUtility connUtil = new ConnUtility();
        try
        {
            this.roId = in.readUTF();
            this.issuerId = in.readUTF();
            this.rid = in.readUTF();
            this.contentID = in.readUTF();
            this.productType = in.readUTF();
            this.applicationID = in.readUTF();
            this.imei = in.readUTF();
            this.bma = in.readUTF();
            this.imsi = in.readUTF();
            this.smsc = in.readUTF();
            this.licenseCode = in.readUTF();
            this.licType = in.readUTF();
            this.createdDate = in.readUTF();
            this.expiryDate = in.readUTF();
            this.validity = in.readUTF();
            this.subsEDate = in.readUTF();
            this.usageCount = in.readUTF();
            // Called only for its exception: a licType that is not a number rejects the record
            // before the signature is checked.
            getLicType();
            if (this.temporary)
            {
                return true;
            }
            // Rewriting the fields just read rebuilds the plaintext the signature must be the
            // token of.
            writeRO(out);
            // A seeded token begins with the eight seed bytes, so the signature must begin with
            // the creation date: a date of 1 means seven zero bytes then a one. A null signature
            // never matches.
            return ByteCompare.compare(engine.encrypt(bos.toByteArray(), getCreatedDate()), signature);
        }
        catch (final Exception e)
        {
            // Any failure, from a short stream to a malformed number, means the record does not
            // hold; fields read before the failure stay set.
            return false;
        }
        finally
        {
            connUtil.closeInputStream(in);
            connUtil.closeOutputStream(out);
        }
    }

    // A date stored as "null" reads as 0.
    private static long toLong(final String value)
    {
        // Any other text that is not a decimal long throws NumberFormatException out of the
        // getter.
        return (value == null || "null".equals(value)) ? 0 : Long.parseLong(value);
    }
}
