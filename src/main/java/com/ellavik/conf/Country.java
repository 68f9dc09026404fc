package com.ellavik.conf;

import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains information related to Country Properties.
 */
public class Country {
    /**
     * The first two characters of symbolFlags decide symPosLeft and symWithSpace. The other fields
     * are kept as passed.
     */
    private int callingCode;
    private String countryCode;
    private String currency;
    private boolean symPosLeft;
    private boolean symWithSpace;
    private String separator;
    private String symbolFlags;
    private String mcc;

    /**
     * constructor for Country
     * @param callingCode Calling code for the country.
     * @param mcc Mobile Country Code
     * @param countryCode cntryCode for the country.
     * @param currency Currency used in the Country.
     * @param separator Price separator.
     * @param symbolFlags Specfies first two format options: pos (left or right) and space (include or not)
     */
    public Country
	(
	int callingCode,
	String mcc,
	String countryCode,
	String currency,
	String separator,
	String symbolFlags
	) {
        this.callingCode = callingCode;
        this.mcc = mcc;
        this.countryCode = countryCode;
        this.currency = currency;
        this.separator = separator;
        this.symbolFlags = symbolFlags;

        // symbolFlags needs at least two characters. A shorter string makes charAt throw
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        char symPosChar = symbolFlags.charAt(0);
        char symSpaceChar = symbolFlags.charAt(1);
        // Only '1' sets a flag. Any other character leaves it false, so "10" means symbol on the
        // left with no space, and "x1" means right side with a space.
        if (symPosChar == '1') {
            symPosLeft = true;
        }

        if(symSpaceChar == '1') {
            symWithSpace = true;
        }
    }

    /**
     * 
     * @return Price separator.
     */
    public String getSeparator() {return this.separator;}

    /**
     * @return Calling code for the country.
     */
    public int getCountryCallingCode() {return this.callingCode;}

    /**
     * @return cntryCode for the country.
     */
    public String getCountryCode() {return this.countryCode;}

    /**
     * @return Currency used in the Country.
     */
    public String getCountryCurrency() {return this.currency;}

    /**
     * @return Mobile Country Code.
     */
    public String getMCC() {
	return mcc;
    }

    /**
     * @return true, if the symbol appears before the price, false otherwise.
     */
    public boolean isSymPosLeft() {return symPosLeft;}

    /**
     * @return true, if the symbol appears with the space, false otherwise.
     */
    public boolean isSymWithSpace() {return symWithSpace;}

    /**
     * reads a Country object from the input byte array stream; the result is discarded.
     * @param input
     * @throws IOException
     */
    public static void fromByteArray(byte[] input)throws IOException  {
	// Any IOException from reading leaves both streams open, because the close calls come after
	// the read.
	ByteArrayInputStream bais = new ByteArrayInputStream(input);
	DataInputStream dis = new DataInputStream(bais);
	Country.fromDataStream(dis);
	ConnUtility connUtility = new ConnUtility();
	connUtility.closeInputStream(dis);
	connUtility.closeInputStream(bais);
    }

    /**
     * converts Country object to byte array
     * @return byte[] Country object as Byte Stream.
     * @throws IOException
     */
    public byte[] toByteArray()throws IOException {
	// The bytes are taken from baos before the streams are closed. DataOutputStream writes
	// straight through, so nothing is left buffered.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	toDataStream(dos);
	byte[] byteRr = baos.toByteArray();

	ConnUtility connUtility = new ConnUtility();
	connUtility.closeOutputStream(dos);
	connUtility.closeOutputStream(baos);

	return byteRr;
    }

    /**
     * creates Country object from the input DataStream...
     * @param input
     * @throws IOException
     */
    public static Country fromDataStream(DataInputStream input)throws IOException  {
	// The read order must match toDataStream exactly: int, four UTF strings, then two booleans.
	int callingCode = input.readInt();
	String mcc = input.readUTF();
	String countryCode = input.readUTF();
	String currency = input.readUTF();
	String separator = input.readUTF();
	boolean isSymPosLeft = input.readBoolean();
	boolean isSymWithSpace = input.readBoolean();
	
	// The two booleans are turned back into the two-character flag string, so the constructor
	// rebuilds the same flags. For example, true and false give "10".
	String isSymPosLeftStr = null;
	if(isSymPosLeft) {
	    isSymPosLeftStr = "1";
	}else {
	    isSymPosLeftStr = "0";
	}

	String isSymWithSpaceStr = null;
	if(isSymWithSpace) {
	    isSymWithSpaceStr = isSymPosLeftStr + "1";
	} else {
	    isSymWithSpaceStr = isSymPosLeftStr + "0";
	}

	Country countryInst = new Country
	    (callingCode, mcc, countryCode, currency, separator, isSymWithSpaceStr);

	return countryInst;
    }

    /**
     * writes Country object to the input DataStream...
     * @param output
     * @throws IOException
     */
    public void toDataStream(DataOutputStream output)throws IOException {
	// Any null string field makes writeUTF throw NullPointerException. A string over 65535 encoded
	// bytes throws UTFDataFormatException.
	output.writeInt(callingCode);
	output.writeUTF(mcc);
	output.writeUTF(countryCode);
	output.writeUTF(currency);
	output.writeUTF(separator);
	// Only the two parsed flags are written, not symbolFlags itself. After a round trip,
	// symbolFlags becomes "0" or "1" for each of the first two positions, and any extra characters
	// are lost.
	output.writeBoolean(this.isSymPosLeft());
	output.writeBoolean(this.isSymWithSpace());
    }
}
