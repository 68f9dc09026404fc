/*
 * Keeps the license state of the running application in one instance, created on the first
 * getInstance call, and decides at startup and on each feature request whether the app may run,
 * must pay or must update. init must run before the other instance methods, since it creates the
 * record store and DRM manager they read. It first clears SMS records older than 24 hours, then
 * combines the DRM check result, the trial store and the stored expiry date into licenseGranted,
 * pendingLicType, trialFlag and notified. checkFeature, checkPayment and showUpgradeAlert read
 * those flags to start license checks, payments, alerts or updates, mostly on other threads.
 */
package com.ellavik.main;

import com.ellavik.LicenseInfo;
import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmManager;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.drm.LmTempRO;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.StringTokenizer;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**
 * Singleton holding the license state of the running application.
 */
final class LicenseGuard {
  private LicenseRecordStore sessionConfig;
  private LmDrmManager drmManager;

  private boolean licenseGranted = false;
  /**
   * -1 means no pending license; init and applyDefaultState set 136 or 144, and showUpgradeAlert
   * passes the value to launchUpdate when a license is granted.
   */
  int pendingLicType = -1;
  private boolean notified = false;
  private boolean trialFlag = false;
  private String licenseKey = "";

  private static LicenseGuard instance;

  /**
   * Set true while the waiting alert in checkPayment is open and false once it closes; timer holds
   * that alert's timeout task.
   */
  boolean running = true;
  private Timer timer = null;

  private LicenseGuard() {
    // private constructor — use getInstance()
  }

  public static LicenseGuard getInstance() {
    if (instance == null) {
      instance = new LicenseGuard();
    }
    return instance;
  }

  public final void setLicenseKey(String key) {
    licenseKey = key;
  }

  public final String getLicenseKey() {
    return licenseKey;
  }

  public final void init() {
    // True when the SMS port is already in the push registry; the 24-hour cleanup is skipped in
    // that case.
    boolean isSMS = isPushPortRegistered();
    sessionConfig = new LicenseRecordStore(false);
    drmManager = new LmDrmManager();
    I18nSupport.initLocalizationSupport();
    boolean licenseClearedOnStartup = false;
    // clear the stored SMS license records if 24hrs elapsed
    if (!isSMS) {
      final LicenseGuard lm = this;
      int lastLicType = 0;
      // Stored SMS records take precedence, with the hex timestamp at index 3 and the license type
      // at index 4; otherwise the SMS database gives the type at index 0 and the hex timestamp at
      // index 6.
      Object[] storedRec = new SmsRecordStore().loadRecords();
      long lastModifiedTime = 0;
      if (storedRec != null && storedRec.length > 0) {
        String lastTime = (String) storedRec[3];
        lastLicType = Integer.parseInt((String) storedRec[4]);
        lastModifiedTime = Long.parseLong(lastTime, 16);
      } else {
        DBStore db = new DBStore(SmsLicenseListener.storeName);
        String[] dbArray = db.getRecords();
        if (dbArray != null && dbArray.length > 0) {
          lastLicType = Integer.parseInt(dbArray[0]);
          lastModifiedTime = Long.parseLong(dbArray[6], 16);
        }
      }
      // A missing record leaves both values at 0, so no cleanup happens.
      if (lastLicType != 0 && lastModifiedTime != 0) {
        // check if 24hrs passed since the last time modified
        long curTime = System.currentTimeMillis();
        long timeElapsed = curTime - lastModifiedTime;
        // if 24hrs passed - clear the stored records
        if (timeElapsed >= 86400000l) {
          //remove the port from the push registry and clear the stored records
          lm.clearLicense(lastLicType);
          licenseClearedOnStartup = true;
        }
      }
    }
    // StartupDbThread is started only when nothing was cleared above.
    if (!licenseClearedOnStartup) {
      new StartupDbThread(this,
          isSMS).start();
    }
    // On a MIDP-1.0 or CLDC-1.0 device no state is set here, so licenseGranted stays false.
    if (isDeviceSupported()) {
      int licCheckResult = drmManager.checkLicense();
      DBStore trialDb = new DBStore("MIDPLMTampRec");
      // With result 1, only a type 0 rights object whose subscription end is set and already past,
      // but whose expiry is not yet reached, grants pending type 136 with trialFlag; for example
      // subsED 100, expDate 200 and now 150 grants it.
      if (licCheckResult == 1) {
        final LicenseGuard lm = this;
        // check for DRM status
        LmROIntf roInfo = lm.drmManager.getVerifier().getLicenseInfo();
        if (roInfo != null) {
          if (roInfo.getLicType() == 0) {
            long curTime = new Date().getTime();
            long expDate = roInfo.getExpiryDate();
            long subsED = roInfo.getSubsEDate();
            if ((subsED != 0) && (curTime > subsED) && (curTime <= expDate)) {
              lm.licenseGranted = true;
              lm.pendingLicType = 136;
              lm.trialFlag = true;
            }
          }
        }
      } else {
        // When the trial store exists, result 12 applies the license type held at index 2 of its
        // records; any other result leads to the expired state.
        if (trialDb.dbExists()) {
          if (licCheckResult == 12) {
            // use the license type stored in the record
            String[] trialArray = trialDb.getRecords();
            int type = Integer.parseInt(trialArray[2]);
            applyLicense(type);
          } else {
            applyExpiredState();
          }
        } else {
          // Check for DRM status
          final LicenseGuard lm = this;

          LmROIntf roInfo = lm.drmManager.getVerifier().getLicenseInfo();
          if (roInfo != null) {
            if (roInfo.getLicType() == 4 ||
                roInfo.getLicType() == 0) {
              if (!trialDb.dbExists()) {
                // 136 is used for rights-object type 0 and 144 for type 4.
                int type = 136;
                if (roInfo.getLicType() == 4) {
                  type = 144;
                }
                long curTime = new Date().getTime();
                long expDate = roInfo.getExpiryDate();
                long createdDate = roInfo.getCreatedDate();
                long subsED = roInfo.getSubsEDate();
                // Granted only when there is no subscription end and the current time lies after
                // creation and no later than expiry.
                if ((subsED == 0) && (curTime > createdDate) &&
                    (curTime <= expDate)) {
                  applyLicense(type);
                } else {
                  applyExpiredState();
                }
              } else {
                applyExpiredState();
              }
            } else {
              applyExpiredState();
            }
          } else {
            applyExpiredState();
          }
        }
      }
    }
  }

  /**
   * A stored expiry date already reached only marks the state as notified; otherwise the default
   * state is applied.
   */
  private void applyExpiredState() {
    // if an expired record exists, only mark the state as notified
    if (sessionConfig.recordsFound && isDateExpired(sessionConfig.expiryDate)) {
      notified = true;
    } else {
      applyDefaultState();
    }
  }

  /**
   * Reads the year and month from the first two '-' tokens and the day from the third token up to
   * '+'. The month is lowered by one because Calendar months start at 0. Returns true once the
   * current time reaches the built instant. A non-numeric part makes Integer.parseInt throw
   * NumberFormatException.
   */
  public static boolean isDateExpired(String dateFromDb) {
    StringTokenizer st = new StringTokenizer(dateFromDb, "-");
    int year = Integer.parseInt(st.nextToken());
    int month = Integer.parseInt(st.nextToken());
    st = new StringTokenizer(st.nextToken(), "+");
    int day = Integer.parseInt(st.nextToken());
    Calendar currCal = Calendar.getInstance();
    currCal.setTime(new Date());

    Calendar expiryCal = Calendar.getInstance();
    expiryCal.set(Calendar.YEAR, year);
    expiryCal.set(Calendar.MONTH, month - 1);
    expiryCal.set(Calendar.DATE, day);
    expiryCal.set(Calendar.HOUR, 0);
    expiryCal.set(Calendar.MINUTE, 0);
    expiryCal.set(Calendar.SECOND, 0);
    expiryCal.set(Calendar.MILLISECOND, 5);

    if (currCal.getTime().getTime() >= expiryCal.getTime().getTime()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * After LicenseChecker.checkLicense runs, pending type 144 is granted only when there is no DRM
   * license, a configuration is loaded, the user was not notified and its AOTA value is 1.
   */
  private void applyDefaultState() {
    LicenseChecker.checkLicense(null, false);
    // no DRM license but an over-the-air configuration: grant a pending license
    if (drmManager.getVerifier().getLicenseInfo() == null &&
        sessionConfig.licenseInfo != null &&
        !notified &&
        sessionConfig.licenseInfo.getLicenseTypeBasicInfo().getAOTA() == 1) {
      licenseGranted = true;
      pendingLicType = 144;
    }
  }

  /**
   * Runs the license checker only when no configuration has been loaded yet.
   */
  public final void ensureConfig() {
    if (sessionConfig.licenseInfo == null) {
      LicenseChecker.checkLicense(null, false);
    }
  }

  /**
   * Returns true after starting ExitAlertThread on an unsupported device, so callers stop at once.
   */
  private boolean launchDeviceCheck() {
    if (!isDeviceSupported()) {
      new ExitAlertThread(this).start();
      return true;
    }
    return false;
  }

  /**
   * Checked in order: result 1 without a granted license allows type 1; trial result 15 allows
   * types 1 and 2 when LMTrialUtil.handleTrial agrees; a set trialFlag starts InitThread and
   * allows the feature. In every other case LicenseCheckThread is started and false is returned.
   */
  public final boolean checkFeature(int licType) {
    if (launchDeviceCheck()) {
      return false;
    }
    int checkStatus = drmManager.checkLicense();
    if (licenseGranted != true && checkStatus == 1 && licType == 1) {
      return true;
    } else if (checkStatus == 15 && (licType == 1 || licType == 2) &&
        LMTrialUtil.handleTrial(notified))
    {
      return true;
    } else if (trialFlag) {
      InitThread init = new InitThread(this);
      init.start();
      return true;
    } else {
      new LicenseCheckThread(this, licType).start();
      return false;
    }
  }

  /**
   * Any exception ends this method with no status sent; reqAck stays 0 when no SMS records are
   * stored.
   */
  public final void checkPayment(boolean showPaymentOptions) {
    try {
      int payType = 0, maxMode = 0, actionType = 0, reqAck = 0;
      LicenseType licType = null;
      String licData = null;
      Object[] storedRec = new SmsRecordStore().loadRecords();
      if (storedRec != null && storedRec.length > 0) {
        payType = Integer.parseInt((String) storedRec[0]);
        maxMode = Integer.parseInt((String) storedRec[1]);
        licType = (LicenseType) storedRec[2];
        licData = (String) storedRec[3];
        reqAck = Integer.parseInt((String) storedRec[4]);
      }
      PaymentManager pymtMgr = new PaymentManager();
      // resume the payment kept in the stored SMS records
      if ((payType != 0) && (payType < maxMode)) {
        PaymentManager.payViaMode3(payType, licType, licData, reqAck);
        return;
      } else {
        DBStore db = new DBStore(SmsLicenseListener.storeName);
        String[] dbArray = db.getRecords();
        if (dbArray != null && dbArray.length > 0) {
          // SMS database fields: 1 counts expiry checks, 2 holds the maximum modes, 3 and 4 are
          // "true"/"false" flags, and 6 is the timer interval. The next mode comes from 8 when SMS
          // advance is available, else from 7. Any value other than "false" at index 4 counts as
          // true.
          int checkExpiry = Integer.parseInt(dbArray[1]);
          int maxModes = Integer.parseInt(dbArray[2]);
          boolean isSMSAdvAvailable = dbArray[4].equals("false") ? false :
              true;
          boolean checkMode3;
          int nextMode;
          if (isSMSAdvAvailable) {
            nextMode = Integer.parseInt(dbArray[8]);
          } else {
            nextMode = Integer.parseInt(dbArray[7]);
          }
          checkMode3 = nextMode == 3 ? true : false;
          if (checkExpiry > 0 && dbArray[3].equals("false")) {
            if (isSMSAdvAvailable) {
              // confirmation alert with a gauge; a timer task runs after 20 seconds
              int timeInterval = Integer.parseInt(dbArray[6]);
              String alertText = I18nSupport.getMessage(MessageConstants.qtn_oxy_lbl_watiting_msg);
              running = true;
              MicroUi.saveCurrDispl();
              LmGauge gauge = new LmGauge(null, false, 10, 1);
              Command okCmd = new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_cancel), Command.CANCEL, 0);
              LmAlert alert = new LmAlert(null, alertText, null,
                                          AlertType.CONFIRMATION);
              alert.setTimeout(Alert.FOREVER);
              alert.addCommand(okCmd);
              alert.setIndicator(gauge);
              gauge.startGauge();
              timer = new Timer();
              ExpiryAlertTask timeoutTask = new ExpiryAlertTask(this,
                  timeInterval);
              timer.schedule(timeoutTask, 20000L);
              MicroUi.showAndReadCommand(alert);
              running = false;
              timer.cancel();
              ((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(5);
              return;

            } else {
              // next mode 3: process the payment directly
              if (checkMode3) {
                pymtMgr.processPayment();
              } else {
                Thread popupTrialExpiredAlertThread = new ExitPromptThread(this,
                    reqAck);
                popupTrialExpiredAlertThread.start();
              }
            }
          } else {
            pymtMgr.processPayment();
          }
          return;
        } else if (showPaymentOptions) {
          pymtMgr.processPayment();
          return;
        } else {
          ((LicenseManagerIntf) MicroUi.lmMidlet).
              _notifyStatus(2);
        }
      }
    } catch (Exception e) {
    }
  }

  // Convenience methods

  public final LmAppConfigIntf getAppConfig() {
    return sessionConfig.licenseInfo;
  }

  public final LmDrmVerifierIntf getVerifier() {
    return drmManager.getVerifier();
  }

  /**
   * Clearing the grant also resets the pending license type to -1.
   */
  public final void setLicenseGranted(boolean granted) {
    licenseGranted = granted;
    if (!licenseGranted) {
      pendingLicType = -1;
    }
  }

  public final void setNotified(boolean notified) {
    this.notified = notified;
  }

  private static boolean isPushPortRegistered() {
    String[] list = PushRegistry.listConnections(true);
    boolean isPortMatched = false;
    int portno = 50000;
    DBStore db = new DBStore(SmsLicenseListener.storeName);
    if (db.dbExists()) {
      try {
        String[] dbArray = db.getRecords();
        portno = Integer.parseInt(dbArray[0]);
      } catch (Exception e) {
      }
    }
    if (list != null && list.length > 0) {
      String port = "";
      for (int i = 0; i < list.length; i++) {
        String listVal = list[i];
        int lastIndex = listVal.lastIndexOf(':');
        if (lastIndex >= 0) {
          port = listVal.substring(lastIndex + 1);
        }
        // If the port got found in the push registry
        if (port.equals(String.valueOf(portno))) {
          isPortMatched = true;
        }
      }
    }
    return isPortMatched;
  }

  /**
   * The push port is removed first, then the SMS records and database, and finally the temporary
   * rights object.
   */
  public final void clearLicense(int lastLicType) {
    //remove the port from the push registry and clear the stored records
    new SmsRecordStore();
    SmsPortRegistrar.unregisterPort(lastLicType);
    SmsRecordStore.clearRecords();
    DBStore dbStore = new DBStore(SmsLicenseListener.storeName);
    dbStore.removeDBStore();

    drmManager.removeTempRO();
  }

  public final LicenseRecordStore getSessionConfig() {
    return sessionConfig;
  }

  /**
   * Any profile of MIDP-1.0 or configuration of CLDC-1.0, in any letter case, makes the device
   * unsupported; a null value is ignored.
   */
  private static boolean isDeviceSupported() {
    DeviceCapabilityIntf dm = DeviceAdapterFactory.getDeviceCapabilityDetector();
    String profile = dm.getProfile();
    String config = dm.getConfig();
    boolean status = true;
    if (profile != null && profile.toUpperCase().equals("MIDP-1.0")) {
      status = false;
    }
    if (config != null && config.toUpperCase().equals("CLDC-1.0")) {
      status = false;
    }
    return status;
  }

  /**
   * Without stored records the default state is applied instead of the given type.
   */
  private void applyLicense(int licType) {
    if (!sessionConfig.recordsFound) {
      applyDefaultState();
    } else {
      licenseGranted = true;
      pendingLicType = licType;
    }
  }

  /**
   * Falls back to a temporary rights object built from the stored rid when the verifier has no
   * license. A type 15 license is replaced by the stored trial rights object, or by the temporary
   * one when none is stored.
   */
  public final LicenseInfo getLicenseInfo() {
    LicenseInfo licInfo = null;
    LmDrmVerifierIntf verifier = drmManager.getVerifier();
    if (verifier != null) {
      licInfo = verifier.getLicenseInfo();
    }
    if (licInfo == null) {
      licInfo = new LmTempRO(sessionConfig.rid);
    }
    // For Trial license
    if (licInfo.getLicenseType() == 15) {
      licInfo = LMTrialUtil.loadTrialRO();
      if (licInfo == null) {
        licInfo = new LmTempRO(sessionConfig.rid);
      }
    }
    return licInfo;
  }

  // Setters / Getters for session fields

  public final void setTrialFlag(boolean trialFlag) {
    this.trialFlag = trialFlag;
  }

  public final boolean isTrialFlag() {
    return trialFlag;
  }

  public final boolean isLicenseGranted() {
    return licenseGranted;
  }

  public final boolean isNotified() {
    return notified;
  }

  public final PurchaseItem[] getPurchaseItems() {
    if (sessionConfig.licenseInfo != null) {
      return sessionConfig.licenseInfo.getPurchaseItems();
    }
    return null;
  }

  public final void startPaymentFor(int mode) {
    // The mode is used as an index into the license types; a mode at or past their count is
    // ignored.
    if (mode < sessionConfig.licenseInfo.getLicenseTypes().length) {
      PaymentManager pymtMgr = new PaymentManager();
      pymtMgr.selectLicenseType(mode);
    }
  }

  public final void payServiceFee(int type, String resellerInfo) {
    // Stops when the device check fails; otherwise it loads the configuration if needed before
    // paying.
    if (!launchDeviceCheck()) {
      ensureConfig();
      PaymentManager pymtMgr = new PaymentManager();
      pymtMgr.makePayment(type, resellerInfo);
    }
  }

  public final int getLicenseCheckResult() {
    return drmManager.checkLicense();
  }

  static void showUpgradeAlert(LicenseGuard license) {
    final LicenseGuard lm = license;
    // The two checks are separate: an ungranted but notified state asks the user, and a granted
    // state launches the update with pendingLicType and trialFlag.
    if (!lm.licenseGranted && lm.notified) {
      UpdateLauncher launcher = new UpdateLauncher();
      MicroUi.saveCurrDispl();
      Command selCmd = AlertUtility.displayAlertWithYesNo(I18nSupport.
          getMessage(MessageConstants.qtn_upd_title),
          I18nSupport.getMessage(MessageConstants.qtn_upd_conn_msg));
      String label = selCmd.getLabel();
      // "Yes" starts update type 132, using the stored update URL, rid and country code when
      // records exist; any other answer shows a notice and starts UpgradeDestroyAppThread.
      if (label.equals(I18nSupport.getMessage(MessageConstants.qtn_lbl_yes))) {
        LmAlert alert = new LmAlert(I18nSupport.getMessage(MessageConstants.qtn_upd_title),
                                    I18nSupport.getMessage(MessageConstants.qtn_upd_updating), null,
                                    AlertType.CONFIRMATION);
        alert.setTimeout(9000);
        MicroUi.setPreviousDisplay();
        MicroUi.show(alert);
        MicroUi.setPreviousDisplay();
        UpdateProtocol updatePro = null;
        LicenseRecordStore config = LmController.getConfigReader();
        if (config.recordCount > 0) {
          updatePro = new UpdateProtocol(132,
                                         config.updateUrl, config.rid,
                                         0,
                                         config.countryCode);
        } else {
          updatePro = new UpdateProtocol(132,
                                         0, null);
        }
        updatePro.startUpdate();
      } else {
        MicroUi.setPreviousDisplay();
        MicroUi.showAndReadCommand(AlertUtility.displayAlertWithOk(
            I18nSupport.getMessage(MessageConstants.qtn_upd_title), I18nSupport.getMessage(MessageConstants.qtn_lbl_upd_req)));
        UpgradeDestroyAppThread destroyApp = new UpgradeDestroyAppThread(launcher);
        destroyApp.start();
      }
    }
    if (lm.licenseGranted) {
      UpdateLauncher launcher = new UpdateLauncher();
      launcher.launchUpdate(lm.pendingLicType, lm.trialFlag);
    }
  }
}
