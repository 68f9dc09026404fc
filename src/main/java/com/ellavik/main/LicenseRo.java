/*
 * Holds one license rights object record. The constructor fills ids from the license manager and
 * config reader, and the stored fields pass through writeTo and readFrom in one fixed order of UTF
 * strings, a boolean and two ints. readFrom first builds a fresh instance, so the constructor
 * lookups still run, then overwrites the fields and gives null on any read failure. Numeric
 * getters parse the stored strings on every call.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class LicenseRo implements LmROIntf
{
    private String  aidPrefix;
    private String  developerId;
    private String  resellerId;
    private String  applicationId;

    /**
     * Fixed at 1.0 and not written by writeTo.
     */
    private String  contentVersion = "1.0";

    private String  imei;
    private String  imsi;
    private String  bma;
    private String  smsc;
    private String  licenseCode;
    /**
     * Kept as text and parsed on each call of getLicenseType or getLicType, which return the same
     * value.
     */
    private String  licType   = String.valueOf( 4 );
    private String  createdDate;
    private String  expiryDate;
    private String  licDays    = "1";

    private boolean expired   = false;
    int             revision  = 0;
    private int     status    =  0;
    /**
     * May be null; getRoToken turns null or the text null into 0.
     */
    private String  roToken;

    /**
     * The application id is split after its third character, so A1B0042 gives prefix A1B and id
     * 0042; the id must have at least 3 characters.
     */
    public LicenseRo()
    {
        LmDataAccessIntf licenseManager = LmController.getLicenseManager();
        String aid = licenseManager.getAid();
        aidPrefix = aid.substring( 0, 3 );
        developerId = licenseManager.getDid();
        LicenseRecordStore configReader = LmController.getConfigReader();
        resellerId = configReader.rid;
        applicationId = aid.substring( 3 );
        imei = licenseManager.getIMEI();
        // Missing identifiers become the text null because DataOutputStream.writeUTF throws on
        // null; createdDate, expiryDate and roToken get no such default and must be set before
        // writeTo.
        imei = imei == null ? "null": imei;
        imsi = licenseManager.getIMSI();
        imsi = imsi == null ? "null": imsi;
        bma = licenseManager.getBMA();
        bma = bma == null ? "null": bma;
        smsc = licenseManager.getSMSC();
        smsc = smsc == null ? "null": smsc;
    }

    public String getRoToken(){
        return ((null==this.roToken || "null".equals(this.roToken))? "0": this.roToken);
    }

    public void setRoToken(String roToken){
        this.roToken = roToken;
    }
    
    public void setApplicationID( String id )
    {
        applicationId = id;
    }

    public void setResellerID( String id )
    {
        resellerId = id;
    }

    public void setCreatedDate( String cDate )
    {
        createdDate = cDate;
    }

    public void setExpiryDate( String eDate )
    {
        expiryDate = eDate;
    }

    public void setLicType( String type )
    {
        licType = type;
    }

    public void setLicenseCode( String liCode )
    {
        licenseCode = liCode;
    }

    public void setExpired( boolean exp )
    {
        expired = exp;
    }

    public String getAID()
    {
        return applicationId;
    }

    public String getDeveloperID()
    {
        return developerId;
    }


    public String getResellerID()
    {
        return resellerId;
    }

    /**
     * Expects createdDate to be set to decimal text; unlike getExpiryDate there is no fallback to
     * 0.
     */
    public long getCreatedDate()
    {
        return Long.parseLong( createdDate );
    }

    public long getExpiryDate()
    {
        return ( expiryDate == null || "null".equals( expiryDate ) ) ? 0 : Long
                .parseLong( expiryDate );
    }
    
    public String getLicenseCode()
    {
        return licenseCode;
    }

    /**
     * This record reports no subscription: the flag is false, the setter ignores its input and the
     * end date is 0.
     */
    public boolean getSubscription()
    {
        return false;
    }

    public void setSubsEDate( String eDate )
    {
    }

    public long getSubsEDate()
    {
        return 0;
    }

    public int getLicenseType()
    {
        return Integer.parseInt( licType );
    }

    public int getLicType()
    {
        return Integer.parseInt( licType );
    }

    public boolean isExpired()
    {
        return expired;
    }

    /**
     * The write order must match readFrom exactly; licenseCode and contentVersion are not stored,
     * so a read-back record has licenseCode null and contentVersion 1.0.
     */
    public void writeTo( DataOutputStream stream ) throws IOException
    {
        stream.writeUTF( aidPrefix );
        stream.writeUTF( developerId );
        stream.writeUTF( resellerId );
        stream.writeUTF( applicationId );

        stream.writeUTF( imei );
        stream.writeUTF( imsi );
        stream.writeUTF( bma );
        stream.writeUTF( smsc );

        stream.writeUTF( licType );
        stream.writeUTF( createdDate );
        stream.writeUTF( expiryDate );
        stream.writeUTF( licDays );

        stream.writeBoolean( expired );
        stream.writeInt( revision );
        stream.writeInt( status );

        stream.writeUTF( roToken );
    }

    /**
     * Any exception, including running out of data, returns null, so callers must check the result
     * before use.
     */
    public static LicenseRo readFrom( DataInputStream stream ) 
    {
        LicenseRo licRO = new LicenseRo();

        try {
            licRO.aidPrefix = stream.readUTF();
            licRO.developerId = stream.readUTF();
            licRO.resellerId = stream.readUTF();
            licRO.applicationId = stream.readUTF();

            licRO.imei = stream.readUTF();
            licRO.imsi = stream.readUTF();
            licRO.bma = stream.readUTF();
            licRO.smsc = stream.readUTF();

            licRO.licType = stream.readUTF();
            licRO.createdDate = stream.readUTF();
            licRO.expiryDate = stream.readUTF();
            licRO.licDays = stream.readUTF();

            licRO.expired = stream.readBoolean();
            licRO.revision = stream.readInt();
            licRO.status = stream.readInt();

            licRO.roToken = stream.readUTF();
            
        } catch ( Exception e ) {
            licRO = null;
        }
        
        return licRO;
    }

    public void setStatus( int state )
    {
        status = state;
    }

    public boolean readRO(byte[] lc, byte[] sms){
        return false;
    }
    
    public int getStatus(){
        return status;
    }

    public boolean isNew(){
        return false;
    }

    public String getImei()
    {
        return imei;
    }

    public String getImsi()
    {
        return imsi;
    }

    public String getBma()
    {
        return bma;
    }

    public String getSmsc()
    {
        return smsc;
    }

    public String getContVer(){
        return contentVersion;
    }
    
    public int getLicDays(){
        return Integer.parseInt(licDays);
    }
}
