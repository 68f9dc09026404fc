/*
 * Handles a license purchase paid by SMS. The constructor looks up the operator keyword and
 * number, makePay shows a priced confirmation form, and commandAction answers that form's commands
 * by starting helper threads. processPay allocates an SMS port, builds an encrypted bit-packed
 * request through generatePayload and sends it to the operator number. After the send it starts
 * the license listener, a record-store thread and a temporary rights object. The balance field
 * links the two methods, and the static timer and confirmPending belong to the waiting alert
 * started from commandAction.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.CurrencyCodes;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.drm.CryptoEngine;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.OxiCashUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.BitEncoder;
import com.ellavik.util.CurrencyFormatter;

import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Serves as the Payment for one license type and pay mode and as the CommandListener of the
 * confirmation form it displays, so that form's buttons land in commandAction.
 */
final class LicensePayment extends CounterBaseForm implements Payment {
    PayMode             payMode;
    LicenseType         licenseType;

    private static String version = "V1.5";
    /**
     * Passed to RecordStoreThread with each sent request; nothing in this class changes it.
     */
    private static int sessionId = 1;
    /**
     * Set in processPay from SmsPortRegistrar.allocatePort, then used twice: it picks the branch
     * after allocation (50000 or more sends, 1 warns, anything else offers a retry) and is packed
     * as a 16-bit field by generatePayload, so the payload must be built after allocation.
     */
    int                 balance = 0;
    /**
     * Send time rounded down to the whole minute, as milliseconds in hexadecimal text, for
     * generateTempRO.
     */
    private String      payTime;
    /**
     * Number the request SMS goes to; null when the device lacks WMA or no operator info exists.
     */
    private String      smsNumber;
    /**
     * Placed first in the SMS body before a space; null under the same conditions as smsNumber.
     */
    private String      keyWord;
    /**
     * 1 once operator info is found, otherwise 0; passed twice to startListening and read through
     * getAccountFound.
     */
    private int         accountFound;

    /**
     * Replaced by a new Timer each time the waiting alert is started from commandAction.
     */
    public static Timer timer = null;

    /**
     * Reset to true just before each waiting alert is built; static, so all instances share it.
     */
    static boolean      confirmPending = true;

    public LicensePayment(LicenseType lType, PayMode pMode) {
        licenseType = lType;
        payMode = pMode;
        DeviceCapabilityIntf caps = DeviceAdapterFactory
                .getDeviceCapabilityDetector();
        // Without WMA the constructor returns early, leaving smsNumber and keyWord null,
        // accountFound 0 and attemptCount not loaded.
        if (!caps.hasWMA()) {
            return;
        }
        OperatorInfo oprInfo = LmController.getOprInfo();
        // A missing operator is reported by an alert from a separate thread, and the operator
        // fields stay unset.
        if (oprInfo == null) {
            AlertUtility.displayAlertInThread((LmController.getLicenseManager())
                    .getAppName(),
                    I18nSupport.getMessage(MessageConstants.qtn_psms_no_oprt_support));
        } else {
            keyWord = oprInfo.getOxiKeyWord();
            smsNumber = oprInfo.getOxiNum();
            accountFound = 1;
        }
        // Loads the attempt count from record 2, the same record saveCount(2) writes after a send.
        attemptCount = getRecordValue(2);
    }

    /**
     * Writes fixed-width fields into BitEncoder, encrypts the bytes with CryptoEngine and returns
     * keyword, a space, the literal 07 and the encodeBase64 text; changing the order or width of
     * any field moves every field after it.
     */
    public final String generatePayload(String activationTime) {
        BitEncoder bitEncoder = new BitEncoder();
        DeviceCapabilityIntf caps = DeviceAdapterFactory
                .getDeviceCapabilityDetector();
        LmAppConfigIntf appConfig = LmController.getAppConfig();
        bitEncoder.addValue(7, 3);
        bitEncoder.addValue(15, 10);
        bitEncoder.addValue(1, 5);
        bitEncoder.addValue(2, 16);
        bitEncoder.addValue(1, 16);
        // activationTime must be decimal text; processPay passes the send time in whole minutes,
        // written as 32 bits.
        bitEncoder.addLongValue(Long.parseLong(activationTime), 32);
        String deviceInfo = caps.getDeviceInfo();

        if (deviceInfo != null) {
            // A leading BTM or R is stripped before the hex parse; a 4-bit code recording which
            // prefix was present is appended near the end.
            if (deviceInfo.startsWith("BTM")) {
                deviceInfo = deviceInfo.substring(3);
            } else if (deviceInfo.startsWith("R")) {
                deviceInfo = deviceInfo.substring(1);
            }
            // The rest is split after 7 characters and each part parsed as hexadecimal into 32
            // bits; seven hex digits need at most 28 bits. For example 0123456789AB gives 0123456
            // and 789AB, while a 5-character value stays whole on the left and 0 is sent on the
            // right.
            String devInfoLeft =
                deviceInfo.substring(0, Math.min(7, deviceInfo.length()));
            String devInfoRight = deviceInfo.length() > 7 ? deviceInfo
                    .substring(7) : "0";
            bitEncoder.addLongValue(Long.parseLong(devInfoLeft, 16), 32);
            bitEncoder.addLongValue(Long.parseLong(devInfoRight, 16), 32);
        }
        // Measured after stripping and written later as a 4-bit field, which holds 0 to 15.
        int devInfoLen = deviceInfo.length();
        String operatorInfo = caps.getOprInfo();
        if (operatorInfo != null) {
            // Operator info gets the same split with a leading S stripped, flagged later by its
            // own 4-bit code.
            if (operatorInfo.startsWith("S")) {
                operatorInfo = operatorInfo.substring(1);
            }
            String oprInfoLeft =
                operatorInfo.substring(0, Math.min(7, operatorInfo.length()));
            String oprInfoRight = operatorInfo.length() > 7 ? operatorInfo
                    .substring(7) : "0";
            bitEncoder.addLongValue(Long.parseLong(oprInfoLeft, 16), 32);
            bitEncoder.addLongValue(Long.parseLong(oprInfoRight, 16), 32);
        }
        int oprInfoLen = operatorInfo.length();
        bitEncoder.addValue(Integer.parseInt(caps.getPlatformId()), 8);
        bitEncoder.addValue(0, 32);
        bitEncoder.addValue(1, 16);
        bitEncoder.addValue(Integer.parseInt("2"), 32);
        bitEncoder.addValue(Integer.parseInt("1"), 32);
        String appId = LmController.getAid();
        // Each of the first three id characters becomes its index in a 64-character alphabet, 6
        // bits apiece, forming one 18-bit value; the remainder is parsed as decimal into 14 bits.
        // For A1B0042: 10<<12 + 1<<6 + 11 = 41035, and 0042 gives 42.
        String aidSubStr = appId.substring(0, 3);
        int aidShortVal = 0;
        if (aidSubStr.length() == 3) {
            aidShortVal = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-"
                    .indexOf(aidSubStr.charAt(0)) << 12;
            aidShortVal += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-"
                    .indexOf(aidSubStr.charAt(1)) << 6;
            aidShortVal += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-"
                    .indexOf(aidSubStr.charAt(2));
        }
        bitEncoder.addValue(aidShortVal, 18);
        bitEncoder.addValue(Integer.parseInt(appId.substring(3)), 14);
        // Reseller id and the pay mode price must be plain integer text, since both go through
        // Integer.parseInt.
        bitEncoder.addValue(Integer.parseInt(appConfig.getRID()), 18);
        bitEncoder.addValue(Integer.parseInt(payMode.getPrice()), 32);
        bitEncoder.addValue(CurrencyCodes.getCurrencyId(appConfig
                .getCurrency().getCurrency()), 8);
        bitEncoder.addValue(0, 6);
        bitEncoder.addValue(licenseType.getId(), 6);
        if (licenseType.isSubscription()) {
            bitEncoder.addValue(1, 1);
        } else {
            bitEncoder.addValue(0, 1);
        }
        bitEncoder.addValue(licenseType.getContentId(), 12);
        //Add license length
        bitEncoder.addValue(licenseType.getLicLength(), 12);
        bitEncoder.addValue(0, 1);
        bitEncoder.addValue(0, 8);

        // A 2-bit mode code: pay mode 20 gives 0; pay mode 21 gives 1 when the card number is
        // empty or the text null, and 2 otherwise, including a real null. Any other pay mode id
        // writes no bits here.
        if (payMode.getId() == 20) {
            bitEncoder.addValue(0, 2);
        } else if (payMode.getId() == 21) {
            String oxiCashCrdNum = OxiCashUi.getOxiCashCrdNum();
            if (oxiCashCrdNum != null
                    && (oxiCashCrdNum.length() == 0 || oxiCashCrdNum
                            .equals("null"))) {
                bitEncoder.addValue(1, 2);
            } else {
                bitEncoder.addValue(2, 2);
            }
        }

        String oxiCashCrdNum = OxiCashUi.getOxiCashCrdNum();

        // Card number and password are each sent as an 8-bit length then one 8-bit field per
        // character; null or empty gives a single zero length, and a 6-digit card adds 7 bytes.
        if (oxiCashCrdNum == null || oxiCashCrdNum.length() == 0) {
            bitEncoder.addValue(0, 8);
        } else {
            bitEncoder.addValue(oxiCashCrdNum.length(), 8);
            for (int j = 0; j < oxiCashCrdNum.length(); j++) {
                char ch = oxiCashCrdNum.charAt(j);
                bitEncoder.addValue(ch, 8);
            }
        }

        String oxiCashPassword = OxiCashUi.getOxiPassWord();
        if (oxiCashPassword == null || oxiCashPassword.length() == 0) {
            bitEncoder.addValue(0, 8);
        } else {
            bitEncoder.addValue(oxiCashPassword.length(), 8);
            for (int j = 0; j < oxiCashPassword.length(); j++) {
                char ch = oxiCashPassword.charAt(j);
                bitEncoder.addValue(ch, 8);
            }
        }

        bitEncoder.addValue(balance, 16);

        // Reads the unstripped values again to code the removed prefixes: BTM 1, R 2, none 0 for
        // the device; S 1, none 0 for the operator.
        String dev = caps.getDeviceInfo();
        if (dev.startsWith("BTM")) {
            bitEncoder.addValue(1, 4);
        } else if (dev.startsWith("R")) {
            bitEncoder.addValue(2, 4);
        } else {
            bitEncoder.addValue(0, 4);
        }

        String opr = caps.getOprInfo();
        if (opr.startsWith("S")) {
            bitEncoder.addValue(1, 4);
        } else {
            bitEncoder.addValue(0, 4);
        }

        bitEncoder.addValue(devInfoLen, 4);
        bitEncoder.addValue(oprInfoLen, 4);

        byte[] payload = bitEncoder.toByteArray();
        CryptoEngine cryptoEngine = new CryptoEngine();
        byte[] encryptedPayload = cryptoEngine.encrypt(payload, true);
        StringBuffer smsMessage = new StringBuffer();
        smsMessage.append(keyWord);
        smsMessage.append(" ");
        smsMessage.append("07");
        smsMessage.append(encodeBase64(encryptedPayload));
        return smsMessage.toString();
    }

    public final String getVersion() {
        return version;
    }

    /**
     * Shows the confirmation form only when LmController has operator info; otherwise it returns
     * without changing the display. Its text and commands depend on pay mode id 20 or 21.
     */
    public final void makePay() {
        LicensePayment licensePayment = this;
        OperatorInfo oprInfo = LmController.getOprInfo();
        if (oprInfo != null) {
            CurrencyFormatter cf = new CurrencyFormatter();
            LmDataAccessIntf licenseManager =
                LmController.getLicenseManager();
            LmForm form = new LmForm(licenseManager.getAppName());
            LmStringItem appNameItem =
                new LmStringItem("",
                        licenseManager.getAppName() + "\n");
            LmStringItem priceItem =
                new LmStringItem("",
                        I18nSupport.getMessage(MessageConstants.qtn_lbl_price,
                                new String[] { cf.formatCurrency(licensePayment.payMode
                                        .getPrice(),null, null) }, null ) + "\n");
            Command nextCmd =
                new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_confo),
                        Command.OK, 0);
            form.append(appNameItem);
            form.append(priceItem);
            form.append("\n\r");
            if (licensePayment.payMode.getId() == 20) {
                form.append(new LmStringItem("", I18nSupport
                        .getMessage(MessageConstants.qtn_oxy_ser_includes_mrp_msg)));
                form.append("\n\r");
                form.append(new LmStringItem("",  
                        I18nSupport.getMessage(MessageConstants.qtn_oxy_ser_process_req_msg) 
                        + I18nSupport.getMessage(MessageConstants.qtn_oxy_ser_phone_standard_sms_msg)));
            } else if (licensePayment.payMode.getId() == 21) {
                String oxiCashCrdNum = OxiCashUi.getOxiCashCrdNum();
                String oxiCashNo = null;
                if (oxiCashCrdNum != null && oxiCashCrdNum.length() != 0) {
                    oxiCashNo = I18nSupport.getMessage(MessageConstants.qtn_oxy_lbl_ecashcard);
                } else {
                    oxiCashNo = I18nSupport.getMessage(MessageConstants.qtn_oxy_buy_ewallet);
                }
                form.append(new LmStringItem("", I18nSupport
                        .getMessage(MessageConstants.qtn_oxy_ser_confirming_purchase_msg,
                                new String[] { oxiCashNo }, null)));
                form.append("\n\r");
                form.append(new LmStringItem("", I18nSupport
                        .getMessage(MessageConstants.qtn_oxy_ser_phone_standard_sms_msg)));
            }
            form.addCommand(nextCmd);
            Command backCmd =
                new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_back),
                        Command.BACK, 1);
            Command destroyCmd =
                new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_exit),
                        Command.EXIT, 0);
            // For pay mode 20, Back appears only when there is another choice to return to,
            // meaning more than one purchase item or more than one pay mode for the selected
            // license type; otherwise Exit is offered. Other pay modes always get Back.
            if (licensePayment.payMode.getId() == 20) {
                PurchaseItem items[] = licenseManager.getAppConfig()
                        .getPurchaseItems();
                LicenseType licenseType =
                    licenseManager.getAppConfig().getLicenseTypes()[PaymentManager
                            .getSelectedLicType()];
                PayMode payModes[] = licenseType.getPayModes();
                if (items.length > 1 || payModes.length > 1) {
                    form.addCommand(backCmd);
                } else {
                    form.addCommand(destroyCmd);
                }
            } else {
                form.addCommand(backCmd);
            }
            form.setCommandListener(licensePayment);
            form.setIdString("agrfrm");
            MicroUi.setDisplay(form);
        }
    }

    public final LicenseType getLicenseType() {
        return licenseType;
    }

    public final PayMode getPayMode() {
        return payMode;
    }

    /**
     * Shows a progress alert with Cancel while sending, and returns 0 once the SMS is sent and the
     * listener, record thread and temporary rights object are started; the other paths leave -1
     * and start an alert thread.
     */
    public final int processPay() {
        MessageConnection smsConnection = null;
        int result = -1;
        SmsRecordStore smsRecordStore = new SmsRecordStore();
        MicroUi.saveCurrDispl();
        SmsPortRegistrar smsRegistar = null;
        LmGauge gauge = new LmGauge(null, false, 10, 1);
        LmAlert alert = AlertUtility.displayAlertWithCancel(null,
            I18nSupport.getMessage(MessageConstants.qtn_oxy_lbl_send_msg),
            gauge, new CancelCommandListener(this));
        gauge.startGauge();
        MicroUi.show(alert);

        try {
            alert = null;
            smsRegistar = new SmsPortRegistrar(smsNumber);
            balance = smsRegistar.allocatePort();
            // The hex round trip keeps the value, so tTime is whole minutes since the epoch. For
            // 1700000123456 ms, tTime is 28333335 and payTime is the hex of 1700000100000.
            String tymStamp = Long.toString(System.currentTimeMillis(), 16);
            long tTime = Long.parseLong(tymStamp, 16) / 1000 / 60;
            payTime = Long.toString(tTime * 60000, 16);
            if (balance >= 50000) {
                // The count is raised before sending, and saveCount(2) is reached only after send
                // returns.
                incrementCount();
                String activationTime = String.valueOf(tTime);
                String largePayload =
                    generatePayload(activationTime);
                smsConnection = (MessageConnection) Connector
                        .open("sms://" + smsNumber);
                TextMessage textMessage = (TextMessage) smsConnection
                        .newMessage(MessageConnection.TEXT_MESSAGE);
                textMessage.setPayloadText(largePayload);
                smsConnection.send(textMessage);
                saveCount(2);
                String price =
                    (new CurrencyFormatter()).formatCurrency(payMode.getPrice(), null, null);
                SmsLicenseListener.getInstance(false).startListening(
                        balance, accountFound, accountFound, false, true, price,
                        payMode.getId(), tymStamp);
                new RecordStoreThread(this, smsRecordStore, sessionId, tymStamp, price).start();
                LmController.getDRMVerifier().generateTempRO(licenseType.getId(),
                        licenseType.getLicLength(), payTime);
                result = 0;
                MicroUi.setPreviousDisplay();
                showTrialMessage();

            } else if (balance == 1) {
                new StartAppWarningAltThread(this).start();
            } else {
                MicroUi.setPreviousDisplay();
                new StartAppRetryAlertThread(this).start();
            }
        } catch (Exception e) {
            // The port is unregistered only if the registrar object was created, using the last
            // value assigned to balance.
            if (smsRegistar != null) {
                SmsPortRegistrar.unregisterPort(balance);
            }
            MicroUi.setPreviousDisplay();
            new RestartAlertThread(this).start();
        } finally {
            try {
                if (smsConnection != null) {
                    smsConnection.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Dispatches by comparing the command label with localized strings and by the form id, so each
     * label must differ from the others and forms with other ids are ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        LmForm currentDispl = (LmForm) d;
        String idStr = currentDispl.getIdString();
        if ((I18nSupport.getMessage(MessageConstants.qtn_lbl_confo)).equals(c.getLabel())) {
            /* Process payment after user agreement */
            if ("agrfrm".equals(idStr)) {
                new ProcessPayThread(this).start();
            }
        }

        // End of cmd.next

        else if ((I18nSupport.getMessage(MessageConstants.qtn_lbl_back)).equals(c
                .getLabel())) {

            if ("agrfrm".equals(idStr)) {
                PayMode payModes[];
                // These locals shadow the fields and come from PaymentManager's current selection,
                // not from this payment's own values.
                LicenseType licenseType =
                    LmController.getAppConfig().getLicenseTypes()[PaymentManager
                            .getSelectedLicType()];
                payModes = licenseType.getPayModes();
                PayMode payMode =
                    licenseType.getPayModes(PaymentManager.getSelectedPayMode());
                // Pay mode 21 returns to the saved display; otherwise the user goes to the
                // pay-mode list when the license type has several, else to the license type list.
                if (payMode.getId() == 21) {
                    MicroUi.setPreviousDisplay();
                } else if (payModes.length > 1) {
                    new PaymentOptionsUi()
                            .displayPayModes(PaymentManager.getSelectedLicType());
                } else {
                    new LicenseOptionsUi().displayLicTypes();
                }
            }
        }

        // End of Back
        else if ((I18nSupport.getMessage(MessageConstants.qtn_lbl_exit))
                .equals(c.getLabel())) {
            /* Destroy application after user agreement */
            if ("agrfrm".equals(idStr)) {
                new DestroyAppThread(this).start();
            }
        }

        // End of Destroy
        else if ((I18nSupport.getMessage(MessageConstants.qtn_lbl_ok)).equals(c
                .getLabel())) {
            // OK on the form with id tymsg: license type 3 reports status 0 to the midlet, and any
            // other type starts the wait for confirmation.
            if ("tymsg".equals(idStr)) {
                if (licenseType.getId() == 3) {
                    LicenseManagerIntf lmMidlet =
                        (LicenseManagerIntf) MicroUi.lmMidlet;
                    lmMidlet._notifyStatus(0);
                } else {
                	LicensePayment licensePayment = this;
                    confirmPending = true;
                    MicroUi.setPreviousDisplay();

                    LmGauge gauge =
                        new LmGauge(null, false, 10,
                                1);
                    Command cancelBtn =
                        new Command(I18nSupport
                                .getMessage(MessageConstants.qtn_lbl_cancel),
                                Command.CANCEL, 0);
                    LmAlert confirmAlert =
                        new LmAlert(
                                null,
                                I18nSupport.getMessage(MessageConstants.qtn_oxy_lbl_watiting_msg),
                                null, AlertType.CONFIRMATION);
                    // The 20000 ms timer task below handles the case where no confirmation arrives.
                    confirmAlert.setTimeout(Alert.FOREVER);
                    confirmAlert.addCommand(cancelBtn);
                    confirmAlert.setIndicator(gauge);
                    gauge.startGauge();
                    timer = new Timer();
                    AlertTimerTask timertask = new AlertTimerTask(licensePayment);
                    timer.schedule(timertask, 20000);
                    MicroUi.setPreviousDisplay();
                    // The alert is not displayed here; it is handed, with this payment, to
                    // AlertResultThread.
                    new AlertResultThread(licensePayment, confirmAlert).start();
                }
            }
        }
    }

    static int getAccountFound(LicensePayment licensePayment) {
        return licensePayment.accountFound;
    }

}
