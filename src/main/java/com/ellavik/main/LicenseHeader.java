/*
 * Decodes a header bit block with BitDecoder, reading it strictly in sequence. The reads skip some
 * fields and store nine one-bit flags, then read the header size and four table counts. Four
 * EmbeddedFile arrays are sized from those counts and each entry is decoded in turn from the same
 * decoder. parseHeader must run before the flags, blockCount, configEntries or blockEntries are
 * used.
 */
package com.ellavik.main;

import com.ellavik.util.BitDecoder;

/**
 * Header decoded from a bit block: flag bits, table sizes and four tables of entries.
 */
final class LicenseHeader {

    private BitDecoder bitDecoder = null;

    private int headerSize;

    int blockCount;

    private int firstCount;

    private int secondCount;

    private int thirdCount;

    private EmbeddedFile[] firstEntries;

    EmbeddedFile[] configEntries;

    private EmbeddedFile[] thirdEntries;

    EmbeddedFile[] blockEntries;

    int tamperResetFlag = 0;

    int configUpdateFlag = 0;

    int roReplaceFlag = 0;

    int restartFlag = 0;

    int deviceChangeFlag = 0;

    int dataRemovedFlag = 0;

    int licenseInvalidFlag = 0;

    int licenseRemovedFlag = 0;

    int appRemovedFlag = 0;

    int trailer16 = 0;

    /** Decodes the header fields from the supplied header bytes. */
    public final void parseHeader(byte[] headerBytes) {
        bitDecoder = new BitDecoder();
        bitDecoder.setBitBlock(headerBytes);
        // Every discarded read must stay, because removing one would shift all later fields. These
        // first 32 + 11 bits are dropped.
        bitDecoder.getValue(32);
        bitDecoder.getValue(11);
        this.dataRemovedFlag = bitDecoder.getValue(1);
        this.licenseInvalidFlag = bitDecoder.getValue(1);
        this.licenseRemovedFlag = bitDecoder.getValue(1);
        this.appRemovedFlag = bitDecoder.getValue(1);
        bitDecoder.getValue(1);
        bitDecoder.getValue(7);
        this.roReplaceFlag = bitDecoder.getValue(1);
        bitDecoder.getValue(1);
        this.restartFlag = bitDecoder.getValue(1);
        bitDecoder.getValue(1);
        this.deviceChangeFlag = bitDecoder.getValue(1);
        this.configUpdateFlag = bitDecoder.getValue(1);
        bitDecoder.getValue(1);
        bitDecoder.getValue(1);
        this.tamperResetFlag = bitDecoder.getValue(1);
        this.headerSize = bitDecoder.getValue(32);
        this.blockCount = bitDecoder.getValue(32);
        this.firstCount = bitDecoder.getValue(32);

        this.secondCount = bitDecoder.getValue(32);
        this.thirdCount = bitDecoder.getValue(32);
        // Two more 32-bit values are read and dropped, which leaves the decoder at the first table
        // entry.
        bitDecoder.getValue(32);
        bitDecoder.getValue(32);

        // --------
        // Reserve the four entry tables
        // ---------
        this.firstEntries = new EmbeddedFile[checkCount(this.firstCount)];
        this.configEntries = new EmbeddedFile[checkCount(this.secondCount)];
        this.thirdEntries = new EmbeddedFile[checkCount(this.thirdCount)];
        this.blockEntries = new EmbeddedFile[checkCount(this.blockCount)];

        // Tables are decoded in the order first, config, third, block, although blockCount comes
        // first among the header counts.
        readEntries(this.firstEntries);
        readEntries(this.configEntries);
        readEntries(this.thirdEntries);
        readEntries(this.blockEntries);

        // -----
        // Optional 16-bit header trailer
        // ------
        if ((bitDecoder.getAvailableBitCount()) >= 16) {
            // With fewer than 16 bits left, trailer16 keeps its earlier value, which is 0 on a new
            // object.
            this.trailer16 = bitDecoder.getValue(16);
        }
    }

    /** Returns the table size if it is non-negative and fits in the remaining header bits. */
    private int checkCount(int count) {
        // Counts are bounded by the bits still unread before any array is allocated. For example,
        // 1000 with 800 bits left throws, while 0 gives an empty table.
        if (count < 0 || count > bitDecoder.getAvailableBitCount()) {
            throw new IllegalArgumentException("Invalid table size: " + count);
        }
        return count;
    }

    /** Creates and decodes each entry of the given array from the bit decoder. */
    private void readEntries(EmbeddedFile[] fileList) {
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = new EmbeddedFile();
            fileList[i].decode(this.bitDecoder);
        }
    }
}
