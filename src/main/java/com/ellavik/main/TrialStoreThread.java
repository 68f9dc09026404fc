/*
 * Persists the current trial record: it is serialized with DataOutputStream, encrypted with
 * CryptoEngine, Base64-encoded to a string and stored as record 1 through updateRecord.
 */
package com.ellavik.main;

import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.drm.CryptoEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

final class TrialStoreThread extends Thread
{
    public final void run() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        try {
            LMTrialUtil.trialRecord.writeTo(dos);
            final byte[] trialRecordByteArray = bos.toByteArray();
            final CryptoEngine cryptoEngine = new CryptoEngine();
            final byte[] encryptedTrialRecord = cryptoEngine.encrypt(trialRecordByteArray, false);
            final DBStore db = new DBStore(LMTrialUtil.FILE_NAME);
            final String encodedTrialRecord = new String(Base64.encode(encryptedTrialRecord));
            db.updateRecord(1, encodedTrialRecord);
        }
        catch (IOException e) {
        }
        finally {
            // Runs whether or not serialization or storage failed, so both output streams are
            // closed on every path out of the try, including after an IOException, which is
            // otherwise ignored.
            final ConnUtility util = new ConnUtility();
            util.closeOutputStream(bos);
            util.closeOutputStream(dos);
        }
    }
}
