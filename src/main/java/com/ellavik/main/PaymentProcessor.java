/*
 * Handles a card payment in two server round trips that share mutable fields with a worker thread.
 * processPay stores the card details and starts run in card mode against the payment gateway URL,
 * and the response is handed to handleResponse on a separate thread. handleResponse parses the
 * semicolon-separated reply, starts license parsing, shows order info, and for license types other
 * than 3 opens the e-mail form. processEmail then starts run again in e-mail mode, sending the
 * order number saved by handleResponse to the general server URL. cardPayment selects which
 * parameters run sends and how it finishes.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.conn.SecureConnection;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.exception.LmException;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.CreditCardUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;
import com.ellavik.util.DateFormatter;
import com.ellavik.util.StringTokenizer;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.bouncycastle.util.encoders.Base64;

final class PaymentProcessor implements Payment, Runnable{

	/**
	 * Holds the Payment options.
	 */
	private  PayMode payMode;
	
	/**
	 * Holds the License types.
	 */
	private  LicenseType licenseType;
	
	/**
	 * Holds the Product Name.
	 */
	private  String productName;
	
	/**
	 * Holds the Payment Version.
	 */
	private  static String version = "20";
	
	/**
	 * Holds the Card Number.
	 */
	private String cardNumber;
	
	/**
	 * Holds the Card Verification Code.
	 */
	private String cvc;
	
	/**
	 * Holds the Expiration Month.
	 */
	private String expMonth;
	
	/**
	 * Holds the Expiration Year.
	 */
	private String expYear;
	
	/**
	 * Holds the order number.
	 */
	private String orderNumber;
	
	/**
	 * Holds the Holder Name.
	 */
	private String holderName;
	
	/**
	 * Holds the Email address.
	 */
	private String email;
	
	
	
	/**
	 * Holds the Payment method.
	 */
	private boolean cardPayment = true;
	
	/**
	 * Holds the Payment Server URL.
	 */
	private String serverUrl;
	
	
	/**
	 * Holds the reference for Credit Card UI.
	 */
	private CreditCardUi ccInputUi;
	
	
	/**
	 * This is a constructor of PaymentProcessor class.
	 *
	 * @param	String		product name
	 * @param	LicenseType		licence type
	 * @param	int					pay mode
	 * 
	 */
	public PaymentProcessor(String productName, LicenseType licenseType, int payMode){
		this.licenseType = licenseType;
		// The int argument selects one of the license type's pay modes. Its price is sent in card
		// mode.
		this.payMode = licenseType.getPayModes(payMode);
		this.productName = productName;
		// One card input UI is built and reused. Both run's error path and the retry codes in
		// handleResponse show it again.
		ccInputUi = new CreditCardUi(this);
	}
	
	
	
	
	/**
     * gets the payment version.
     * 
     * @return	payment version
     */
	public final String getVersion() {		
		return version;
	}

	/**
     * make pay.
     * 
     * 
     */
	public final void makePay() {
		// Only shows the card input form. The payment starts later through processPay.
		ccInputUi.dispCCInputUI();
	}

	
	
	/**
     * Returns the payload to send to the server; this payment sends none.
     * 
     * @return	String 	Payment data
     */
	public final String generatePayload(String holderName){
		// Always returns an empty string, whatever holder name is given.
		return "";
	}
	
	
	/**
     * handles the payment response from server.
     * 
     * @param	byte[]	response 		payment response
     */
	public final void handleResponse(byte[] response){
		
		LmAppConfigIntf appConfig = LmController.getAppConfig();
		// Fields used, by position: 0 code, 1 order number, 2–4 euro price, currency and cents,
		// 5–7 local price, currency and cents, 8 a currency text, and 12 a date as a long. An "RO"
		// token marks a Base64 object two fields further on.
		StringTokenizer st = new StringTokenizer(new String(response), ";");
		Vector paramVector = new Vector();
		
		while (st.hasMoreTokens()) {
			paramVector.addElement(st.nextToken());			
		}
		
		// A non-numeric first field throws NumberFormatException out of this method.
		int responseCode = Integer.parseInt((String)paramVector.elementAt(0));// NOPMD
		String rObj = null;
		// && binds tighter than ||, so code 0 always parses the object, while code 9 does so only
		// when the license type id is not 3.
		if (0 == responseCode || (9 == responseCode) && (licenseType.getId() != 3)) {
			int roIndex = paramVector.indexOf("RO");
			rObj = (String) paramVector.elementAt(roIndex + 2);
			byte decodedLicenseObject[] = Base64.decode(rObj);						//NOPMD 
			new RoParseThread(this, decodedLicenseObject).start();
		}

		// Codes 0 and 10 both show the order summary and save the order number for the later
		// e-mail request.
		if ((0 == responseCode) || (10 == responseCode)) { // NOPMD
			orderNumber = (String)paramVector.elementAt(1);
			CreditCardUi emailInpUi = new CreditCardUi(this);
			
			String parameters[] = new String[6];
			parameters[0] = productName;
			CurrencyFormatter formatter = new CurrencyFormatter();
			StringBuffer sb = new StringBuffer();
			int price1 = Integer.parseInt((String) paramVector.elementAt(2));
			String currency1 = (String) paramVector.elementAt(3);
			int centPrice1 = Integer.parseInt((String) paramVector.elementAt(4));
			int price2 = Integer.parseInt((String) paramVector.elementAt(5));
			String currency2 = (String) paramVector.elementAt(6);
			int centPrice2 = Integer.parseInt((String) paramVector.elementAt(7));
			// The euro price comes from fields 2–4 and the local price from fields 5–7. Unless the
			// local currency is EUR, the text reads "local = euro".
			String priceWithEuroCurrency = formatter.formatCurrencyValue(price1,centPrice1,appConfig.getCountry().getSeparator(), appConfig.getEuroCurrency());
			sb.append(formatter.formatCurrencyValue(price2, centPrice2, appConfig.getCountry().getSeparator(),appConfig.getCurrency()));
			if (!appConfig.getCurrency().getCurrency().equals("EUR")) {
				sb.append(" ").append("=").append(" ").append(priceWithEuroCurrency);
			}
			parameters[1] = sb.toString();
			// Only indexes 0–3 are filled, so parameters 4 and 5 stay null.
			parameters[2] = formatter.fmttCurrWithOutConv((String) paramVector.elementAt(8),null);
			parameters[3] = (new DateFormatter().formatDate(Long.parseLong((String) paramVector.elementAt(12))));
			MicroUi.setPreviousDisplay();
			sb.setLength(0);
			sb.append(I18nSupport.getMessage(MessageConstants.qtn_psms_thanks_msg)).append(" ").append( I18nSupport.getMessage(MessageConstants.qtn_cc_lic_info, parameters, null));
			String message = sb.toString();
			String licTypeMessage = I18nSupport.getMessage(MessageConstants.qtn_cc_lic_info1, new String[] {licenseType.toString(false)}, null);
			String orderMessage = I18nSupport.getMessage(MessageConstants.qtn_cc_lic_info2, new String[] { (String)paramVector.elementAt(1)}, null);
			LmForm infoForm = new LmForm(I18nSupport.getMessage(MessageConstants.qtn_lbl_info));
			infoForm.addCommand(MicroUi.OK);
			// License type 3 omits the license-type line and, further down, never gets the e-mail
			// form.
			if (licenseType.getId() == 3) {
				infoForm.append(message+orderMessage);
			} else {
				infoForm.append(message+licTypeMessage+orderMessage);
			}			
			MicroUi.showAndReadCommand(infoForm);
			
			if(licenseType.getId() != 3){
				emailInpUi.dispEmailUi("", "");
			}
		} else if (9 == responseCode) {
			MicroUi.setPreviousDisplay();
			LmAlert alert = AlertUtility.displayAlertWithOk(null, I18nSupport.getMessage(MessageConstants.qtn_cc_already_purchased));
			MicroUi.blockAndReadCommand(alert);
		} else {
			MicroUi.setPreviousDisplay();
			String errorKey = null;
			// Codes 1, 2, 3, 7 and 8 map to message keys. Other codes show no alert.
			switch (responseCode) {
				case 1:
					errorKey = "213";
					break;
				case 2:
					errorKey = "210";
					break;
				case 3:
					errorKey = "220";
					break;
				case 7:
				case 8:
					errorKey = "217";
					break;
				default:
					break;
			}
			if (errorKey != null) {
				LmAlert alert = AlertUtility.displayAlertWithBack(null, I18nSupport.getMessage(errorKey));
				MicroUi.showAndWaitCommand(alert, MicroUi.BACK);
			}
		}
		
		// These error codes send the user back to the card form and skip the notify and start
		// steps below.
		if ((responseCode == 1)||(responseCode == 2)|| (responseCode == 3) || (responseCode == 7) || (responseCode == 8)) {
			ccInputUi.dispCCInputUI();
			return;
		}
		

			
		// Type 3 reports status 0 only for code 0. Codes 9, 10 and any other code all report 1.
		if (licenseType.getId() == 3) {
			int status = 1;			
			if (0 == responseCode) {
				status = 0;
			}			
			((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(status);	
		}else {
			// This condition is true for every code except 0. For code 0, starting the app is left
			// to the e-mail round trip in run.
			if (0 != responseCode || (9 == responseCode)) {
				((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
			}
		}
		
	}
	
	
	/**
     * stores the card details and starts the payment thread.
     * 
     * @param	String					cardNo			credit card number
     * @param	String					cv				credit card CVC no
     * @param	String					expirymm		credit card expiry month
     * @param	String					expiryyy		credit card expiry year
     * 
     */
	public final void processPay(String cardNo, String cv, String expirymm, String expiryyy) {
		// Card details stay in fields for the worker thread. cardPayment makes run take the card
		// branch and send them to the gateway URL.
		cardNumber = cardNo;
		cvc = cv;
		expMonth = expirymm;
		expYear = expiryyy;
		cardPayment = true;
		serverUrl = LmController.getAppConfig().getPGWUrl();
		Thread paymentThread = new Thread(this);
		paymentThread.start();	
	}
	
	/**
     * gets the license type.
     * 
     * @return	LicenseType 	license type
     */
	public final LicenseType getLicenseType() {
		return licenseType;
	}

	/**
     * gets the pay mode
     * 
     * @return	PayMode 	pay mode
     */
	public final PayMode getPayMode() {
		return payMode;
	}

	/**
     * process the payment.
     * 
     * 
     */
	public final void run() {
		SecureConnection payConnection = new SecureConnection(serverUrl);		
		// Saves the current display so later setPreviousDisplay calls can return to it.
		MicroUi.saveCurrDispl();
		byte[] response = null;
		LmForm progressForm = null;
		try{
			if(cardPayment){
				progressForm = AlertUtility.connectingGUi(payConnection, ccInputUi.getCCInputUI(), ccInputUi.getCcNumFieldIndx(),I18nSupport.getMessage(MessageConstants.qtn_lbl_payment_1), I18nSupport.getMessage(MessageConstants.qtn_cc_payment_failed));
				LmAppConfigIntf appConfig = LmController.getAppConfig();
				CurrencyFormatter formatter = new CurrencyFormatter();
				payConnection.setParameter("contentid", String.valueOf(licenseType.getContentId()));
				payConnection.setParameter("exp_month", expMonth);
				payConnection.setParameter("exp_year", expYear);
				payConnection.setParameter("card_number", cardNumber);
				payConnection.setParameter("cvc", cvc);
				payConnection.setParameter("license_type", String.valueOf(licenseType.getId()));
				payConnection.setParameter("currency", appConfig.getCurrency().getCurrency());
				payConnection.setParameter("country", appConfig.getCountry().getCountryCode());
				// The price sent is the selected pay mode's price, formatted by CurrencyFormatter.
				payConnection.setParameter("price", formatter.formatCurrency(payMode.getPrice()));
				String optData = LmController.getAppSpecificData();
				
				// optParam1 is added only for a non-null, non-empty value.
				if(optData != null && (!optData.equals(""))){
					payConnection.setParameter("optParam1", optData);
				}
				
				// Subscriptions send a license length of 0, and other types send their configured
				// length.
				if(licenseType.isSubscription()){
					payConnection.setParameter("license_length", String.valueOf(0));
				}else{
					payConnection.setParameter("license_length", String.valueOf(licenseType.getLicLength()));
				}
			}else {
				// E-mail mode uses the orderNumber set by handleResponse, so it must follow a
				// response with code 0 or 10.
				progressForm = AlertUtility.connectingGUi(payConnection, null, -1,I18nSupport.getMessage(MessageConstants.qtn_lbl_payment_1), I18nSupport.getMessage(MessageConstants.qtn_cc_payment_failed));
				LmDrmVerifierIntf drmVer = LmController.getDRMVerifier();
				payConnection.setParameter("order_number", orderNumber);
				payConnection.setParameter("license_code", drmVer.getLicenseInfo().getLicenseCode());
				payConnection.setParameter("email_address",	email);				
				payConnection.setParameter("holder_name", holderName);
			}
			// Casts element 1 of the form built by connectingGUi to a gauge, so that form must
			// hold one there.
			LmGauge gauge = (LmGauge) progressForm.get(1);
			gauge.startGauge();
			MicroUi.show(progressForm);
			
			DeviceCapabilityIntf phoneDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
			LmAppConfigIntf appConfig = LmController.getAppConfig();
			payConnection.setParameter("platform", phoneDetector.getPlatformId());
			payConnection.setParameter("client_build", "1114");
			String imei = phoneDetector.getDeviceInfo();
			// An empty IMEI, like a null SMSC or IMSI below, is sent as the text "null".
			if(imei.equals("")){
				imei = "null";
			}
			payConnection.setParameter("imei", 	imei);
			
			payConnection.setParameter("aid",LmController.getAid());
			payConnection.setParameter("version", version);
			// Client time in whole minutes since the epoch; for example, 1,200,000 ms gives 20.
			payConnection.setParameter("client_date", String.valueOf(System.currentTimeMillis()/60000));				
			payConnection.setParameter("rid", appConfig.getRID());
			String smsc = phoneDetector.getSMSC();
			if(smsc == null){
				smsc = "null";
			}
			payConnection.setParameter("smsc", smsc);
			
			String imsi = phoneDetector.getIMSI();
			if(imsi == null){
				imsi = "null";
			}			
			
			payConnection.setParameter("imsi", imsi);
			payConnection.setParameter("language", phoneDetector.getLanguage());
				
			response = payConnection.doConnect();
			gauge.stopGauge();
			
			if(cardPayment){	
				// A null response with status 1 shows an HTTP error, and status 5 shows nothing.
				// Any other status throws, which makes the catch show the failure alert over the
				// card form.
				if (response == null) {
					if(payConnection.getStatus() == 1){
						MicroUi.setPreviousDisplay();
						
						LmAlert alert = new LmAlert(I18nSupport.getMessage(MessageConstants.qtn_lbl_payment_1), I18nSupport.getMessage(MessageConstants.qtn_cc_http_error), null, AlertType.CONFIRMATION);
						MicroUi.showAndReadCommand(alert);
					}else if(payConnection.getStatus() != 5){
						throw new LmException("Response is null");
					}
				}else {
					LmGauge responseGauge = new LmGauge(null,false,10,2);
					LmAlert waitDialog = new LmAlert(null, I18nSupport.getMessage(MessageConstants.qtn_lbl_confo_order), null, AlertType.CONFIRMATION);
					waitDialog.setIndicator(responseGauge);
					waitDialog.setTimeout(Alert.FOREVER);
					responseGauge.startGauge();
						
					MicroUi.show(progressForm);
					// The response is handled by handleResponse on this separate thread.
					DataProcessThread procssResponseThrd = new DataProcessThread(this, response);
					procssResponseThrd.start();
				}
			}else {
				// E-mail mode does not inspect the response. After connecting, type 3 reports
				// status 0 and other types start the app.
				if(licenseType.getId() == 3){
					  ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(0);
				}else {
					((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
				}
			}

		}catch (Exception e) {
			// Failures in e-mail mode show nothing.
			if(cardPayment){
				MicroUi.show(ccInputUi.getCCInputUI());
				LmAlert alert = new LmAlert(I18nSupport.getMessage(MessageConstants.qtn_lbl_payment_1), I18nSupport.getMessage(MessageConstants.qtn_cc_payment_failed), null, AlertType.CONFIRMATION);
				MicroUi.showAndReadCommand(alert);
			}
		} finally{
			// Runs on every path, including after an exception.
			payConnection.releaseConn(false);
		}
	}
	
	/**
     * This method is used to process the e-mail.<br>
     * sends the collected information to the payment server.<br>
     * The parameters to be sent are holder and email.
     * 
     * @param 	String 		holderName	                    holder name
     * @param	String 		email                           e-mail address
     * 
     */
	public final void processEmail(String holderName, String email) {
		try {	
				cardPayment = false;
				this.holderName = holderName;
				this.email = email;
				// E-mail mode uses the general server URL rather than the payment gateway URL that
				// processPay uses.
				serverUrl = LmController.getAppConfig().getServerUrl();
				Thread paymentThread = new Thread(this);
				paymentThread.start();
		} catch (Exception e) {			
			LmAlert alert = new LmAlert("", 
							I18nSupport.getMessage(MessageConstants.qtn_cc_http_error), 
							  null, 
							  AlertType.CONFIRMATION);
			MicroUi.showAndReadCommand(alert);
		}
	}
	
	/**
	 * No command handling is needed for this payment.
     * 
     * @param command	command command object
     * @param displayable	displayable object
	 */
	public final void commandAction(Command command, Displayable displayable) {		
	}
    /**
     * This overload does no work and always returns 0.
     */
    public final int processPay() {
      return 0;
    }
		
}
