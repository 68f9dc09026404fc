/*
 * Caches one app's license configuration and device identifiers in a ten-slot record store named
 * from the app and developer IDs, and mirrors each slot in a field. The constructor does a light
 * load that skips decoding the config and price slots, while loadFull reloads with decoding.
 * storeDeviceIds and storeRecords both write all ten slots from licenseInfo and licenseData, so
 * one of them must follow setting licenseInfo. clearRecords deletes the store and resets every
 * field, and renewToken replaces the imei slot with a fresh random token.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.db.DBStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import java.security.SecureRandom;
import org.bouncycastle.util.encoders.HexEncoder;

final class LicenseRecordStore extends ConfigDecoder
{
   /**
    * Set only when the store exists and holds at least one record; clearRecords resets it.
    */
   boolean recordsFound = false;

   String expiryDate;

   String smsc;

   String updateUrl;

   String rid;

   String imsi;

   String countryCode;

   String bma;

   int recordCount;

   String imei;

   LmAppConfigIntf licenseInfo;

   OperatorInfo licenseData;
   
   /**
    * When false, loadRecords leaves licenseInfo and licenseData untouched and skips the two decode
    * steps; clearRecords sets it back to false.
    */
   private boolean loaded = false;

   public LicenseRecordStore(boolean isLicenseCheck)
   {
      loaded = false;
      loadRecords();
   }
   
   public final void loadFull() {
      loaded = true;
      loadRecords();
   }
   
   /**
    * Slot order here must match the array order written by storeDeviceIds and storeRecords:
    * expiry, smsc, config, price, update URL, rid, imsi, country, bma, imei. Any non-empty result
    * is read up to index 9.
    */
   private void loadRecords() {
      DBStore recordStore =
         new DBStore(LicenseRecordStore.storeName());
      if (recordStore.dbExists()) {
         String[] allRecords = recordStore.getRecords();
         if (allRecords != null && allRecords.length > 0) {
            recordCount = allRecords.length;
            recordsFound = true;
   
            expiryDate = allRecords[0]; // expiryDate
            smsc = allRecords[1]; // smsc
            if (loaded) {
               licenseInfo = decodeConfig(allRecords[2].getBytes()); // app config
               licenseData = decodePriceInfo(allRecords[3].getBytes()); // license data
            }
            updateUrl = allRecords[4]; // update url
            rid = allRecords[5]; // rid
            imsi = allRecords[6]; // imsi
            countryCode = allRecords[7]; // country code
            bma = allRecords[8]; // bma
            imei = allRecords[9]; // imei
         }
      }
   }

   /**
    * Writes a fresh record set from licenseInfo and queries the device for identifiers each time.
    * Each identifier pair stores one real value and the text "null": a device with an IMEI stores
    * it and "null" for bma, while a device without one stores "null" for imei and its BMA, or
    * "null" if that is missing too. Returns false only on IOException, and licenseInfo must be set
    * beforehand.
    */
   final boolean storeDeviceIds()
   {
      boolean status = false;
      DBStore recordStore =
            new DBStore(storeName());

      try {
         DeviceCapabilityIntf deviceCapabilityInstance = DeviceAdapterFactory
               .getDeviceCapabilityDetector();

         String imeiOrBma = deviceCapabilityInstance.getIMEI();
         String bmaText = "null";
         if (imeiOrBma == null) {
            imeiOrBma = "null";
            bmaText = deviceCapabilityInstance.getBMA();
            bmaText = (bmaText != null) ? bmaText : "null";
         }

         String imsiOrSmsc = deviceCapabilityInstance.getIMSI();
         String smscText = "null";
         if (imsiOrSmsc == null) {
            imsiOrSmsc = "null";
            smscText = deviceCapabilityInstance.getSMSC();
            smscText = (smscText != null) ? smscText : "null";
         }

         String priceText = "null";
         if (licenseData != null) {
            priceText = new String(licenseData.serialize());
         }

         recordStore.addRecord(
               new String[] {
                     licenseInfo.getExpiryDate(),
                     smscText,
                     new String(licenseInfo.toByteArray()),
                     priceText,
                     licenseInfo.getUpdateUrl(),
                     licenseInfo.getRID(),
                     imsiOrSmsc,
                     licenseInfo.getCountry().getCountryCode(),
                     bmaText,
                     imeiOrBma
               }, true);
         
         // The fields are updated only after addRecord returns, so a failed write leaves the
         // previous values in memory.
         expiryDate = licenseInfo.getExpiryDate();
         smsc = smscText;
         updateUrl = licenseInfo.getUpdateUrl();
         rid = licenseInfo.getRID();
         imsi = imsiOrSmsc;
         countryCode = licenseInfo.getCountry().getCountryCode();
         bma = bmaText;
         imei = imeiOrBma;
      } catch (IOException ioe) {
         return status;
      }

      status = true;
      return status;
   }

   /**
    * Like storeDeviceIds, but keeps identifiers already held in memory. A pair is queried from the
    * device only when both of its fields are null, which happens before any load found records or
    * after clearRecords; loaded records hold the text "null" rather than null.
    */
   final boolean storeRecords()
   {
      boolean status = false;

      DBStore recordStore = new DBStore(storeName());

      try {
         DeviceCapabilityIntf deviceCapabilityInstance = DeviceAdapterFactory
               .getDeviceCapabilityDetector();
         String priceText = "null";
         if (licenseData != null) {
            priceText = new String(licenseData.serialize());
         }
         
         // These fields are refreshed before the write, so on IOException they already reflect
         // licenseInfo while the store does not.
         expiryDate = licenseInfo.getExpiryDate();
         updateUrl = licenseInfo.getUpdateUrl();
         rid = licenseInfo.getRID();
         countryCode = licenseInfo.getCountry().getCountryCode();
         
         if (imsi == null && smsc == null) {
            String imsiOrSmsc = deviceCapabilityInstance.getIMSI();
            String smscText = "null";
            if (imsiOrSmsc == null) {
               imsiOrSmsc = "null";
               smscText = deviceCapabilityInstance.getSMSC();
               smscText = (smscText != null) ? smscText : "null";
            }
            imsi = imsiOrSmsc;
            smsc = smscText;
         }
         
         if (imei == null && bma == null) {
            String imeiOrBma = deviceCapabilityInstance.getIMEI();
            String bmaText = "null";
            if (imeiOrBma == null) {
               imeiOrBma = "null";
               bmaText = deviceCapabilityInstance.getBMA();
               bmaText = (bmaText != null) ? bmaText : "null";
            }
            bma = bmaText;
            imei = imeiOrBma;
         }
         
         recordStore.addRecord(
               new String[] {
                     licenseInfo.getExpiryDate(),
                     smsc,
                     new String(licenseInfo.toByteArray()),
                     priceText,
                     licenseInfo.getUpdateUrl(),
                     licenseInfo.getRID(),
                     imsi,
                     licenseInfo.getCountry().getCountryCode(),
                     bma,
                     imei
               }, true);
      } catch (IOException ioe) {
         return status;
      }
      
      status = true;
      return status;
   }

   final void clearRecords()
   {
      DBStore recordStore =
         new DBStore(LicenseRecordStore.storeName());
      recordStore.removeDBStore();
      
      recordsFound = false;

      expiryDate = null;
      smsc = null;
      updateUrl = null;
      rid = null;
      imsi = null;
      countryCode = null;
      bma = null;
      imei = null;
      recordCount = 0;
      licenseInfo = null;
      licenseData = null;
      loaded = false;
   }

   private static String storeName()
   {
      // Naming the store by aid plus did gives each app and developer pair its own store.
      StringBuffer rName = new StringBuffer("lmcfg");
      rName.append(LmController.getAid());
      rName.append(LmController.getDid());
      return rName.toString();
   }

   /**
    * Puts the new token in memory and in record 10, then returns it; the token is null if
    * generation failed.
    */
   final String renewToken()
   {
      imei = LicenseRecordStore.generateToken();
      
      DBStore rec = new DBStore(LicenseRecordStore.storeName());
      rec.updateRecord(10, imei);
      return imei;
   }

   /**
    * Seeds a SHA1PRNG generator with the current time, app ID and country code, draws 8 bytes and
    * hex-encodes them to 16 characters. It keeps the first 14 and prefixes "R", giving a
    * 15-character token. Any exception, such as one thrown on a missing app config, yields null.
    */
   private static String generateToken()
   {
      String token = null;
      try {
         SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         baos.write(String.valueOf((new Date()).getTime()).getBytes());
         baos.write(LmController.getAid().getBytes());
         baos.write(LmController.getAppConfig().getCountry().getCountryCode().getBytes());

         rand.setSeed(baos.toByteArray());

         byte[] randomData = new byte[8];
         rand.nextBytes(randomData);

         baos.reset();
         HexEncoder hexEncoder = new HexEncoder();
         hexEncoder.encode(randomData, 0, randomData.length, baos);
         randomData = baos.toByteArray();
         token = new String(randomData, 0, Math.min(14, randomData.length));
         token = new StringBuffer().append("R").append(token).toString();
      } catch (Exception ioe) {
         /* Nothing to do */
      }

      return token;
   }
}
