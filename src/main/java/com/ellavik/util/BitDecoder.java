/*
 * Holds bits as a string of '0' and '1' characters, built from byte or int blocks each padded to
 * its full width, plus a read position. getValue, getLongValue and skip consume bits from that
 * position, most significant first. The static helpers parse a range of such a string into an int,
 * byte or long, or pack a whole string into 32-bit words.
 */
package com.ellavik.util;

/** AppInfra - Bit Decoder  */

public class BitDecoder {
    private int position = 0;
    /**
     * Entry i is a string of i zeros, used to left-pad binary strings to a fixed width.
     */
    private static String[] zeroPadding = new String[64];
    private StringBuffer bits = new StringBuffer();

    static {
        StringBuffer sb = new StringBuffer(64);
        for (int i=0; i < zeroPadding.length; i++) {
            sb.setLength(0);
            for (int j=0; j<i; j++) {
                sb.append('0');
            }
            zeroPadding[i] = sb.toString();
        }
    }
    
    public BitDecoder(){
    
    }

    public BitDecoder(int[] block) {
        setBitBlock(block);
    }

    /**
     * No range check: reading past the end throws StringIndexOutOfBoundsException from charAt.
     */
    public int getValue(int bits) {
        int referenceOfCarriedValueInstance = parseBinary(this.bits, this.position, bits, bits);
        this.position += bits;
        return referenceOfCarriedValueInstance;
    }

    public void skip(int bits) {
        this.position += bits;
    }

    public long getLongValue(int bits) {
        long referenceOfCarriedValueInstance = parseLongBinary(this.bits, this.position, bits, bits);
        this.position += bits;
        return referenceOfCarriedValueInstance;
    }

    public void setBitBlock(byte[] bytes){
        for (int i = 0; i < bytes.length; i ++){
            // Masking keeps a negative byte to 8 bits, so -1 gives "11111111", not 32 ones.
            String str = Integer.toBinaryString(bytes[i] & 0xff);
            this.bits.append(zeroPadding[8 - str.length()]);
            this.bits.append(str);
        }
        // The new bits are appended to any already held, but reading restarts from the very first
        // bit.
        this.position = 0;
    }
    public void setBitBlock(int[] block) {
        for (int i=0; i<block.length; i++) {
            // A negative int already yields 32 characters, so its padding is empty.
            String str = Integer.toBinaryString(block[i]);

            this.bits.append(zeroPadding[32 - str.length()]);
            this.bits.append(str);
        }
        this.position = 0;
    }

    public int getPosition() {
        return this.position;
    }

    public String toString() {
        return this.bits.toString();
    }

    /**
     * Read bits land from bit sizePad-1 downward, so reading "101" with sizePad 8 gives 10100000,
     * which is 160.
     */
    static public int parseBinary(StringBuffer bits, int startPos, int size, int sizePad) {
        int carriedValuePIter = 0;    /* carriedValueP index */
        int referenceOfCarriedValueInstance = 0;
        for (int i = startPos; i < (startPos + size); i++) {
            referenceOfCarriedValueInstance |= (((bits.charAt(i) == '1')?1:0) << (sizePad - carriedValuePIter - 1));
            carriedValuePIter++;
        }
        return referenceOfCarriedValueInstance;
    }

    static public byte parseByteBinary(StringBuffer bits, int startPos, int size, int sizePad){
        int carriedValuePIter = 0; /* carriedValueP index */
        byte referenceOfCarriedValueInstance = 0;
        for (int i = startPos; i < (startPos + size); i++) {
            // The compound assignment narrows to byte, so a set bit 7 makes the result negative.
            referenceOfCarriedValueInstance |= (((bits.charAt(i) == '1')?1:0) << (sizePad - carriedValuePIter - 1));
            carriedValuePIter++;
        }
        return referenceOfCarriedValueInstance;

    }
    static public long parseLongBinary(StringBuffer bits, int startPos, int size, int sizePad) {
        int carriedValuePIter = 0; /* carriedValueP index */
        long referenceOfCarriedValueInstance = 0;

        for (int i = startPos; i < (startPos + size); i++) {
            // Casting to long before shifting lets shifts of 32 or more reach the upper half.
            referenceOfCarriedValueInstance |= ((long) ((bits.charAt(i) == '1') ? 1 : 0) << (sizePad - carriedValuePIter - 1));
            carriedValuePIter++;
        }
        return referenceOfCarriedValueInstance;
    }
    static public int parseBinary(String bits) {
        int referenceOfCarriedValue = 0;

        for (int i=0; i < bits.length() && i < 32; i++) {
            // The first character is the most significant, so "101" gives 5.
            referenceOfCarriedValue |= ((bits.charAt(i) == '1')?1:0) << (bits.length() - i - 1);
        }

        return referenceOfCarriedValue;
    }

    static public long parseLongBinary(String bits) {
        long referenceOfCarriedValue = 0;

        for (int i=0; i < bits.length() && i < 64; i++) {
            referenceOfCarriedValue |= ((long) ((bits.charAt(i) == '1')?1:0)) << (bits.length() - i - 1);
        }

        return referenceOfCarriedValue;
    }

    static public int[] parseBinaries(String bits) {
        // Word count is the length divided by 32, rounded up; with 40 characters the last 8 bits
        // sit in the top of the second word.
        int []halves = new int[bits.length() / 32 + ((bits.length() % 32 > 0)?1:0)];
        int array = 0;
        int itemOfArray =0;

        for (int i=0; i<bits.length(); i++) {
            halves[array] |= ((bits.charAt(i) == '1')?1:0) << (31 - itemOfArray);

            itemOfArray++;
            if (itemOfArray >= 32) {
                array++;
                itemOfArray = 0;
            }
        }
        return halves;
    }
    
    public int getAvailableBitCount(){
        return bits.length() - this.position;
    }

}
