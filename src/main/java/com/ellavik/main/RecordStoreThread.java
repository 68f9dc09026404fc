package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * This is the thread class for the record store. 
 *
 */
final class RecordStoreThread extends Thread{
	private final LicensePayment paymentObj;
	private final int simType;
	private final String balance;
	private final String deviceDate;
	private final SmsRecordStore smsRecordStore;
	
	/**
	 * Used to set the sim type, device date, balance, record store and payment type.
	 *
	 */
	RecordStoreThread(LicensePayment paymentObj, SmsRecordStore smsRecordStore, int simType, String deviceDate, String balance){
		this.paymentObj = paymentObj;
		this.smsRecordStore = smsRecordStore;
		this.simType = simType;
		this.deviceDate = deviceDate;
		this.balance = balance;		
	}
	
	/**
	 * This method is used to run the thread.
	 * @param none
	 * @return none
	 */
	public final void run(){
		// Saves the SMS record, then replaces the whole database store with one new record.
		SmsRecordStore.saveRecord(simType,LicensePayment.getAccountFound(paymentObj),paymentObj.licenseType,deviceDate,paymentObj.balance);
		DBStore dbStore = new DBStore(SmsLicenseListener.storeName);
		dbStore.removeDBStore();
		
		// Fields 1 and 2 both hold the account-found flag; 3 and 4 are fixed false and true.
		String[] record = new String[9];
		record[0] = String.valueOf(paymentObj.balance);
		record[1] = String.valueOf(LicensePayment.getAccountFound(paymentObj));
		record[2] = String.valueOf(LicensePayment.getAccountFound(paymentObj));
		record[3] = String.valueOf(false);
		record[4] = String.valueOf(true);
		// Field 0 is the payment object's balance, field 5 the balance passed to this thread.
		record[5] = balance;
		record[6] = String.valueOf(paymentObj.payMode.getId());
		record[7] = deviceDate;
		record[8] = String.valueOf(paymentObj.licenseType.getId());
		dbStore.addRecord(record,true);
	}
}
