package com.ellavik.main;

import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.util.DataDecompress;

/**
 * Decompresses a rights message and passes it to the DRM verifier.
 */
final class RoParseThread extends Thread {
    private final byte[] outer;

    RoParseThread(PaymentProcessor paymentProcessor, byte[] outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        LmDrmVerifierIntf drmVerifier = LmController.getDRMVerifier();

        // --------------------------
        // Extract the license information from rights message
        // Rights message = RO || Signature(RO) (last 256 bytes)
        // ---------------------------
        byte[] parsedhexresp = DataDecompress.decompress(outer);
        // The signature is always the last 256 bytes. A decompressed message shorter than 256
        // bytes makes the next length negative and throws.
        byte[] roSig = new byte[256];
        byte[] roAlone = new byte[parsedhexresp.length - 256];

        // For example, with a 1000-byte message, bytes 744 to 999 become the signature and bytes 0
        // to 743 the RO.
        System.arraycopy(parsedhexresp, parsedhexresp.length - 256, roSig, 0,
            256);
        System.arraycopy(parsedhexresp, 0, roAlone, 0, parsedhexresp.length - 256);

        // ---------------------------------
        // Pass the RO data and RO signature to the DRM Verifier
        // ---------------------------------
        drmVerifier.parseRO(roAlone, roSig);
    }
}
