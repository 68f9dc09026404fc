/*
 * Pays for a license by sending one or more SMS messages to operator short codes, and drives the
 * screens around that payment. The constructor loads the operator's price category, whose SMS
 * count decides between the single-message and multi-message screens. commandAction reacts to form
 * commands, and the accept command leads to processPay, which sends one message per call and
 * advances the static msgIndex. The first send allocates a port, creates a transaction id and
 * starts the listener and background threads; later sends pick their short code through
 * selectShortCode, and beginPayment lets an interrupted run resume after a given message.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conf.ShortCode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.main.ui.PsmsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsPayment extends CounterBaseForm implements Payment
{
    /**
     * Sent as the second token of every payload and returned by getVersion.
     */
    private static String version = "V1.5";

    LicenseType licenseType;

    PayMode payMode;

    /**
     * Transaction id placed in each payload; set on the first send from the current time in base
     * 16, or by beginPayment when resuming.
     */
    String txId = null;

    /**
     * Holds the port allocated on the first send, or the value given to beginPayment; processPay
     * sends only when it is at least 50000.
     */
    int resultCode = 0;

    /**
     * One-based index of the next message to send, static so it is shared by every instance; a
     * value above smsCount means the run is complete.
     */
    private static int msgIndex = 1;

    /**
     * Position in the price category's short code array for the current message; set by
     * selectShortCode and reset to 0 by the confirm command.
     */
    private int shortCodeIndex = 0;

    /**
     * Number of messages the price category requires; 1 selects the single-message screen.
     */
    int smsCount;

    private PriceCategory priceCategory;

    private ShortCode shortCode;

    private PsmsUi psmsUi;

    /**
     * Taken from item 1 of the form whose accept command was pressed; processPay starts and stops
     * it around each send.
     */
    private LmGauge gauge = null;

    public SmsPayment(LicenseType licenseType, PayMode payMode)
    {        
        this.licenseType = licenseType;
        this.payMode = payMode;

        //Check if the WMA API is available, otherwise exit.
        DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
        // Without WMA the constructor returns before priceCategory, smsCount and psmsUi are
        // assigned.
        if (!deviceCapabilityDetector.hasWMA())
        {
            return;
        }
        
        //Without operator info no payment is possible; inform the user.
        OperatorInfo oprInfo = LmController.getOprInfo();
        if (oprInfo == null)
        {
            LmDataAccessIntf lmInfo = LmController.getLicenseManager();
            LmAlert messageAlert = new LmAlert(lmInfo.getAppName(), I18nSupport.getMessage(MessageConstants.qtn_psms_no_oprt_support), null, AlertType.INFO);
            MicroUi.showAndReadCommand(messageAlert);
            return;
        }
        
        // The pay mode names the price category, and that category's SMS count fixes how many
        // messages processPay must send.
        priceCategory = LmController.getOprInfo().getPriceCatgrObj(payMode.getPriceCategory());
        smsCount = priceCategory.getSMSCount();
        // Initialize the attemptCount
        attemptCount = getRecordValue(1);
        psmsUi = new PsmsUi(this);
    }

    public final void beginPayment(int id, String transId, int portNum)
    {
        /*
         * Continues the payment with the message following the one given by id.
         */
        msgIndex = id + 1;
        // The caller's transaction id and port are reused so the remaining messages carry the same
        // values; for example, id 2 resumes with message 3, whose short code selectShortCode then
        // picks.
        txId = transId;
        resultCode = portNum;
        deviceId = getDeviceId();
        selectShortCode();
        psmsUi.displMultiSMSUi(msgIndex, smsCount);
    }

    /**
     * Selects the short code for the current sms index.
     */
    private void selectShortCode()
    {
        // Each short code carries a message count, parsed as a decimal integer, and the loop adds
        // the counts until the running total reaches msgIndex. With counts 2 and 3, msgIndex 3
        // passes the first code (total 2) and stops at index 1 (total 5). If msgIndex is above the
        // sum, shortCodeIndex keeps its previous value.
        ShortCode[] shortCodes = priceCategory.getShortCode();

        int totCount = 0;
        for (int i = 0; i < shortCodes.length; i++)
        {
            totCount = totCount + Integer.parseInt(shortCodes[i].getCount());
            if (msgIndex <= totCount)
            {
                shortCodeIndex = i;
                break;
            }
        }
        shortCode = shortCodes[shortCodeIndex];
    }

    /**
     * Returns the version of this payment module
     * 
     * @return String version
     */
    public final String getVersion()
    {
        return version;
    }

    /**
     * Shows the payment confirmation screen.
     */
    public final void makePay()
    {
        psmsUi.dispConfirmUI();
    }

    /**
     * Generates the payload to be sent in the sms
     * 
     * @return String payload
     **/
    public final String generatePayload(String transToken)
    {
       
        LmAppConfigIntf lmInfo = LmController.getAppConfig();
        DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();

        StringBuffer payload = new StringBuffer();

        // The payload is the short code keyword, a space, then slash-separated fields in a fixed
        // order.
        payload.append(shortCode.getKword());
        payload.append(" ");
        payload.append(version);
        payload.append("/");

        // The build version is written in lowercase hex and left-padded with zeros to four digits:
        // 42 gives 2a and then 002a; four or more digits are kept as they are.
        String buildVer = Integer.toHexString(LmController.getBuildVersion());
        if (buildVer.length() == 1)
        {
        	buildVer="000"+buildVer;
        }
        else if (buildVer.length() == 2)
		{
        	buildVer="00"+buildVer;
		}
        else if (buildVer.length() == 3)
        {
            buildVer="0"+buildVer;
        }
        payload.append(buildVer);
        payload.append("/");

        // The current one-based msgIndex, so each message of a run carries a different value.
        payload.append(Integer.toString(msgIndex));
        payload.append("/");

        // Build the payload string
        payload.append(transToken);
        payload.append("/");
        // The AID is split after its third character into two fields; it needs at least three
        // characters or substring throws.
        payload.append(LmController.getAid().substring(0, 3));
        payload.append("/");
        payload.append(LmController.getAid().substring(3));
        payload.append("/");
        payload.append(lmInfo.getRID());

        payload.append("/");
        payload.append(deviceId);

        payload.append("/");
        payload.append(String.valueOf(licenseType.getId()));

        payload.append("/");
        payload.append(shortCode.getPrice());

        payload.append("/");
        payload.append(priceCategory.getPrice());

        payload.append("/");
        payload.append(deviceCapabilityDetector.getDeviceInfo());

        payload.append("/");
        payload.append(deviceCapabilityDetector.getOprInfo());

        payload.append("/");
        payload.append(deviceCapabilityDetector.getPlatformId());

        payload.append("/");
        // The allocated port number, or the value set by beginPayment.
        payload.append(resultCode);

        payload.append("/");
        payload.append(licenseType.getLicLength());
        
        payload.append("/");
        payload.append(String.valueOf(licenseType.getContentId()));

        // Add the opaque information supplied by the Application at
        // the end of the payload.
        String mid = LmController.getAppSpecificData();
        // Application data is appended only when it is non-null and non-empty; otherwise the
        // payload ends with the content id.
        if (mid != null && !mid.equals(""))
        {
            payload.append("/");
            payload.append(mid);
        }
        return payload.toString();
    }

    /**
     * Sends the next payment SMS and updates the UI with the outcome.
     */
    public final int processPay()
    {
        ShortCode[] shortCodes = priceCategory.getShortCode();
        // Stays -1 unless the final message of the run was sent.
        int result = -1;

        MessageConnection conn = null;
        SmsRecordStore smsRSObj = new SmsRecordStore();
        SmsPortRegistrar portregistrar=null;
        
        try
        {
            // Only the first message increments the attempt counter, reads the device id,
            // allocates a port for the current short code and creates a transaction id; later
            // messages only reselect the short code for msgIndex.
            if (SmsPayment.msgIndex == 1)
            {
                incrementCount();
                deviceId = getDeviceId();
                portregistrar = new SmsPortRegistrar(shortCodes[shortCodeIndex].getSCode());
                resultCode = portregistrar.allocatePort();
                txId = Long.toString(System.currentTimeMillis(), 16);
            }
            else
            {
                selectShortCode();
            }
            if(resultCode >= 50000)
            {                
                gauge.startGauge();                
                String payload = generatePayload(txId);
                
                final String urlString = "sms://" + shortCode.getSCode();
                
                conn = (MessageConnection) Connector.open(urlString);

                TextMessage tmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                tmsg.setPayloadText(payload);
                conn.send(tmsg);

                // After the first message, the listener is started with the port, message count,
                // pay mode and transaction id, and two background threads are started for storage
                // and this payment.
                if (1 == SmsPayment.msgIndex)
                {
                    SmsLicenseListener smsListener = SmsLicenseListener.getInstance(false);
                    smsListener.startListening(resultCode, smsCount, smsCount, false, false, null, payMode.getId(), txId);

                    new DbStoreThread(this, smsRSObj, msgIndex).start();

                    new TempRoThread(this).start();
                }
                else if (SmsPayment.msgIndex < smsCount)
                {
                    // Middle messages record progress: with smsCount 3, message 2 calls
                    // updateRemaining(2), while message 3 skips it because the run ends there.
                    SmsRecordStore.updateRemaining(SmsPayment.msgIndex);
                }
                SmsPayment.msgIndex++;
                // Past the last message the stored records are cleared, the trial message is shown
                // and 0 is returned; otherwise the screen for the next message appears.
                if (SmsPayment.msgIndex > smsCount)
                {
                    SmsRecordStore.clearRecords();

                    gauge.stopGauge();                    
                    showTrialMessage();
                    result = 0;
                }
                else
                {
                    gauge.stopGauge();
                    psmsUi.displMultiSMSUi(SmsPayment.msgIndex, smsCount);
                }
            }
            else if (resultCode == 1)
            {
                // A result code of 1 starts the warning thread; any other value below 50000 falls
                // through to the alert thread.
                new StartAppWarningThread(this).start();
            }
            else
            {
                new StartAppAlertThread(this).start();
            }
        }
        catch (Exception e)
        {            
            // On any failure the gauge is stopped, and the port is released only if it was
            // allocated during this call, so a failing later message keeps the port from the
            // first.
            gauge.stopGauge();
            if(portregistrar != null)
            {
                SmsPortRegistrar.unregisterPort(resultCode);
            }
            new StartAppInfoAlertThread(this).start();
        }
        finally
        {
            // Errors while closing are ignored so they cannot change the returned result.
            try
            {
                if(conn!= null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
                        
        return result;
    }

    public final LicenseType getLicenseType()
    {
        return this.licenseType;
    }

    public final PayMode getPayMode()
    {
        return this.payMode;
    }

    public final void commandAction(Command command, Displayable displ)
    {
        // Commands are told apart by comparing their labels with the localized texts, and forms by
        // their id strings.
        String currentFormId = ((LmForm) (displ)).getIdString();

        if (I18nSupport.getMessage(MessageConstants.qtn_lbl_confo).equals(command.getLabel()))
        {
            if ("agrfrm".equals(currentFormId))
            {
                // Confirming the agreement restarts from message 1 at the first short code; one
                // required message shows the single-SMS screen, more show the multi-SMS screen.
                shortCodeIndex = 0;
                shortCode = priceCategory.getShortCode()[shortCodeIndex];
                msgIndex = 1;
                if (smsCount == 1)
                {
                    psmsUi.dispSingleSMSUi();
                }
                else
                {
                    psmsUi.displMultiSMSUi(msgIndex, smsCount);
                }
            }
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_ok).equals(command.getLabel()))
        {
            if ("tymsg".equals(currentFormId))
			{
				// License type 3 reports status 0; otherwise an attempt count of 1 reports 6 and
				// any other count reports 5.
				if (this.licenseType.getId() == 3)
				{
					((LicenseManagerIntf) (MicroUi.lmMidlet)).
                    _notifyStatus(0);
				}
				else if (attemptCount == 1)
				{
					((LicenseManagerIntf) (MicroUi.lmMidlet)).
                    _notifyStatus(6);
				}
				else
				{
					((LicenseManagerIntf) (MicroUi.lmMidlet)).
                    _notifyStatus(5);
				}
			}
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_psms_accept_lbl).equals(command.getLabel()))
        {
            if ("smsg".equals(currentFormId) || "mmsg".equals(currentFormId))
            {
                ((LmForm) (displ)).removeCommand(command);

                // The accept command is removed before sending, so the same screen cannot start a
                // second send; item 1 of the form must be the gauge or the cast fails.
                gauge = (LmGauge) ((LmForm) (displ)).get(1);

                processPay();
            }
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_cancel).equals(command.getLabel()))
        {
            // On the single-message form, or before any message has been sent, cancel returns to
            // the payment options; once msgIndex is past 1 it starts the destroy prompt thread
            // instead.
            if ("smsg".equals(currentFormId))
            {
                showPaymentOptions();

            }
            else if (SmsPayment.msgIndex > 1)
            {
                new ShowDestroyPromptThread(this).start();

            }
            else
            {
                showPaymentOptions();
            }
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_back).equals(command.getLabel()))
        {
            if ("agrfrm".equals(currentFormId))
            {
                // Back from the agreement goes to the pay mode list when the selected license type
                // has several pay modes, otherwise to the license type list.
                LicenseType selectedLic = LmController.getAppConfig().getLicenseTypes() [PaymentManager.getSelectedLicType()];
                
                PayMode[] payModes = selectedLic.getPayModes();

                if (payModes.length > 1)
                {
                    new PaymentOptionsUi().displayPayModes(PaymentManager.getSelectedLicType());
                }
                else
                {
                    new LicenseOptionsUi().displayLicTypes();
                }
            }
            else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_exit).equals(command.getLabel()))
            {
				new AppDestroyer(this).start();
			}
        }
        else if (I18nSupport.getMessage(MessageConstants.qtn_lbl_select).equals(command.getLabel()))
        {
            if ("agrfrm".equals(currentFormId))
            {
                // Select on the agreement form is handed to psmsUi.removeSelect with that form.
                psmsUi.removeSelect(((LmForm) (displ)));

            }
        } 
    }

    private static void showPaymentOptions()
    {
        {
            // The pay mode list is shown only when the license type has several pay modes and
            // PaymentManager reports more than one displayed; otherwise the license type list is
            // shown.
            LicenseType selectedLic = LmController.getAppConfig().getLicenseTypes() [PaymentManager.getSelectedLicType()];

            PayMode[] payModes = selectedLic.getPayModes();

            if (payModes.length > 1)
            {
                if (PaymentManager.getDispPayModeCount() > 1)
                {
                    new PaymentOptionsUi().displayPayModes(PaymentManager.getSelectedLicType());
                }
                else
                {
                    new LicenseOptionsUi().displayLicTypes();
                }
            }
            else
            {
                new LicenseOptionsUi().displayLicTypes();
            }
        }

    }
}
