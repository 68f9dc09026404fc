/*
 * Runs on its own thread. It calls saveCount(1) on the SMS payment, then saves the payment's
 * count, license type, transaction id and result code through SmsRecordStore at the preferred
 * index. Finally it removes the DBStore named by SmsLicenseListener.storeName and adds one string
 * record built from the same payment.
 */
package com.ellavik.main;

import com.ellavik.db.DBStore;

/**
 * Saves the SMS payment record and rewrites the payment database store.
 */
final class DbStoreThread extends Thread {
    private final SmsPayment smsPayment;

    private final SmsRecordStore smsRecordStore;

    private final int preferredIndex;

    DbStoreThread(SmsPayment smsPayment, SmsRecordStore smsRecordStore, int preferredIndex) {
        this.smsPayment = smsPayment;
        this.smsRecordStore = smsRecordStore;
        this.preferredIndex = preferredIndex;
    }

    @Override
    public final void run() {
        smsPayment.saveCount(1);

        SmsRecordStore.saveRecord(preferredIndex, smsPayment.smsCount, smsPayment.licenseType, smsPayment.txId, smsPayment.resultCode);

        DBStore dbStore = new DBStore(SmsLicenseListener.storeName);
        dbStore.removeDBStore();
        // The fields go in this order: result code, SMS count written twice, two false strings,
        // pay mode id, transaction id and license type id.
        dbStore.addRecord(new String[] { String.valueOf(smsPayment.resultCode),
            String.valueOf(smsPayment.smsCount), String.valueOf(smsPayment.smsCount),
            String.valueOf(false),
            String.valueOf(false), String.valueOf(smsPayment.payMode.getId()), smsPayment.txId,
            String.valueOf(smsPayment.licenseType.getId()), }, true);
    }
}
