/*
 * Books a local trial and decides on later launches whether it may still be used. startTrial turns
 * a license type's period into a length, and saveTrial writes a new record, encrypted and
 * Base64-encoded, into a record store. loadTrialRO reads that record back into the shared
 * trialRecord cache, and checkTrialStatus judges the cache against the clock and the use count.
 * handleTrial either books a trial when none exists, or stamps and counts one more use and
 * persists it on a background thread.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.drm.CryptoEngine;
import com.ellavik.ui.MicroUi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

/**
 * This class is responsible to book and maintain trial info
 */
public class LMTrialUtil {
	

	/**
	 * Built once when the class is first used, so LmController.init must already have set the app
	 * and device ids; otherwise the text "null" is joined in their place.
	 */
	public static String FILE_NAME="LMTL"+LmController.getAid()+LmController.getDid();
	/**
	 * Cached trial record shared by every method here; LmController.deleteAllLicenses sets it back
	 * to null so the next check reloads it from the store.
	 */
	static LicenseRo trialRecord;

	private static boolean saveTrial(int duration,int attempts, long durInSec){
		DataOutputStream dos=null;
		ByteArrayOutputStream os = null;
		boolean written = false;
		try{
		
			os = new ByteArrayOutputStream();
			dos = new DataOutputStream(os);
			trialRecord = new LicenseRo();
			long now = System.currentTimeMillis();
			trialRecord.setCreatedDate(now+"");
			// Expiry is set in seconds when given, otherwise in whole days: durInSec 1800 gives
			// now + 1,800,000 ms, while durInSec 0 with duration 14 gives now + 14 × 86,400,000 =
			// 1,209,600,000 ms.
			long applicableDur = durInSec*1000;
			if(durInSec==0)
				applicableDur = (24*60*60*1000L)*duration;
			trialRecord.setExpiryDate((now+applicableDur)+"");
			// The token starts as the creation time and later holds the last use time; revision
			// holds the allowed number of uses and status counts uses from 0.
			trialRecord.setRoToken(now+"");
			trialRecord.revision = attempts;
			trialRecord.setStatus(0);
			trialRecord.writeTo(dos);
			byte[] temp= os.toByteArray();
			ConnUtility util = new ConnUtility();
			util.closeOutputStream(os);
			util.closeOutputStream(dos);
			
			CryptoEngine drmEngine = new CryptoEngine();
			temp = drmEngine.encrypt(temp ,false);
			
			DBStore db = new DBStore(FILE_NAME);
			// An existing store has record 1 overwritten, so booking again replaces the old trial
			// rather than adding a record.
			if(db.dbExists())
				db.updateRecord(1,new String(Base64.encode(temp)));
			else
				db.addRecord(new String[]{new String(Base64.encode(temp))},true);
			written =  true;
		}
		catch(IOException ioex){}
		finally{
			ConnUtility util = new ConnUtility();
			util.closeOutputStream(os);
			util.closeOutputStream(dos);
		}
		return written;
	}

	/**
	 * Only the first record is read; with no records the cached trialRecord is returned unchanged,
	 * which is null after a deletion.
	 */
	public static LicenseRo loadTrialRO(){
		
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;
		try{
			DBStore db = new DBStore(FILE_NAME);
			String[] ro = db.getRecords();
			if(ro != null && ro.length > 0){
				CryptoEngine drmEngine = new CryptoEngine();
				byte[] roBlob = drmEngine.decrypt(Base64.decode(ro[0]));
				bais=new ByteArrayInputStream(roBlob,0,roBlob.length);
				dis=new DataInputStream(bais);
				trialRecord = LicenseRo.readFrom(dis);
				ConnUtility util = new ConnUtility();
				util.closeInputStream(bais);
				util.closeInputStream(dis);
			}
		}
		finally{
			ConnUtility util = new ConnUtility();
			util.closeInputStream(bais);
			util.closeInputStream(dis);
		}
		return trialRecord;
	}

	// 15: no trial booked, 1: trial granted, -10: trial expired
	static int checkTrialStatus(){
		int trialStatus = 15;
		if(trialRecord == null){
			trialRecord = loadTrialRO();
		}
		if(trialRecord != null){
			trialStatus = 15;
			if(trialRecord!=null){
				long expiryDate = trialRecord.getExpiryDate();
				long lastUsedTime = Long.parseLong(trialRecord.getRoToken());
				int maxAttempts = trialRecord.revision;
				int currAttempts = trialRecord.getStatus();
				long now = new Date().getTime();
				// A last use time not strictly before now counts as expired, as does reaching the
				// expiry time. With revision 5, a status of 4 still grants and 5 expires; revision
				// 0 means no use limit.
				if(lastUsedTime < now){
					if(now < expiryDate){
						if(maxAttempts!=0){
							if(currAttempts<maxAttempts)
								trialStatus = 1;
							else{
								trialStatus = -10;
								trialRecord.setExpired(true);
							}
						}
						else
							trialStatus = 1;
					}
					else{
						trialStatus = -10;
						trialRecord.setExpired(true);
					}
				}
				else{
					trialStatus = -10;
					trialRecord.setExpired(true);
				}
			}
		}
		return trialStatus;
	}

	static void startTrial(int index){
		
		// Defaults to one day for any period type other than 1, 2 or 3. Type 2 counts minutes and
		// type 1 hours, so type 1 with length 3 gives 10,800 seconds.
		int duration =1,durInSec=0;
		LicenseTypeBasicInfo ltbi = LmController.getAppConfig().getLicenseTypeBasicInfo();
		LicenseType lt =LmController.getAppConfig().getLicenseType(index);
		if(lt.getPeriodType()==3){
			duration = lt.getLicLength();
			durInSec=0;
		}
		else if(lt.getPeriodType()==2){
			durInSec = 1*60*lt.getLicLength();

		}
		else if(lt.getPeriodType()==1){
			durInSec = 1*60*60*lt.getLicLength();

		}
		saveTrial(duration,ltbi.getAttempts(),durInSec);
		LicenseManagerIntf lm=(LicenseManagerIntf)MicroUi.lmMidlet;
		//Make Listner Listening...
		lm._notifyStatus(4);
	}

	static boolean handleTrial(boolean forceful){
		if(trialRecord == null){
			trialRecord = loadTrialRO();
		}
		boolean trialHandled = false;
		int status = checkTrialStatus();

		// Trials are booked only when none exists and the call is not forced, once for each
		// non-server-based, auto-client type with id 4; a later match overwrites an earlier
		// booking.
		if(status== 15 && !forceful){
			LmAppConfigIntf cfg = LmController.getAppConfig();
			if(cfg!=null){
				LicenseType[] list = cfg.getLicenseTypes();
				LicenseType lt =null;
				for(int count=0;count<list.length;count++){
					lt = list[count];
					if(lt.getId()==4 && !lt.isServerBased() && lt.isAutoClient()){
						startTrial(count);
						trialHandled = true;
					}
				}
			}
		}
		else if(status == 1){
			if(trialRecord!=null){
				long lastUsedTime = Long.parseLong(trialRecord.getRoToken());
				long now = new Date().getTime();
				// A granted use moves the token forward to now and, when a use limit exists, adds
				// one to the count; TrialStoreThread then rewrites the store.
				if(lastUsedTime < now){
					trialRecord.setRoToken(String.valueOf(now));
				}
				if(trialRecord.revision>0)
					trialRecord.setStatus(trialRecord.getStatus()+1);
			}
			if(trialRecord!=null)
				new  TrialStoreThread().start();

			trialHandled = true;
		}
		else{
			trialHandled = false;
		}
		return trialHandled;
	}
}
