/*
 * On its own thread, asks LmController's DRM verifier to generate a temporary rights object from
 * the payment's license type id, license length and transaction id.
 */
package com.ellavik.main;

import com.ellavik.drm.LmDrmVerifierIntf;

/**
 * Generates a temporary rights object for an SMS payment.
 */
final class TempRoThread extends Thread {

    private final SmsPayment smsPayment;

    TempRoThread(SmsPayment smsPayment) {
        this.smsPayment = smsPayment;
    }

    @Override
    public final void run() {
        LmDrmVerifierIntf drmVerifier = LmController.getDRMVerifier();
        drmVerifier.generateTempRO(smsPayment.licenseType.getId(), smsPayment.licenseType.getLicLength(),
            smsPayment.txId);
    }
}
