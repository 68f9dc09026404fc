/*
 * Waits on an SMS port for one license reply, decodes it, hands it to the DRM verifier, then
 * restarts or closes the midlet. The shared instance is armed either by startListening with fresh
 * request data or by restoreState from the lmpr store; both lead to run, which blocks on receive,
 * passes a non-empty payload to processPayload and closes the connection. processPayload checks
 * the reply against the pending request in SmsRecordStore and decodes the old or new bit layout.
 * Unless in background, it shows a result dialog. It counts down remaining and unregisters the
 * port once that reaches zero.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.PsmsUi;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.BitDecoder;
import com.ellavik.util.DateFormatter;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

final class SmsLicenseListener implements Runnable, MessageListener {

	/**
	 * Static, so one connection is shared; run opens it for each message and closes and nulls it
	 * in its finally block.
	 */
	private static MessageConnection messageConnection = null;	// connection for receiving messages

	private String payloadText = "";		// payload of the last received text message
	/**
	 * Must be above zero for run to listen at all; zero also skips the port unregistering in
	 * processPayload.
	 */
	private int port = 0;
	/**
	 * When true no dialogs are shown, and a failed reply destroys the midlet instead of restarting
	 * it.
	 */
	private boolean background = false;
	private Thread thread;
	
	private static SmsLicenseListener instance = null;

	public static String storeName = "lmpr";

	/**
	 * Keeps one listener per application; a later call creates nothing new but overwrites the
	 * background flag of the existing instance, which changes how the next reply is handled.
	 */
	public static SmsLicenseListener getInstance( boolean background )
	{
		if( null == instance )
		{	
			instance = new SmsLicenseListener( background );
		}
		else
		{
			instance.background = background;
		}
		return instance;
	}
	
	private SmsLicenseListener( boolean background ) 
	{
		this.background = background;
	}

	/**
	 * Reloads a pending listen from the lmpr store in the order port, remaining, expectedId,
	 * granted flag and format flag, then the owner name for the new format. Any flag text other
	 * than false reads as true. An empty store returns without listening, and any parse or index
	 * failure is swallowed, so no listener starts either.
	 */
	public final void restoreState() 
	{
		try 
		{
			DBStore recordStore = new DBStore( storeName );
			String[] arrStr = recordStore.getRecords();
			if( arrStr == null || arrStr.length <= 0 ) return;

			port = Integer.parseInt(arrStr[0]);
			remaining = Integer.parseInt(arrStr[1]);
			expectedId = Integer.parseInt(arrStr[2]);
			granted = (boolean)!arrStr[3].equals("false");
			newFormat = (boolean)!arrStr[4].equals("false");
			
			if( newFormat )
			{
				ownerName = arrStr[5];
				Integer.parseInt(arrStr[6]);
			}
			else
			{
				Integer.parseInt(arrStr[5]);
			}

			// Start a thread that listens to the appropriate messages
			if( !background )
			{
				thread = new Thread(this);
				thread.start();
			}
			else
			{
				// In background the receive runs on the caller's thread, so restoreState blocks
				// until a message arrives or the receive fails.
				this.run(); // We need not start another thread here
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Count of replies still expected on this port; each call to processPayload lowers it by one.
	 */
	private int remaining;

	/**
	 * Must equal the request id stored first in SmsRecordStore for a reply to be acted on, unless
	 * no request is stored at all.
	 */
	private int expectedId;
	/**
	 * Once true, and while the verifier still holds license info, later replies are not applied.
	 */
	private boolean granted = false;

	/**
	 * Fields of the last decoded payload, in the layout of the format that produced them.
	 */
	private Vector fields = null;
	
	/**
	 * Selects decodeFields and the status-driven dialogs instead of the old fixed layout.
	 */
	private boolean newFormat = false;
	
	/**
	 * Shown in the thank-you message after a new-format grant.
	 */
	private String ownerName;

	/**
	 * Stores the request parameters and starts a listening thread; granted is reset to false
	 * whatever gr holds, so the next reply can be processed.
	 */
	public final void startListening( int p, int rem, int id, boolean gr, boolean fr, String on, int cs, String us ) 
	{
		port = p;
		remaining = rem;
		expectedId = id;
		granted = false;
		newFormat = fr;
		ownerName = on;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Starts a listening thread only if none was created yet; the thread field is never cleared,
	 * so later notifications start nothing.
	 */
	public final void notifyIncomingMessage(MessageConnection conn) 
	{
		if( thread == null )
		{
			thread = new Thread( this );
			thread.start();
		}
	}

	/**
	 * Handles at most one message per call, since receive blocks until one arrives on the port. A
	 * text payload is turned into bytes in the platform default encoding; any other message is
	 * treated as binary. Exceptions are swallowed and the finally block closes the connection.
	 */
	public final void run()
	{
		if(port > 0 ) { 
			try {
				Message msg = null;
				byte[] payloadData;
				//open the message connection
				messageConnection = (MessageConnection) Connector.open( "sms://:" + port );
				//receive a message
				msg = messageConnection.receive();
				if(msg != null) {
					payloadData = null;
					if (msg instanceof TextMessage) {
						//Get a String message
						payloadText =( (TextMessage)msg).getPayloadText();
						payloadData = payloadText.getBytes();
					} else {
						payloadData = ( (BinaryMessage)msg).getPayloadData();
					}
					// Result for this message only; processPayload updates the field of the same
					// name.
					boolean granted = false;
					if( payloadData != null && payloadData.length > 0 )
						granted = processPayload( payloadData );
					// A grant restarts the midlet in either mode; a failure restarts it in
					// foreground but destroys it in background.
					if( granted )
					{
						if( background )
						{
							((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
						}
						else
						{
							((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
						}
					}
					else
					{
						if( background )
						{
							((LicenseManagerIntf)MicroUi.lmMidlet)._destroyApp();
						}
						else
						{
							((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
						}
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					if (messageConnection != null) {
						messageConnection.close();
						messageConnection = null;
					}
				} catch (Exception ioe) {}
			}
		}
	}
	
	private boolean processPayload( byte[] payloadBlock )
	{
		boolean success = false;
		
		SmsRecordStore smsRecordStore = new SmsRecordStore();
		Object[] records = smsRecordStore.loadRecords();
		boolean requestExists = false;
		int id = 0;

		// No stored request counts as a match, so a reply is accepted without a pending record;
		// otherwise the stored request id, the first item written by SmsRecordStore.saveRecord,
		// must equal expectedId.
		if( records == null || records.length <= 0 || records.length == 0 )
		{
			requestExists = true;
		}
		else
		{
			id = Integer.parseInt( (String)records[0]);
			if( id == expectedId )
				requestExists = true;
		}

		// A grant is dropped when the verifier holds no license info, so a lost license lets the
		// next reply be applied.
		if( granted && LmController.getDRMVerifier().getLicenseInfo() == null )
		{
			granted = false;
		}

		if( !granted && requestExists ) {

			DBStore recordStore = new DBStore( storeName );

			if( !newFormat )
			{
				try
				{
					byte[] bytePayBlock = payloadBlock;
	
					Vector decoded = new Vector(5);

					// Old layout, read as bits in order: an 8-bit lead that is dropped, 112 bytes
					// of license data, then values of 1, 12, 4 and 12 bits, 933 bits in all. The
					// 12-bit and 4-bit values at indexes 1 and 2 and the bytes at index 4 go to
					// setFinalRO.
					BitDecoder bd = new BitDecoder();
					
					bd = new BitDecoder();
					bd.setBitBlock(bytePayBlock);
					
					// skip the leading byte
					bd.getValue(8);

					// get the licensedata in binary to form the licensefile
					byte[] licenseData = new byte[112];
					for (int i = 0; i < 112; i++) {
						licenseData[i] = (byte) bd.getValue(8);
					}

					decoded.addElement(String.valueOf(bd.getValue(1)));
					decoded.addElement(String.valueOf(bd.getValue(12)));
					decoded.addElement(String.valueOf(bd.getValue(4)));
					decoded.addElement(String.valueOf(bd.getValue(12)));
					decoded.addElement( licenseData ); // bytes[]

					fields = decoded;
					
					// Stops the payment screen's timer, if one runs, before the license is
					// applied.
					if( PsmsUi.timer != null )
						PsmsUi.timer.cancel();

					granted = LmController.getDRMVerifier().setFinalRO( (String)fields.elementAt(1), (String)fields.elementAt(2), (byte[])(byte[])fields.elementAt(4) );
				}
				catch( Exception e ) {
				}

				// While more replies are expected the grant result is written as record 4 of the
				// lmpr store; on the last one the whole store is deleted.
				if( remaining > 1 ) {
					recordStore.updateRecord( 4, String.valueOf( granted ));
				}
				else
					recordStore.removeDBStore();
				
			}
			else
			{
				try
				{
					// New layout: index 0 is the status that picks a branch below; statuses 0 and
					// 1 both apply the license, passing fields 2 and 1 and the 112 bytes at index
					// 5.
					fields = decodeFields( payloadBlock );
					if( LicensePayment.timer != null )
						LicensePayment.timer.cancel();

					int status = Integer.parseInt( (String)fields.elementAt(0) );
					if( status == 0 )
					{
						LmDrmVerifierIntf drmVerifier = LmController.getDRMVerifier(); 
						granted = drmVerifier.setFinalRO( (String)fields.elementAt(2), (String)fields.elementAt(1), (byte[])(byte[])fields.elementAt(5) );
						if( !background )
						{
							if( granted ) {
								StringBuffer message = new StringBuffer(I18nSupport.getMessage (MessageConstants.qtn_psms_thanks_msg));
								
								// The created date comes from the license info the verifier holds
								// after setFinalRO.
								String createdDate = new DateFormatter().formatToIST (drmVerifier.getLicenseInfo().getCreatedDate());
								
								String text = I18nSupport.getMessage (MessageConstants.qtn_oxy_ty_msg_details, new String[] {LmController.getAppName(), ownerName, createdDate}, null);
								message.append (text);
								
								MicroUi.setPreviousDisplay();
								MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (I18nSupport.getMessage (MessageConstants.qtn_lbl_info), message.toString()));
							}
							else
							{
								MicroUi.setPreviousDisplay();
								MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (I18nSupport.getMessage (MessageConstants.qtn_lbl_info), I18nSupport.getMessage (MessageConstants.qtn_cc_payment_failed)));
							}
						}
					}
					else if( status == 1 )
					{
						granted = LmController.getDRMVerifier().setFinalRO( (String)fields.elementAt(2), (String)fields.elementAt(1), (byte[])(byte[])fields.elementAt(5) );
						if( !background )
						{
							if( granted )
							{
								MicroUi.setPreviousDisplay();
								MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (I18nSupport.getMessage (MessageConstants.qtn_lbl_info), I18nSupport.getMessage (MessageConstants.qtn_cc_already_purchased)));
							}
							else
							{
								MicroUi.setPreviousDisplay();
								MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (I18nSupport.getMessage (MessageConstants.qtn_lbl_info), I18nSupport.getMessage (MessageConstants.qtn_cc_payment_failed)));
							}
						}
					}
					else // We Got the failure status
					{
						// Any other status leaves granted false; in foreground it maps to its
						// message, so status 8 or 28 both show the balance text, and a status not
						// listed falls back to the generic payment-failed text.
						if( !background )
						{
							MicroUi.setPreviousDisplay();

							String errMessage = I18nSupport.getMessage (MessageConstants.qtn_lbl_info);
							String returnLabel = null;
							
							if (status==2 || status==3)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_server_err);
							else if (status==4)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_paswrd_blckd_err_msg);
							else if (status==5 || status==7 || status==10 || status==11 )
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_req_not_prcsd_err_msg);
							else if (status==6)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_upd_kyc_err_msg);
							else if (status==8 || status==28)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_not_engh_bal_err_msg);
							else if (status==9)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_mnt_pur_limt_exced_msg) + "," + I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_cnct_cust_care_err_msg);
							else if (status==12 || status==14)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_oxy_cash_not_actvd_err_msg);
							else if (status==13)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_un_auth_acnt_err_msg);
							else if (status==15)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_oxy_cash_wlt_exprd_err_msg);
							else if (status==16)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_wkly_pur_limt_exced_msg) + "," + I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_cnct_cust_care_err_msg);
							else if (status==17)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_invalid_login_pswrd_msg);
							else if (status==18)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_purch_declnd_rbi_err_msg);
							else if (status==19)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_daily_pur_limt_exced_msg) + "," + I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_cnct_cust_care_err_msg);
							else if (status==20)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_serv_unavilb_err_msg);
							else if (status==21 || status == 23)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_card_notactv_err_msg);
							else if (status==22)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_card_type_notactv_err_msg);
							else if (status==24)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_card_bard_err_msg);
							else if (status==25)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_card_bclk_err_msg);
							else if (status==26)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_oxy_cash_exprd_err_msg);
							else if (status==27)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_err_passwrd);
							else if (status==29)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_too_many_purch_day_err_msg);
							else if (status==30)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_too_many_purch_week_err_msg);
							else if (status==31)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_daily_pur_limt_exced_msg);
							else if (status==32)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_wkly_pur_limt_exced_msg);
							else if (status==33)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_mnt_pur_limt_exced_msg);
							else if (status==34)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_not_avilbl_prodct_err_msg);
							else if (status==35)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_invald_cash_card_err_msg);
							else if (status==36)
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_oxy_ser_oxy_cash_card_alrdy_used_err_msg);
							else
								returnLabel = I18nSupport.getMessage (MessageConstants.qtn_cc_payment_failed);
							
							MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (errMessage, returnLabel));
						}
					}
				}
				catch( Exception e )
				{
					// Any failure while decoding or applying the payload shows the generic
					// payment-failed alert in foreground.
					if( !background )
					{
						MicroUi.setPreviousDisplay();
						MicroUi.showAndReadCommand (AlertUtility.displayAlertWithOk (I18nSupport.getMessage (MessageConstants.qtn_lbl_info), I18nSupport.getMessage (MessageConstants.qtn_cc_payment_failed)));
					}
				}
				// For the new format the lmpr store is deleted whatever the outcome.
				recordStore.removeDBStore();
			}

			if( granted )
			{
				success = true;
			}
		}

		// Lowered on every call, applied or not. Example: remaining 1 drops to 0, so the port is
		// unregistered and the lmsq request store cleared; remaining 3 drops to 2, which is
		// written back to the lmpr store.
		remaining--;

		// Clean up
		if( port != 0 && remaining <= 0 ) {
			SmsPortRegistrar.unregisterPort(port);
			SmsRecordStore.clearRecords();
		}
		else {
			DBStore recordStore = new DBStore( storeName );
			recordStore.updateRecord( 2, String.valueOf( remaining ));
		}
		
		// A reply for another request id starts a StoreRunnerThread in foreground.
		if( !requestExists && !background )
		{
			new StoreRunnerThread( this ).start();
		}

		return success;
	}
	
	/**
	 * Reads consecutive bit values of 4, 4, 12, 12 and 8 bits, 40 bits or 5 bytes, followed by 112
	 * bytes, 117 bytes in all. The first five values are stored as decimal strings and the bytes
	 * as an array at index 5.
	 */
	private static Vector decodeFields( byte[] payloadData )
	{
		Vector fields = new Vector( 6 );
		
		BitDecoder bd = new BitDecoder();
		
		bd = new BitDecoder();
		bd.setBitBlock( payloadData );
		
		int sId = bd.getValue( 4 );
		int mId = sId;
		
		sId = bd.getValue( 4 );
		int cipher = sId;
		
		sId = bd.getValue( 12 );
		int licTermDays = sId;

		sId = bd.getValue( 12 );
		int licCount = sId;
		
		sId = bd.getValue( 8 );
		int payfailCounter = sId;

		byte[] remainingData = new byte[112];
		for( int i=0; i<remainingData.length; i++ ) {
			sId = bd.getValue( 8 );
			remainingData[i] = (byte)sId;
		}
		
		fields.addElement( String.valueOf( mId ));
		fields.addElement( String.valueOf( cipher ));
		fields.addElement( String.valueOf( licTermDays ));
		fields.addElement( String.valueOf( licCount ));
		fields.addElement( String.valueOf( payfailCounter ));
		fields.addElement( remainingData );

		return fields;
	}
}
