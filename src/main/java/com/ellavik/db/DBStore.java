package com.ellavik.db;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store of Strings, kept under exactly the given RMS name. No method throws: a store
 * that can't be read gives no records, and a write that fails is dropped.
 */
public class DBStore {

	private final String name;

	/**
	 * @param name the RMS name of the store
	 */
	public DBStore(String name) {
		this.name = name;
	}

	/**
	 * @return true when a store of this name exists
	 */
	public boolean dbExists() {
		// listRecordStores gives null when the suite has no stores at all.
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads every record in id order, without creating the store.
	 * 
	 * @return the records, or null when there is no store
	 */
	public String[] getRecords() {
		if (!dbExists()) {
			return null;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			// Sized by the record count, so gaps in the ids leave no null slots at the end.
			String[] records = new String[store.getNumRecords()];
			int count = 0;
			// Ids run from 1 to getNextRecordID() - 1 with gaps from deletes; the loop also stops
			// once every record is read.
			for (int id = 1; id < store.getNextRecordID() && count < records.length; id++) {
				try {
					records[count] = toString(store.getRecord(id));
					count++;
				} catch (InvalidRecordIDException e) {
					// a deleted record leaves a gap in the ids
				}
			}
			return records;
		} catch (RecordStoreException e) {
			return null;
		} finally {
			close(store);
		}
	}

	/**
	 * Adds the records in order.
	 * 
	 * @param records the records to add
	 * @param overwrite true to replace what the store holds, so the records get ids 1 to n
	 * @return true when every record was added
	 */
	public boolean addRecord(String[] records, boolean overwrite) {
		if (overwrite) {
			// Deleting the store first makes the new store number its records from 1.
			removeDBStore();
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < records.length; i++) {
				byte[] data = toBytes(records[i]);
				store.addRecord(data, 0, data.length);
			}
			// A failure partway leaves the records added before it in the store and gives false.
			return true;
		} catch (RecordStoreException e) {
			return false;
		} finally {
			close(store);
		}
	}

	/**
	 * Replaces one record of an existing store.
	 * 
	 * @param id the record id, 1 for the first record
	 * @param record the new value
	 */
	public void updateRecord(int id, String record) {
		if (!dbExists()) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			byte[] data = toBytes(record);
			// An id not in use throws InvalidRecordIDException, a RecordStoreException, and the
			// update is dropped.
			store.setRecord(id, data, 0, data.length);
		} catch (RecordStoreException e) {
			// no record of that id
		} finally {
			close(store);
		}
	}

	/**
	 * Deletes the store, if there is one.
	 */
	public void removeDBStore() {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
			// no store of that name
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	// UTF-8 brings every String back as it was stored, whatever the device's default encoding.
	private static byte[] toBytes(String record) {
		try {
			// A null record is stored as empty and reads back as "".
			return (record == null ? "" : record).getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return record.getBytes();
		}
	}

	private static String toString(byte[] data) {
		// getRecord gives null for a record with no bytes.
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
