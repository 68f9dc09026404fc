/*
 * Manages a device-bound license record for one application: a temporary record created locally,
 * and an active record that replaces it once a signature matches. Both are kept in record stores
 * named from the application and device IDs. loadRO restores the active record and falls back to
 * the temporary one when the active record is missing or expired. checkLicense then matches the
 * active record against device and operator identifiers and, if they agree, evaluateLicense judges
 * its time window. For some license types a separate store holds the last write time, a validity
 * figure and the hours of accumulated clock rollback; storeTime rewrites it and evaluateLicense
 * reads it back.
 */
package com.ellavik.drm;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.exception.LmException;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Status codes returned by checkLicense: 1 accepted, 12 not accepted, -10 out of range (also
 * marked expired), 13 device mismatch, 16 operator mismatch, 15 no active record, 17 application
 * mismatch.
 */
final class LicenseVerifier implements LmDrmVerifierIntf 
{

    /**
     * Application ID captured once at construction; checkLicense returns 17 for an active record
     * whose AID differs.
     */
    private String aid;
    /**
     * Record in force; null when none is loaded or when loading, parsing or replacement fails.
     */
    private RoRecord activeRO;
    /**
     * Locally generated record awaiting a matching signature in setFinalRO; cleared once it
     * becomes active or its store is removed.
     */
    private RoRecord tempRO;
    
    public LicenseVerifier()
    {
        final LmDataAccessIntf lmDa = LmController.getLicenseManager();
        lmDa.getDid();
        this.aid = lmDa.getAid();
    }
    
    /**
     * isTempRO selects both the store ('t' or 'r') and the field that receives the parsed record.
     */
    public final void loadRO(final boolean isTempRO)
    {
        final RoRecord rec = new RoRecord();
        try
        {
            // checks whether store exists
            final DBStore dbStore = new DBStore(buildStoreName(isTempRO));
            if (dbStore.dbExists())
            {
                // The first stored string is the encrypted record and the second its signature,
                // the layout storeRO writes.
                final String[] records = dbStore.getRecords();
                    
                final byte[] key = records[0].getBytes();
                final byte[] signature = records[1].getBytes();
                    
                // Parse RO
                rec.temporary = isTempRO;
                final boolean ind;
                // When readRO returns false nothing is assigned, so the field keeps its previous
                // value.
                if (ind = rec.readRO(key, signature))
                {
                    if (isTempRO)
                    {
                        this.tempRO = rec;
                    }
                    else
                    {
                        this.activeRO = rec;
                        // An active record judged out of range (-10) is kept only if no temporary
                        // store exists; otherwise it is dropped so the fallback below loads the
                        // temporary record.
                        if (checkLicense() == -10)
                        {
                            rec.setExpired(true);
                            // checks for temporary RO
                            final DBStore dbTmpStore = new DBStore(buildStoreName(true));
                            // Temp Store exists
                            if (dbTmpStore.dbExists())
                            {
                                this.activeRO = null;
                            }
                        }
                    }
                }
            }
            // With no usable active record, the temporary one is loaded. The nested call has its
            // own try, so its failures clear only tempRO.
            if (this.activeRO == null && !isTempRO)
            {
                loadRO(true);
            }
        }
        catch (final Exception drmException)
        {
            // Any failure, including a store with fewer than two records, clears only the field
            // this call was loading.
            if (isTempRO)
            {
                this.tempRO = null; 
            }
            else
            {
                this.activeRO = null;
            }
        }
    }
    /**
     * Removes the temporary store only when it exists; if there is no store, tempRO is left
     * unchanged.
     */
    public final void removeTempRO()
    {
        final DBStore tmpStore = new DBStore(buildStoreName(true));
        if (tmpStore.dbExists())
        {
            tmpStore.removeDBStore();
            this.tempRO = null;
        }
    }
    /**
     * Deletion depends on the in-memory fields, not on the stores: a store whose record was never
     * loaded stays in place. Delete errors are ignored, and the field is cleared regardless.
     */
    public final void deleteAllLicenses()
    {
        // Deletes Temporary RO
        String tempRoStoreName = buildStoreName(true);
        if (this.tempRO != null)
        {
            try
            {
                // Delete RMS store
                RecordStore.deleteRecordStore(tempRoStoreName);
            }
            catch (RecordStoreException ignore)
            {
                    
            }
            this.tempRO = null;
        }
            
        // Deletes Registered RO
        if (this.activeRO != null)
        {
            String RoStoreName = buildStoreName(false);
            try
            {
                // Delete RMS store
                RecordStore.deleteRecordStore(RoStoreName);
            }
            catch (RecordStoreException ignore)
            {
                    
            }
            this.activeRO = null;
        }
    }
    /**
     * Returns 1 when the active record is usable, 12 when it is not, and -10 when it falls outside
     * its window, marking it expired in that case. Type 2 is accepted with no date check; a null
     * active record gives 12.
     */
    private int evaluateLicense()
    {
        int engineStatus = 12;
        if (this.activeRO != null)
        {
            final long startDate;
            final long expiryDate;
            final long curDate;

            startDate = this.activeRO.getCreatedDate();
            expiryDate = this.activeRO.getExpiryDate();
            curDate = new java.util.Date().getTime();

            if (this.activeRO.getLicType() == 2)
            {
                engineStatus = 1;
            }
            else 
            {
                // Defaults used when the time store is missing or unreadable.
                long lastSysTime = 0;
                long validity = 0;
                float accumulatedTime = 0;
                    
                // check wheather store exists or not
                DBStore tmpStore = new DBStore("MIDPLMTampRec");
                    
                if (tmpStore.dbExists())
                {
                    try
                    {
                        final String[] rec = tmpStore.getRecords();
                        if (rec != null && rec.length > 0)
                        {
                            lastSysTime = Long.parseLong(rec[0]);
                            validity = Long.parseLong(rec[1]);
                            accumulatedTime = Float.parseFloat(rec[3]);
                        }
                    }
                    catch (Exception e)
                    {
                        
                    }
                  
                    // Check and Update for Timer Expired Condition
                    if (curDate >= startDate && curDate <= expiryDate) // In Range Condition
                    {
                        // Check for User Run Time
                        if (!this.activeRO.isNew() && isRunTimeExpired(curDate, accumulatedTime, lastSysTime))
                        {
                            // Inside the window, a record that is not new is rejected once
                            // isRunTimeExpired finds more than 8 hours of rollback; a new record
                            // skips that check.
                            return 12;
                        }
                        return 1;
                    }
                    // Outside the window, clock movement is added in hours. Integer division
                    // truncates to whole minutes before dividing by 60.0F, so a 5,400,000 ms gap
                    // gives 90 minutes, which is 1.5 hours.
                    if (curDate < lastSysTime) // Updated Back Date Condition
                    {
                        accumulatedTime += (lastSysTime - curDate) / 1000 / 60 / 60.0F;
                    }
                    else if (curDate > lastSysTime && lastSysTime < startDate)
                    {
                        accumulatedTime += (curDate - lastSysTime) / 1000 / 60 / 60.0F;
                    }
                    // Every path reaching this point ends as -10 after the updated total is saved.
                    storeTime(validity, accumulatedTime);
                }
                else
                {
                    // Without a time store only types 0 and 4 get a date check; any other type
                    // returns 12.
                    if (this.activeRO.getLicType() != 4 && this.activeRO.getLicType() != 0)
                    {
                        return engineStatus;
                    }
                    // Types 0 and 4 are accepted without a time store only while inside the window
                    // and still new; otherwise they fall through to -10.
                    if (curDate >= startDate && curDate <= expiryDate && this.activeRO.isNew())
                    {
                        return 1;
                    }
                }
                engineStatus = -10;
                this.activeRO.setExpired(true);
            }
        }
        return engineStatus;
    }

    // Tolerates at most 8 hours of accumulated clock rollback
    private boolean isRunTimeExpired(final long curDate, float accumulatedTime, final long lastSysTime)
    {
        // Starts as expired; only the branch that keeps the total at or under 8 hours clears it.
        // For example, 7.5 stored hours plus a 3,600,000 ms rollback gives 8.5, so the total is
        // saved and true is returned.
        boolean expired = true;
        final long expiryDate = this.activeRO.getExpiryDate();
        if (accumulatedTime <= 8.0F)
        {
            // Minutes left until expiry; these are saved as the new validity figure only when the
            // clock has moved forward since the last write.
            final long remainingMinutes = (expiryDate - curDate) / 1000 / 60;
            if (lastSysTime > curDate)
            {
                accumulatedTime += (lastSysTime - curDate) / 1000 / 60 / 60.0F;
            }
            if (accumulatedTime > 8.0F)
            {
                // Once over the limit, the last write time goes into the validity slot and the
                // result stays expired.
                storeTime(lastSysTime, accumulatedTime);
            }
            else
            {
                if (lastSysTime < curDate)
                {
                    storeTime(remainingMinutes, accumulatedTime);
                }
                else
                {
                    storeTime(lastSysTime, accumulatedTime);
                }
                expired = false;
            }
        }
        return expired;
    }
    
    public final LmROIntf getLicenseInfo()
    {
        // Returns the live active record object, or null when none is loaded.
        return this.activeRO;
    }
    /**
     * Builds a temporary record from device and operator identifiers, then serialises, encrypts
     * and stores it in the 't' store with the bytes of "null" as its signature. The AID is split
     * after three characters into application and content IDs, so it must be at least three
     * characters long.
     */
    public final void generateTempRO(final int licType, final int validity, final String cDate)
    {
        final DeviceCapabilityIntf devInfo = DeviceAdapterFactory.getDeviceCapabilityDetector();
        final LmDataAccessIntf lmController = LmController.getLicenseManager();
        final LmAppConfigIntf confInfo = lmController.getAppConfig();
        this.tempRO = new RoRecord();
        this.tempRO.setRoId("939942848");
        this.tempRO.setIssuerId("-1151302436");
        this.tempRO.setRid(confInfo.getRID());
        this.tempRO.setContentID(lmController.getAid().substring(3));
        this.tempRO.setProductType(String.valueOf(2));
        this.tempRO.setApplicationID(lmController.getAid().substring(0, 3));
        // The device value is tagged by prefix. 'BTM' marks a BMA, which moves to bma and leaves
        // imei as "null"; 'R' marks an IMEI whose prefix is stripped; any other value is kept as
        // is. A stored "null" makes checkLicense skip that comparison.
        String imei = devInfo.getDeviceInfo();
        String bma = "null";
        if (imei == null)
        {
            // Unable to read IMEI no
            imei = "null"; 
        }
        else if (imei.startsWith("BTM"))
        {
            bma = imei.substring(3);
            // Unknown Device Info
            imei = "null"; 
        }
        else if (imei.startsWith("R"))
        {
            // Real IMEI no. is returned
            imei = imei.substring(1);
        }
        this.tempRO.setImei(imei);
        this.tempRO.setBma(bma);
        // Same scheme for the operator: an 'S' prefix moves the rest into smsc and leaves imsi as
        // "null".
        String imsi = devInfo.getOprInfo();
        String smsc = "null";
        if (imsi == null)
        {
            // Unable to read IMSI no.
            imsi = "null"; 
        }
        else if (imsi.startsWith("S"))
        {
            smsc = imsi.substring(1);
            // Unknown Operator
            imsi = "null"; 
        }
        this.tempRO.setImsi(imsi);
        this.tempRO.setSmsc(smsc);
        this.tempRO.setLicenseCode("null");
        this.tempRO.setLicType(String.valueOf(licType));
        // cDate is hexadecimal milliseconds, so "3E8" yields 1000.
        long createdDate = Long.parseLong(cDate, 16);
        this.tempRO.setCreatedDate(String.valueOf(createdDate));
        // Every type except 2 gets a one-day expiry; type 2 expires at its creation time, and
        // evaluateLicense applies no date check to it.
        if (licType != 2)
        {
            createdDate += 86400000L;
        }
        this.tempRO.setExpiryDate(String.valueOf(createdDate));
        this.tempRO.setValidity(String.valueOf(validity));
        this.tempRO.setSubsEDate("null");
        this.tempRO.setUsageCount("0");
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bos);
        try
        {
            this.tempRO.writeRO(out);
            // The second argument is the adjusted value, which for types other than 2 is the
            // expiry time rather than the creation time.
            final byte[] encRo = (new CryptoEngine()).encrypt(bos.toByteArray(), 
                    createdDate);
            storeRO(encRo, "null".getBytes(), true);
        }
        catch (final IOException ioExp)
        {
            // LmException is thrown without a throws clause, so it is unchecked and callers see
            // these failures as runtime exceptions.
            throw new LmException("RO generation failed: " + 
                    ioExp.getMessage());
        }
        catch (final Exception ro)
        {
            throw new com.ellavik.exception.LmException("Store RO failed: " + ro.getMessage());
        }
        finally
        {
            // Streams are closed whatever the outcome.
            final ConnUtility connUtil = new ConnUtility();
            connUtil.closeOutputStream(out);
            connUtil.closeOutputStream(bos);
        }
    }
    /**
     * Checks identity before time: an identifier mismatch returns its code without calling
     * evaluateLicense. A stored value of "null" turns off the matching comparison.
     */
    public final int checkLicense()
    {
        int engineStatus = 0;
        if (this.activeRO != null)
        {
            if (this.activeRO.getAID().equals(this.aid))
            {
                final DeviceCapabilityIntf devInfo = DeviceAdapterFactory.getDeviceCapabilityDetector();

                //IMEI
                String imeiStr = devInfo.getIMEI();
                if (imeiStr != null)
                {
                    // An 'R' prefix on the device IMEI is stripped before comparison.
                    if (imeiStr.startsWith("R"))
                    {
                        imeiStr = imeiStr.substring(1);
                    }
                    if (!"null".equals(this.activeRO.getImei()) && !imeiStr.equals(this.activeRO.getImei()))
                    {
                        engineStatus = 13;
                    }
                }
                else // Check for Real BMA
                {
                    // The BMA is compared only when no IMEI can be read.
                    if (devInfo.getBMA() != null)
                    {
                        if (!"null".equals(this.activeRO.getBma()) && 
                                !devInfo.getBMA().equals(this.activeRO.getBma()))
                        {
                            engineStatus = 13;
                        }
                    }
                }
                // The operator is checked by IMSI when both sides have one, otherwise by SMSC. A
                // 16 here overwrites an earlier 13, so an operator mismatch is reported when both
                // differ.
                if (!"null".equals(this.activeRO.getImsi()) && 
                        devInfo.getIMSI() != null)
                {
                    if (!devInfo.getIMSI().equals(this.activeRO.getImsi()))
                    {
                        engineStatus = 16;
                    }
                }
                else
                {
                    if (!"null".equals(this.activeRO.getSmsc()) && 
                            devInfo.getSMSC() != null)
                    {
                        if (!devInfo.getSMSC().equals(this.activeRO.getSmsc()))
                        {
                            engineStatus = 16;
                        }
                    }
                }
                if (engineStatus == 0)
                {
                    engineStatus = evaluateLicense();
                }             
            }
            else
            {
                engineStatus = 17;
            }
        }
        else
        {
            engineStatus = 15;
        }
        return engineStatus;
    }
    /**
     * Makes the temporary record active when the given signature equals the record re-encrypted
     * with the new validity. Both strings must be decimal integers; a parse failure happens before
     * the try and propagates. If productID does not equal the temporary record's type, false is
     * returned and nothing changes.
     */
    public final boolean setFinalRO(final String validity, 
            final String productID, final byte[] signature)
    {
        final int noOfDays = Integer.parseInt(validity);
        final int productId = Integer.parseInt(productID);
        boolean roFlag = false;
        if (this.tempRO != null && this.tempRO.getLicType() == productId)
        {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bos);
            try
            {
                this.tempRO.setValidity(validity);
                // Expiry is the creation time plus whole days, computed in long arithmetic; 30
                // days adds 2,592,000,000 ms.
                this.tempRO.setExpiryDate(String.valueOf(this.tempRO.getCreatedDate() + (86400000L * noOfDays)));
                this.tempRO.writeRO(out);
                final byte[] key  = (new CryptoEngine()).encrypt(bos.toByteArray(), this.tempRO.getCreatedDate());
                if (ByteCompare.compare(key, signature))
                { 
                    this.activeRO = this.tempRO;
                    this.activeRO.temporary = false;
                    // Types 0 and 4 start as new, which lets evaluateLicense accept them within
                    // their window without the rollback check.
                    if (this.activeRO.getLicType() == 0 || this.activeRO.getLicType() == 4)
                    {
                        this.activeRO.newLicense = true;
                    }
                    storeRO(key, signature, false);
                    if (this.activeRO.getLicType() == 4 || this.activeRO.getLicType() == 0)
                    {
                        // Seeds the time store with the validity in minutes and zero rollback; 30
                        // days gives 43,200.
                        storeTime((this.activeRO.getExpiryDate() - this.activeRO.getCreatedDate()) / 1000 / 60, 0.0F);
                    }
                    
                    //Delete Temp Record Store
                    final DBStore store = new DBStore(buildStoreName(true));
                    // On success the temporary store is removed; on a signature mismatch both the
                    // temporary record and its store are kept and false is returned.
                    store.removeDBStore();
                    roFlag = true;
                    this.tempRO = null;
                }
            }
            catch (final Exception regException)
            {
                // Any failure drops the active record and returns the shared object to temporary
                // status, so the result is false.
                this.activeRO = null;
                this.tempRO.temporary = true;
                roFlag = false;
            }
        }
        return roFlag;
    }
    /**
     * Installs an externally supplied record as the active one. If readRO accepts it, it is marked
     * new, its time store is seeded for types 0 and 4, and it is written to the 'r' store and
     * checked. Rejection or any exception leaves activeRO null, discarding the previous record.
     */
    public final void parseRO(final byte[] key, final byte[] signature)
    {
        this.activeRO = new RoRecord();
        try
        {
            final boolean ind;
            if (!(ind = this.activeRO.readRO(key, signature)))
            {
                this.activeRO = null;
            }
            else
            {
                this.activeRO.newLicense = true;
                if (this.activeRO.getLicType() == 4 || 
                        this.activeRO.getLicType() == 0)
                {
                    storeTime((this.activeRO.getExpiryDate() - this.activeRO.getCreatedDate()) / 1000 / 60, 0.0F);
                }
                storeRO(key, signature, false);
                if (checkLicense() == -10)
                {
                    this.activeRO.setExpired(true);
                }
            }
        }
        catch (final Exception r)
        {
            this.activeRO = null;
        }
    }
    /**
     * Overwrites the time store with four fields: write time, sysTime, a constant (136, or 144 for
     * type 4) and the total rollback hours. It needs a non-null activeRO because it reads its
     * type. A sysTime of zero or below removes the store right after writing, so evaluateLicense
     * then takes its no-store branch.
     */
    public final void storeTime(final long sysTime, final float totalTime)
    {
        // read Current Time
        int confStup = 136;
        if (this.activeRO.getLicType() == 4)
        {
            confStup += 8;
        }
        final DBStore tmpStore = new DBStore("MIDPLMTampRec");
        final String[] data = new String[4];
        data[0] = String.valueOf(System.currentTimeMillis());
        data[1] = String.valueOf(sysTime);
        data[2] = String.valueOf(confStup);
        data[3] = String.valueOf(totalTime);
        tmpStore.addRecord(data, true);
        if (sysTime <= 0)
        {
            tmpStore.removeDBStore();
        }
    }
    /**
     * Name is "lm" + AID + DID + "t" or "r"; for example AID "APP001" with DID "D7" gives
     * "lmAPP001D7t". Any change here stops existing stores from being found.
     */
    private static String buildStoreName( final boolean isTempRO)
    {
        final StringBuffer buff = new StringBuffer("lm");
        final LmDataAccessIntf lmController = LmController.getLicenseManager();
        buff.append(lmController.getAid());
        buff.append(lmController.getDid());
        if (isTempRO)
        {
            buff.append("t");
        }
        else
        {
            buff.append("r");
        }
        return buff.toString();
    }
    /**
     * Writes a two-record store, key first then signature, in the form loadRO reads back. The
     * conversion to strings here and back to bytes in loadRO both use the platform default
     * encoding.
     */
    private void storeRO(final byte[] key, 
            final byte[] signature, final boolean isTempRO)
    {
        final DBStore roStore = new DBStore(buildStoreName(isTempRO));
        final String[] str = new String[2];
        str[0] = new String(key);
        str[1] = new String(signature);
        roStore.addRecord(str, true);
    }
}
