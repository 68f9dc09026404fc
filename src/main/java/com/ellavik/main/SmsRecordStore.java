/*
 * Keeps the pending SMS license request in the lmsq store as one record of five strings: request
 * id, remaining count, serialized LicenseType, type and tServer. saveRecord writes it, loadRecords
 * reads it back with the license rebuilt as an object, updateRemaining rewrites the count and
 * clearRecords deletes the store once no more replies are expected.
 */
package com.ellavik.main;

import com.ellavik.conf.LicenseType;
import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SmsRecordStore
{
	private static String storeName = "lmsq";

	public static boolean saveRecord( int reqId, int count, LicenseType licenseRec, String type, int tServer )
	{
		boolean recordAdded = false;

		ByteArrayOutputStream licRecBin = null;
		DataOutputStream licRecBinStream = null;
		try {
			// Convert the license request record to a byte array
			licRecBin = new ByteArrayOutputStream();
			licRecBinStream = new DataOutputStream( licRecBin );
			try {
				licenseRec.toDataStream( licRecBinStream );
			}
			catch( IOException e )
			{
				// A serialization failure adds nothing and reports false; the finally block still
				// closes both streams.
				return false;
			}

			// The serialized bytes become a String in the platform default encoding, and
			// loadRecords turns them back with getBytes, so both calls rely on the same encoding.
			String[] items = new String[] { String.valueOf( reqId ),
												String.valueOf( count ),
												new String( licRecBin.toByteArray()),
												type, String.valueOf(tServer)};
												
			DBStore recordStore = new DBStore( storeName );
			recordAdded = recordStore.addRecord( items, true );
		}
		finally {
			ConnUtility streamCloser = new ConnUtility();
			streamCloser.closeOutputStream( licRecBinStream );
			streamCloser.closeOutputStream( licRecBin );
		}
		
		return recordAdded;
	}

	public static void updateRemaining( int remaining ) {
		DBStore recordStore = new DBStore( storeName );
		recordStore.updateRecord( 1, String.valueOf( remaining ));
	}

	public static Object[] loadRecords()
	{
		DBStore recordStore = new DBStore( storeName );
		ByteArrayInputStream licRecBin = null;
		DataInputStream licRecBinStream = null;
		// Returns null when the store is empty; otherwise the strings come back in stored order
		// with index 2 replaced by the decoded LicenseType, or left as a string if decoding fails.
		String[] items = recordStore.getRecords();
		Object[] allItems = null;

		// Convert the license request record byte array to objects
		if( items != null && items.length > 0 )
		{
			allItems = new Object[items.length];
			for( int i=0; i<items.length; i++ )
				allItems[i] = items[i];

			try {
				licRecBin = new ByteArrayInputStream( items[2].getBytes());
				licRecBinStream = new DataInputStream( licRecBin );
				LicenseType licenseRec = LicenseType.fromDataStream( licRecBinStream );
				ConnUtility streamCloser = new ConnUtility();
				streamCloser.closeInputStream( licRecBinStream );
				streamCloser.closeInputStream( licRecBin );
				allItems[2] = licenseRec;
			}
			catch( IOException e ) {
			}
			finally {
				ConnUtility streamCloser = new ConnUtility();
				streamCloser.closeInputStream( licRecBinStream );
				streamCloser.closeInputStream( licRecBin );
			}
		}
		
		return allItems;
	}

	public static void clearRecords()
	{
		DBStore recordStore = new DBStore( storeName );
		recordStore.removeDBStore();
	}
}
