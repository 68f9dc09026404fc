/*
 * Keeps an attempt counter and a hex device id in the "mctr" record store, creating the record
 * when it is missing, and offers a custom 6-bit character encoder plus a trial-thanks screen.
 * Subclasses call incrementCount, then saveCount with a field position that getRecordValue later
 * reads back. getDeviceId and showTrialMessage share position 3 of the record: the first reads
 * index 2 and writes position 3, the second writes "0" to position 3 so that a new id is generated
 * on the next call.
 */
package com.ellavik.main;

import com.ellavik.db.DBStore;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.i18n.MessageConstants;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import java.security.SecureRandom;

abstract class CounterBaseForm implements CommandListener {

	/**
	 * Held in memory only until saveCount writes it; once the record exists, only the values 1 and
	 * 2 are written.
	 */
	int attemptCount = 0;
	
	// module level device id
	protected String deviceId = null;
	
	CounterBaseForm() {
	}

	/**
	 * Stores the attempt counter at the given position of the counter store.
	 */
	protected final void saveCount(int counttype) {
		
		// check if the db is available
		DBStore dbObj = new DBStore("mctr");
		String[] records = dbObj.getRecords();
		
		// Fewer than three fields counts as no usable record, so a new one is added instead of
		// updated. For counttype 1 and a count of 2 the new record is {"2","0","0"}; for any other
		// counttype it has four fields, with the count in the second one.
		if ((records == null) || (records.length < 3)) {
			// no complete counter record yet, create one
			if (counttype == 1) {
				String[] rectors = new String[3];
				rectors[0] = String.valueOf(attemptCount);
				rectors[1] = "0";
				rectors[2] = "0";
				dbObj.addRecord(rectors, true);
				return;
			}
			records = new String[4];
			records[0] = "0";
			records[1] = String.valueOf(attemptCount);
			records[2] = "0";
			records[3] = "0";
			dbObj.addRecord(records, true);
		} else {
			// Counts of 0 or of 3 and above leave the stored field as it is; counttype is used
			// directly as the position to update.
			if (attemptCount > 0 && attemptCount < 3) {
				dbObj.updateRecord(counttype, String.valueOf(attemptCount));
			}
		}
	}
	
	protected final void incrementCount() {
		attemptCount++;
	}
	
	/**
	 * 
	 * @return the device id
	 */
	protected final String getDeviceId() {
		// Reuses the id stored at index 2 unless it is "0", in which case a fresh one is generated
		// and written to position 3; with no store at all, a new record {"0","0",id} is added.
		DBStore dbObj = new DBStore("mctr");
		if (dbObj.dbExists()) {
			String[] records = dbObj.getRecords();
			if (records.length > 2) {
				deviceId = records[2];
			}
			if (deviceId.equals("0")) {
				int deviceIdVal = nextSecureRandomInt();
				// Negating keeps the hex text free of the sign-extended prefix: -26 gives
				// "ffffffe6", but after negation it gives "1a". Integer.MIN_VALUE stays negative
				// when negated and gives "80000000".
				if (deviceIdVal < 0) {
					deviceIdVal = -deviceIdVal;
				}
				deviceId = Integer.toHexString(deviceIdVal);
				dbObj.updateRecord(3, deviceId);
			}
		} else {
			int deviceIdVal = nextSecureRandomInt();
			if (deviceIdVal < 0) {
				deviceIdVal = -deviceIdVal;
			}
			deviceId = Integer.toHexString(deviceIdVal);
			String[] nRecord = {
					"0", "0", deviceId
				};
				dbObj.addRecord(nRecord, true);
			}
		return deviceId;
	}
	
	/**
	 * Gets a random int from a generator seeded with the current time and the aid.
	 */
	private static int nextSecureRandomInt() {
		// The seed is the current time in milliseconds, as decimal text, followed by the bytes of
		// the aid; exactly one int is drawn from the seeded SHA1PRNG generator.
		ByteArrayOutputStream randomSeedInfo = new ByteArrayOutputStream();
		String currentTime;
		String aid = LmController.getAid();
		byte[] seed = aid.getBytes();
		SecureRandom seedGenerator = null;
		try {
			seedGenerator = SecureRandom.getInstance("SHA1PRNG");
			currentTime = String.valueOf((new Date()).getTime());
			randomSeedInfo.write(currentTime.getBytes());
			randomSeedInfo.write(seed);
			seedGenerator.setSeed(randomSeedInfo.toByteArray());
		} catch (Exception e) {
			
		} finally {
			try {
				randomSeedInfo.close();
			} catch (IOException e) {
				
			}
		}
		return seedGenerator.nextInt();
	}
	
	/**
	 *
	 * @param countType position of the counter in the store, starting at 1
	 * @return the counter value, 0 if there are no records
	 */
	protected static int getRecordValue(int countType) {
		// countType is 1-based, so 1 reads records[0]; a missing or empty store yields 0 instead
		// of an exception.
		DBStore dbObj = new DBStore("mctr");
		String records[] = dbObj.getRecords();
		if ((records == null) || (records.length <= 0)) {
			return 0;
		}
		
		// The field must hold decimal text; parseInt throws NumberFormatException for the hex
		// device id when it contains letters.
		int ret = Integer.parseInt(records[countType - 1]);
		return ret;
	}
	
	/**
	 * @see Payment#processPay(java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void processPay(String cardNumber, String cvv, String expMonth, String expYear) {
		
	}
	
	/**
	 * @see Payment#processEmail(java.lang.String, java.lang.String)
	 */
	public void processEmail(String email, String purId) {
		
	}
	
	/**
	 * Packs each group of up to three bytes into up to four characters of T, taking the low bits
	 * of each byte first and adding no padding, so n bytes give ceil(4n/3) characters. For {65}:
	 * b1 is T[65 & 63] = T[1] = 'b' and b2 is T[(65 & 0xc0) >> 6] = T[1] = 'b', giving "bb".
	 */
	protected static String encodeBase64(byte[] data) {
		// 64 - 1 = 63 is the mask for the low six bits of the first byte.
		char m_size = (char) 64;
		char[] T = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
				'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
				'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D',
			'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
				'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+',
				'-'};
		StringBuffer out = new StringBuffer();
		char b1, b2;
		int c1, c2, c3;
		for (int i = 0; i < data.length;) {
			// b1
			c1 = data[i] & 0xff;
			// b2
			if (i+1 >= data.length) {
				// Bytes past the end count as zero; the length checks below drop the characters
				// that only such bytes would feed.
				c2 = c3 = 0;
			} else {
				c2 = data[i+1] & 0xff;
				// b3
				if (i+2 >= data.length) {
					c3 = 0;
				} else {
					c3 = data[i+2] & 0xff;
				} 
			}
			// every 3 input bytes give 4 characters of 6 bits each, lowest bits first
			b1 = T[c1 & (m_size - 1)];
			// Joins the top two bits of c1 with the low four bits of c2, which are shifted up by
			// two.
			b2 = T[((c2 & 0xf) << 2) | (c1 & 0xc0) >> 6];
			out.append(b1);
			out.append(b2);
			if (i+1 < data.length) out.append(T[((c3 & 3) << 4) | (c2 & 0xf0) >> 4]);
			if (i+2 < data.length) out.append(T[(c3 & 0xfc) >> 2]);
			i +=3;
		}
		return(out.toString());
	}
	
	/**
	 * The OK command is delivered to this object's commandAction; writing "0" to position 3 makes
	 * the next getDeviceId call generate and store a new id.
	 */
	public final void showTrialMessage() {
		LmForm trialForm = new LmForm(LmController.getAppName());
		trialForm.append(new LmStringItem(null, I18nSupport.getMessage(MessageConstants.qtn_psms_thanks_msg)));
		trialForm.addCommand(new Command(I18nSupport.getMessage(MessageConstants.qtn_lbl_ok), Command.OK, 0));
		trialForm.setCommandListener(this);
		trialForm.setIdString("tymsg");
		MicroUi.show(trialForm);
		DBStore dbObj = new DBStore("mctr");
		dbObj.updateRecord(3, "0");// resetting the stored device id
	}
}
