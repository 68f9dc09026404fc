/*
 * Runs one request and response exchange with the license update server and applies the result on
 * the device. startUpdate sends device, app and version parameters through a SecureConnection
 * behind a progress gauge and parses the reply into a LicenseHeader. It then acts on the header in
 * a fixed order: tamper reset, app config update, replacement license parsing, operation-specific
 * alerts, status flag reset, the default done alert, license options, and finally starting,
 * resuming or restarting the app or offering payment. updateStatusFlags and checkLicValidity are
 * helpers used inside that flow.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.SecureConnection;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DataDecompress;

import java.util.Date;

public class UpdateProtocol
{
   private String updateUrl;
   private String licenseCode;
   private int operation;
   private String rid;
   private String countryCode;
   private int licenseOptionsRequested;
   private SecureConnection connection;

   /**
    * Sent as UPDATE_VERSION with every request.
    */
   private static String updateVersion = "19";
   /**
    * Used only by the second constructor, when no app config is loaded.
    */
   private String defaultUpdateUrl = "https://updates.example/LMProMM/LMUpdateServlet";

   /**
    * A null updateUrl falls back to the loaded app config's URL, so a config must exist in that
    * case.
    */
   public UpdateProtocol(int operation, String updateUrl, String rid,
         int licenseOpsRequested, String countryCode)
   {
      this.operation = operation;
      this.updateUrl = (updateUrl != null) ? updateUrl.trim()
            : LmController.getAppConfig().getUpdateUrl().trim();
      this.rid = rid;
      this.licenseOptionsRequested = licenseOpsRequested;
      this.countryCode = countryCode;
   }

   /**
    * Takes the server URL, rid and country from the loaded app config; without one, the default
    * URL is used and rid and countryCode stay null, so those request parameters get null values.
    */
   public UpdateProtocol(int operation, int licenseOptionsRequested,
         String licenseCode)
   {
      LmAppConfigIntf lmAppConfig = LmController.getAppConfig();
      this.operation = operation;
      this.licenseOptionsRequested = licenseOptionsRequested;
      this.licenseCode = licenseCode;

      if (lmAppConfig != null) {
         countryCode = lmAppConfig.getCountry().getCountryCode();
         updateUrl = lmAppConfig.getUpdateUrl().trim();
         rid = lmAppConfig.getRID();
      } else
         updateUrl = defaultUpdateUrl;
   }

   public void startUpdate()
   {
      LmGauge updateGauge;
      
      /* Display gauge while establishing connection */
      connection = new SecureConnection(updateUrl);
      MicroUi.saveCurrDispl();
      LmForm gaugeForm = AlertUtility.connectingGUi(connection, null, -1,
            I18nSupport.getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_cc_http_error));
      MicroUi.setPreviousDisplay();
      // The cast relies on connectingGUi putting an LmGauge at index 1 of the form it returns.
      updateGauge = (LmGauge)gaugeForm.get(1);
      updateGauge.startGauge();
      MicroUi.show(gaugeForm);

      connection.setParameter("OPERATION", String.valueOf(operation));
      connection.setParameter("CLIENT_DATE", String.valueOf(System
            .currentTimeMillis()));

      DeviceCapabilityIntf devCapInstance = DeviceAdapterFactory
            .getDeviceCapabilityDetector();
      connection.setParameter("PID", devCapInstance.getPlatformId());

      // IMSI is sent only when known, but SMSC is always set, even when the device returns null.
      String imsi = devCapInstance.getIMSI();
      if (imsi != null)
         connection.setParameter("IMSI", imsi);
      connection.setParameter("SMSC", devCapInstance.getSMSC());

      // Missing device info is sent as the text "null".
      String deviceText = devCapInstance.getDeviceInfo();
      deviceText = (deviceText != null) ? deviceText : "null";
      connection.setParameter("IMEI", deviceText);
      connection.setParameter("AID", LmController.getAid());
      connection.setParameter("DEVELOPER_ID", LmController.getDid());
      connection.setParameter("RID", rid);
      
      /* Appending all the application IDs to a string */
      StringBuffer appListBuf = new StringBuffer();
      // The list is did, aid and rid in that order, comma separated, for example "d1,a1,r1".
      appListBuf.append(LmController.getDid());
      appListBuf.append(",");
      appListBuf.append(LmController.getAid());
      appListBuf.append(",");
      appListBuf.append(rid);
      
      connection.setParameter("APP_LIST", appListBuf.toString());
      connection.setParameter("OP_CONF_VERSION", "1");
      connection.setParameter("APP_CONF_VERSION", "2");
      connection.setParameter("COUNTRY", countryCode);

      connection.setParameter("LID", devCapInstance.getLangId());
      connection.setParameter("VMAJOR", LmController.VMAJOR);
      connection.setParameter("VMINOR", LmController.VMINOR);
      connection.setParameter("BUILD", String.valueOf(LmController.BUILD));
      connection.setParameter("BUILD_NUMBER", "1114");

      connection.setParameter("FORCE_UPDATE", LmController.FORCE_UPD);
      if (licenseCode != null)
         connection.setParameter("LICENSE_CODE", licenseCode);
      connection.setParameter("UPDATE_VERSION", updateVersion);

      ResponseHolder holder;

      /* Granular update message text */
      String updateMsg = I18nSupport.getMessage(MessageConstants.qtn_upd_updating);
      // The message chosen here is shown only after a successful connection, on the progress form.
      if (licenseCode != null)
         updateMsg = I18nSupport.getMessage(MessageConstants.qtn_lic_code_process_msg);

      // A null payload means the connection failed or was cancelled. After an error alert, the
      // reaction depends on the operation: 132 starts UpdateDestroyAppThread, after an extra alert
      // when status is 1; 136 and 144 call updateAppConfig with null; 209 does nothing.
      byte[] deliveryPayload = connection.doConnect();
      if (deliveryPayload == null) {
         /* Check for error or cancellation */
         if (connection.getStatus() == 5)
            return;

         MicroUi.setPreviousDisplay();

         String errMsg = null;
         if (connection.getStatus() == 1
               || connection.getStatus() == 2)
            errMsg = I18nSupport.getMessage(MessageConstants.qtn_cc_http_error);
         else
            errMsg = I18nSupport.getMessage(MessageConstants.qtn_cc_http_error);

         LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
               .getMessage(MessageConstants.qtn_upd_title), errMsg);

         // The gauge is set to 10 and stopped before the alert blocks waiting for OK.
         updateGauge.setValue(10);
         updateGauge.stopGauge();
         MicroUi.showAndWaitCommand(alert, MicroUi.OK);

         MicroUi.setPreviousDisplay();

         if (operation == 132) {
            if (connection.getStatus() == 1) {
               alert = AlertUtility.displayAlertWithOk(I18nSupport.
                     getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_lbl_upd_req));
               MicroUi.showAndWaitCommand(alert, MicroUi.OK);
               MicroUi.setPreviousDisplay();
            }
            (new UpdateDestroyAppThread(this)).start();
         } else if (operation == 209) {
            /* No op. Do nothing on error. */
         } else if (operation == 136 ||
               operation == 144) {
            LmController.updateAppConfig(null, false);
         }
         
         return;
      }
      updateGauge.stopGauge();

      LmGauge updateProgress = new LmGauge(null, false, 10, 2);
      LmForm progressForm = new LmForm("Updating");
      progressForm.append(updateMsg);
      progressForm.append(updateProgress);
      updateProgress.startGauge();
      MicroUi.show(progressForm);

      // parseHeader fills the flag fields, counts and entry arrays that every later step reads, so
      // it must run before any flag check.
      holder = new ResponseHolder(deliveryPayload);
      holder.payload = new LicenseHeader();
      holder.payload.parseHeader(holder.data);

      /* Check for various status flags */
      if (holder.payload.tamperResetFlag == 1) {
         // A tamper reset also clears the RO update request flag.
         LmController.setRoUpdReq(false);

         /* Remove the tamper record store */
         DBStore tampRecStore = new DBStore("MIDPLMTampRec");
         tampRecStore.removeDBStore();
      }

      if (holder.payload.configUpdateFlag == 1) {
         // Read before updateAppConfig runs, so the trial check below uses the value held before
         // this update.
         boolean appUpdReq = LmController.getAppUpdReq();
         LmController.setAppCfgUpdReq(false);
         if (holder.payload.configEntries != null &&
               holder.payload.configEntries.length > 0) {
            // Only the first config entry is applied; further entries are ignored.
            LmController.updateAppConfig(holder.payload.configEntries[0]
                  .getFileData(), true);

            /* Only when an app update was requested and no RO
             * replacement came with the response.
             */
            if (appUpdReq) {
               if ((holder.payload.roReplaceFlag != 1) &&
                     (holder.payload.restartFlag != 1) &&
                     (holder.payload.deviceChangeFlag != 1) &&
                     (holder.payload.tamperResetFlag != 1)) {
                  // The trial path runs only when none of the four license-replacing flags is set,
                  // since those cases are handled by the replacement block below;
                  // NotifyStatusThread starts only if handleTrial reports that it handled the
                  // trial.
                  boolean handled = LMTrialUtil.handleTrial(false);
                  if(handled) {
                      Thread notifyStatus = new NotifyStatusThread(holder);
                      notifyStatus.start();
   
                  }
               }
            }
         }
      }

      if (holder.payload.roReplaceFlag == 1 ||
            holder.payload.restartFlag == 1 ||
            holder.payload.deviceChangeFlag == 1 ||
            holder.payload.tamperResetFlag == 1) {
         /* These flags replace the RO. */
         LmController.setRoUpdReq(false);
         // With a flag set but no block entries, nothing is parsed and holder.ready stays false,
         // so the final app start branch is skipped.
         if (holder.payload.blockEntries != null &&
               holder.payload.blockEntries.length > 0) {
            byte[] compressedLicData = holder.payload.blockEntries[0]
                  .getFileData();
            LmDrmVerifierIntf verifierIntf = LmController.getDRMVerifier();
            byte[] finalLicData = DataDecompress.decompress(
                  compressedLicData);
            /* The signature is the trailing 256 bytes of the data. */
            byte[] sig = new byte[256], decompressedLicData = 
               new byte[finalLicData.length - sig.length];
            // For a 1280-byte decompressed result, bytes 1024 to 1279 become the signature and
            // bytes 0 to 1023 go to parseRO as the license data.
            System.arraycopy(finalLicData, finalLicData.length - sig.length, 
                  sig, 0, sig.length);
            System.arraycopy(finalLicData, 0, decompressedLicData, 0, 
                  finalLicData.length - sig.length);
            verifierIntf.parseRO(decompressedLicData, sig);
            // ready is set only here, so the final block runs only when a replacement license was
            // parsed.
            holder.ready = true;
         }
      }

      /* Check for specific responses */
      boolean showDefaultResp = true;
      // Only the 65664 branch can set this, and that branch then calls updateStatusFlags on every
      // exit.
      boolean statusFlagReset = false;

      // For 4296, the first block must exist and carry checksum 7; otherwise an error alert is
      // shown and the method returns before any default alert, license options or app start.
      if (this.operation == 4296) {
         /* Show trial acknowledged alert */
         MicroUi.setPreviousDisplay();
         updateProgress.stopGauge();

         if (holder.payload.blockCount <= 0) {
            /* Some error. Since this is the first registration,
             * do not enter trial. Show error message.
             */
            LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
                  .getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_subs_no_canel,
                        new String[] { LmController.getAppName() }, null));
            MicroUi.showAndWaitCommand(alert, MicroUi.OK);
            MicroUi.setPreviousDisplay();
            return;
         } else if (holder.payload.blockEntries[0].getChecksum() != 7) {
            /* Protocol error. Since this is the first registration,
             * do not enter trial. Show error message.
             */
            LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
                  .getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_subs_no_canel,
                        new String[] { LmController.getAppName() }, null));
            MicroUi.showAndWaitCommand(alert, MicroUi.OK);
            MicroUi.setPreviousDisplay();
            return;
         }

         LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
               .getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_subs_cancelled,
                     new String[] { LmController.getAppName() }, null));
         MicroUi.showAndWaitCommand(alert, MicroUi.OK);
         MicroUi.setPreviousDisplay();

         /* No need to do anything more. Continue showing the app */

         showDefaultResp = false;
      }

      if (this.operation == 65664) {
         /* Check for tampering or app data removal */
         MicroUi.setPreviousDisplay();
         updateProgress.stopGauge();

         // True only when all four replacement flags are 0, meaning the response carries no new
         // license.
         boolean noMigPending = (holder.payload.roReplaceFlag == 0 &&
               holder.payload.restartFlag == 0 &&
               holder.payload.deviceChangeFlag == 0 &&
               holder.payload.tamperResetFlag == 0);
         statusFlagReset = noMigPending;
         // The four rejection flags are checked in this order and only the first one set is
         // reported, each ending the update with its own alert.
         if (holder.payload.dataRemovedFlag == 1) {
            LmAlert alert = AlertUtility.displayAlertWithOk(
                  I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act),
                  I18nSupport.getMessage(MessageConstants.qtn_lic_code_alrd_in_use));
            MicroUi.blockAndReadCommand(alert);
            MicroUi.setPreviousDisplay();
            if (statusFlagReset)
               updateStatusFlags();

            return;
         } else if (holder.payload.licenseInvalidFlag == 1) {
            LmAlert alert = AlertUtility.displayAlertWithOk(
                  I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act),
                  I18nSupport.getMessage(MessageConstants.qtn_lic_code_rejected));
            MicroUi.blockAndReadCommand(alert);
            MicroUi.setPreviousDisplay();
            if (statusFlagReset)
               updateStatusFlags();

            return;
         } else if (holder.payload.licenseRemovedFlag == 1) {
            String appMigMsg = I18nSupport.getMessage(MessageConstants.qtn_corporate_seats_exceeded) + "\n" +
                  I18nSupport.getMessage(MessageConstants.qtn_corporate_sys_admin);
            LmAlert alert = AlertUtility.displayAlertWithOk(
                  I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act), appMigMsg);
            MicroUi.blockAndReadCommand(alert);
            MicroUi.setPreviousDisplay();
            if (statusFlagReset)
               updateStatusFlags();

            return;
         } else if (holder.payload.appRemovedFlag == 1) {
            // trailer16 from the header is inserted into the failure message.
            String appRemoveMsg = I18nSupport.getMessage(MessageConstants.qtn_lic_code_regtn_failed, new String[] {
                  String.valueOf(holder.payload.trailer16) }, null);
            LmAlert alert = AlertUtility.displayAlertWithOk(
                  I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act), appRemoveMsg);
            MicroUi.blockAndReadCommand(alert);

            MicroUi.setPreviousDisplay();
            if (statusFlagReset)
               updateStatusFlags();

            return;
         }

         /* Since no hacking detected, continue showing the app */
         if (holder.payload.blockCount > 0 &&
               (holder.payload.blockEntries[0].getChecksum() == 8 ||
               holder.payload.blockEntries[0].getChecksum() == 0)) {
            /* Check if the current license has expired */
            if (!checkLicValidity()) {
               // An expired license gets an alert and StartAppThread, then the method returns
               // without the default alert or license options.
               LmAlert alert = AlertUtility.displayAlertWithOk(
                     I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act),
                     I18nSupport.getMessage(MessageConstants.qtn_lbl_lic_exp));
               MicroUi.blockAndReadCommand(alert);
               new StartAppThread(this).start();
               if (statusFlagReset)
                  updateStatusFlags();

               return;
            }

            /* Check the trial period left. Create a trial message
             * and show to the user
             */
            String periodLeftStr = I18nSupport.getMessage(MessageConstants.qtn_lic_code_result_sucs_msg);
            // The success text defaults to a generic message; license type 2 switches it to the
            // full-license text and type 0 to the periodic text with its days formatted by
            // getPeriodicLicStr, while other types keep the default.
            LmROIntf lmRO = LmController.getDRMVerifier()
                  .getLicenseInfo();
            if (lmRO != null) {
               String appName = LmController.getAppName();
               if (lmRO.getLicenseType() == 2) {
                  periodLeftStr = appName + " - " +
                        I18nSupport.getMessage(MessageConstants.qtn_lbl_full_lic_act);
               } else if (lmRO.getLicenseType() == 0) {
                  String expPeriod = LicenseType.getPeriodicLicStr(lmRO
                        .getLicDays(), false);
                  periodLeftStr = appName + " - " +
                        I18nSupport.getMessage(MessageConstants.qtn_lbl_periodic_lic_act,
                              new String[] { expPeriod }, null);
               }
            }

            LmAlert alert = AlertUtility.displayAlertWithOk(
                  I18nSupport.getMessage(MessageConstants.qtn_lbl_license_act), periodLeftStr);
            MicroUi.blockAndReadCommand(alert);
            MicroUi.setPreviousDisplay();
            // When the first block is absent or has another checksum, showDefaultResp stays true
            // and the generic done alert follows.
            showDefaultResp = false;
         }
      }

      // Reached by 65664 responses that passed all rejection checks; for other operations the flag
      // stays false and nothing happens.
      if (statusFlagReset)
         updateStatusFlags();

      // Shown unless a 4296 or 65664 branch already displayed its own result.
      if (showDefaultResp) {
         updateProgress.setValue(10);
         updateProgress.stopGauge();

         LmAlert alert = AlertUtility.displayAlertWithOk(I18nSupport
               .getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_upd_done_msg));
         MicroUi.showAndWaitCommand(alert, MicroUi.OK);
         MicroUi.setPreviousDisplay();
      }

      /* Display license options if requested */
      if (licenseOptionsRequested == 1) {
         // License options appear only when requested and the response updated the config without
         // a device change or license replacement.
         if (holder.payload.configUpdateFlag == 1 &&
               holder.payload.deviceChangeFlag == 0 &&
               holder.payload.roReplaceFlag == 0) {
            LicenseOptionsUi licenseOptionsUi = new LicenseOptionsUi();
            licenseOptionsUi.displayLicTypes();
         }
      }

      // Because ready implies that one of the four replacement flags is 1, an expired license
      // outside operation 209 always meets either the restart and device-change case or the
      // replace and tamper case below.
      if (holder.ready) {
         LmROIntf lmRO = LmController.getDRMVerifier()
               .getLicenseInfo();
         Thread t;
         // No license, or license type 2, starts the app, unless a new RO subscription is pending;
         // then the flag is cleared and nothing is started.
         if (lmRO == null || lmRO.getLicenseType() == 2) {
            /* If Trial is acknowledged, then start the app in the background */
            if (LmController.getROCntSubscrp()) {
               /* New RO subscription. Do not start the app as it
                * would have already started.
                */
               LmController.setROCntSubscrp(false);
               return;
            }
            t = new AppStartThread(this);
            t.start();
         } else {
            /* Check for expiry of the RO. */
            Date now = new Date();
            // Expiry is compared in milliseconds; operation 4296 or a license code resumes the app
            // even when the new license has already expired.
            if ((now.getTime() < lmRO.getExpiryDate()) ||
                  operation == 4296 ||
                  licenseCode != null) {
               /* If new subscriptions are being requested then the
                * app is already migrated/started
                */
               if (LmController.getROCntSubscrp()) {
                  LmController.setROCntSubscrp(false);

                  return;
               }

               /* License for the App is still valid. Resume the application */
               t = new ResumeAppThread(this);
               t.start();
            } else {
               // For 209, license options are shown instead of alerts, and the app config is
               // uploaded if none is loaded.
               if (operation == 209) {
                  /* This display license options */
                  PaymentManager.displayLicOptions();
                  if (LmController.getAppConfig() == null)
                     LmController.uploadAppConfig();
                  LmController.setROCntSubscrp(false);
                  return;
               }
               
               /* Display appropriate alerts to the user and restart
                * the app.
                */
               if (holder.payload.restartFlag == 1 ||
                     holder.payload.deviceChangeFlag == 1) {
                  LmAlert alert = AlertUtility.displayAlertWithOk(
                        I18nSupport.getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_lbl_lic_exp));
                  MicroUi.showAndWaitCommand(alert, MicroUi.OK);
                  MicroUi.setPreviousDisplay();
                  
                  /* Restart the app */
                  (new AppRestartThread(this)).start();
                  
                  if (LmController.getAppConfig() == null) {
                     LmController.uploadAppConfig();
                  }
                  
                  /* Reset the ro subscription */
                  LmController.setROCntSubscrp(false);
               } else if (holder.payload.roReplaceFlag == 1 ||
                     holder.payload.tamperResetFlag == 1) {
                  LmAlert alert = AlertUtility.displayAlertWithOk(
                        I18nSupport.getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_lbl_lic_exp));
                  MicroUi.showAndWaitCommand(alert, MicroUi.OK);
                  MicroUi.setPreviousDisplay();

                  PaymentManager.displayLicOptions();

                  if (LmController.getAppConfig() == null) {
                     LmController.uploadAppConfig();
                  }
                  
                  /* Reset the ro subscription */
                  LmController.setROCntSubscrp(false);
               }
            }
         }
      }
   }
   
   /**
    * Does nothing unless an RO update was requested; then it clears that flag, the RO subscription
    * flag and the config update flag, and uploads the app config when none is loaded.
    */
   public void updateStatusFlags()
   {   
      /* Reset the status flags */
      if (LmController.getRoUpdReq()) {
         LmController.setRoUpdReq(false);
         LmController.setROCntSubscrp(false);
         LmController.setAppCfgUpdReq(false);
         if (LmController.getAppConfig() == null)
            LmController.uploadAppConfig();
      }
   }
   
   /**
    * Treats a missing license or license type 2 as valid; any other type stays valid up to and
    * including its expiry time in milliseconds, so an expiry of 1000 is still valid at time 1000.
    */
   public boolean checkLicValidity()
   {
      /* Get the current license data (if present) and check it for
       * expiry
       */
      boolean licenseValid = false;
      LmROIntf currLicInfo = LmController.getDRMVerifier()
            .getLicenseInfo();
      if (currLicInfo == null ||
            (currLicInfo.getLicenseType() == 2)) {
         licenseValid = true;
      } else {
         Date now = new Date();
         if (now.getTime() <= currLicInfo.getExpiryDate()) {
            licenseValid = true;
         }
      }
      
      return licenseValid;
   }
}
