package com.ellavik.util;

/** 
* AppInfra- Encoder 
*/

public class BitEncoder {

 /**
  * zeroPadding[n] is n zeros; bits holds the encoded stream as '0'/'1' characters.
  */
 private static String[] zeroPadding = new String[64];
 private StringBuffer bits = new StringBuffer();
 private static char[] digits = {'0', '1', '2', '3', '4', '5',
     '6', '7', '8', '9', 'a', 'b',
     'c', 'd', 'e', 'f', 'g', 'h',
     'i', 'j', 'k', 'l', 'm', 'n',
     'o', 'p', 'q', 'r', 's', 't',
     'u', 'v', 'w', 'x', 'y', 'z'};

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

  /**
   * Always returns 64 characters; a negative int gives 32 ones after 32 pad zeros.
   */
  private static String intToBits(int i) {
    String str = Integer.toBinaryString(i);
    return zeroPadding[64 - str.length()] + str;
  }

  /**
   * Gets the position after the last added value.
   * @return the position after the last added value.
   */
  public int getPosition() {           
      return this.bits.length();
  }

  /**
   * Adds an int value. Use {@link #getPosition} to find the 
   * offset at which to later 
   * {@link #insertValue(int, int, int)} or {@link #replaceValue(int, int, int)}
   * 
   * @param size    the number of least-significant bits from
   *                value to add.
   */
  public void addValue(int value, int size) {
      // Keeps the low size bits of value, 1 to 64; e.g. addValue(5, 4) appends "0101".
      this.bits.append(intToBits(value).substring(64 - size));
  }

  /**
   * Inserts at start and moves every later bit right by size.
   */
  public void insertValue(int start, int value, int size) {
      this.bits.insert(start, intToBits(value).substring(64 - size));
  }

  /**
   * Replaces the given bits with the rightmost bits of value.
   *
   * @param start the start offset.
   * @param value the value to replace it with.
   * @param size the number of bits to replace it with.
   */
  public void replaceValue(int start, int value, int size) {
      // Overwrites size bits from start; the length stays the same.
      this.bits = StringUtilities.stringBufferReplace(this.bits, start, start+size, intToBits(value).substring(64-size));
  }

  private String longToBits(long value) {
    long i = value;
    char[] buf = new char[64];
    int charPos = 64;

    // Shifts without sign so negative longs end too and give 64 digits.
    do {
	buf[--charPos] = digits[(int)(i & 1)];
    } while ((i >>>= 1) != 0);
    String str = new  String(buf, charPos, (64 - charPos));
    return zeroPadding[64 - str.length()] + str;
  }


  /**
   * Adds a long value. Use {@link #getPosition} to find the 
   * offset at which to {@link #insertLongValue} or {@link #replaceValue}
   * 
   * @param size    the number of least-significant bits from
   *                value to add.
   */
  public void addLongValue(long value, int size) {
      this.bits.append(longToBits(value).substring(64 - size));
  }

  /**
   * Inserts a long value.
   * @param start the start offset.
   * @param value the value to insert. It extracts the
   *              rightmost bits to insert.
   * @param size the number of bits to insert.
   */
  public void insertLongValue(int start, long value, int size) {
      this.bits.insert(start, longToBits(value).substring(64 - size));
  }

  /**
   * get default 32 bit blocks
   * @return 32 bit blocks
   */
  public int[] getBitBlock(){

      return this.getBitBlock(32);
  }
  /**
   * clear bits
   */
  public void reset(){
    this.bits.setLength(0);
  }
  /**
   * get bits as a binary string
   * @return bits as a binary string
   */
  public String getBitBlockAsBinStr(){
      return this.bits.toString();
  }
  public String toString(){
      return this.bits.toString();
  }
  /**
   * Returns the encoded bits in blocks of blockSize bits.
   * @param blockSize
   * @return the bits as blocks.
   */
  public int[] getBitBlock(int blockSize){
      // The last block is filled from its high bit, e.g. 40 bits give 2 ints, the second holding 8
      // bits then 24 zeros.
      int []blocks = new int[this.bits.length() / blockSize + ((this.bits.length() % blockSize > 0)?1:0)];

      int numFullBlocks = this.bits.length() / blockSize;
      for (int i=0; i < numFullBlocks; i++) {
	  blocks[i] = BitDecoder.parseBinary(this.bits, i * blockSize, blockSize, blockSize);
      }

      if (this.bits.length() % blockSize > 0) {
	  blocks[blocks.length - 1] = BitDecoder.parseBinary(this.bits, numFullBlocks * blockSize, this.bits.length() % blockSize, blockSize);
      }
      return blocks;
  }
  /**
   * Gets the bits as 1 byte pieces.
   * @return the bits as 1 byte pieces.
   */
  public byte[] toByteArray(){
      // Works like getBitBlock with 8-bit blocks; a partial last byte keeps its bits at the top.
      byte []blocks = new byte[this.bits.length()/8 + ((this.bits.length() % 8 > 0)?1:0)];

      int numFullBlocks = this.bits.length() / 8;
      int blockSize = 8;
      for (int i=0; i < numFullBlocks; i++) {
	  // i << 3 is i*8, the start of byte i.
	  blocks[i] = BitDecoder.parseByteBinary(this.bits, i << 3, 8, 8);
      }

      if (this.bits.length() % blockSize > 0) {
	  blocks[blocks.length - 1] = BitDecoder.parseByteBinary(this.bits, (numFullBlocks << 3), this.bits.length() % blockSize, blockSize);
      }
      return blocks;
  }

}
