package com.ellavik.main;

import com.ellavik.util.BitDecoder;

/**
 * Represents embedded file attached with License Data.
 *
 */
final class EmbeddedFile {
	/** name of embedded file */
	private StringBuffer fileName;
	/** header of file */
	private byte[] header;
	/** checksum of embedded file */
	private int checksum;
	/** binary data for file */
	private byte[] fileData;

	/** Decodes the contents using BitDecoder */

	public final void decode(BitDecoder bDecoder) {
		// The file length is read first but the data is read last, after the name, header,
		// checksum and three skipped words. The read order must match the encoded layout exactly.
		int nFileLen = bDecoder.getValue(32);

		// Name and header lengths are 8-bit values, so each holds at most 255 characters or bytes.
		int nNameLen = bDecoder.getValue(8);
		fileName = new StringBuffer();
		for (int loop = 0; loop < nNameLen; loop++) {
			fileName.append((char) bDecoder.getValue(8));
		}

		int nHeaderLen = bDecoder.getValue(8);
		header = new byte[nHeaderLen];
		for (int loop = 0; loop < nHeaderLen; loop++) {
			header[loop] = (byte) bDecoder.getValue(8);
		}

		checksum = bDecoder.getValue(32);
		// three 32-bit values that are read and skipped
		bDecoder.getValue(32);
		bDecoder.getValue(32);
		bDecoder.getValue(32);

		// nFileLen comes from a 32-bit read; if it is negative, this allocation throws
		// NegativeArraySizeException.
		fileData = new byte[nFileLen];
		for (int loop = 0; loop < nFileLen; loop++) {
			fileData[loop] = (byte) bDecoder.getValue(8);
		}
	}

	/**
	 * Returns CheckSum value
	 */
	public final int getChecksum() {
		return checksum;
	}

	/**
	 * Returns binary data for file
	 */
	public final byte[] getFileData() {
		return fileData;
	}

	/**
	 * Returns name of file with length of fileData array
	 */
	public final String toString() {
		return "FileName: " + fileName + ", FileData len: " + fileData.length;
	}
}
