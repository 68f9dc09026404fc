package com.ellavik.conf;

import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sets the Currency details used for License.
 */
public class Currency {

    /**
     * decimal goes over the stream as a single byte, so only values from -128 to 127 survive a
     * round trip.
     */
    private int decimal;
    private String symbol;

    private String currency;
    /**
     * The conversion rate is kept as a string and stored unparsed.
     */
    private String conRate;

    /**
     * Constructor for Currency.
     * @param currency
     * @param conRate
     * @param decimal
     * @param symbol
     */
    public Currency(String currency, String conRate, int decimal, String symbol) {
        this.currency = currency;
        this.conRate = conRate;
        this.decimal = decimal;
        this.symbol = symbol;
    }

    /**
     * @return The type of currency used.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return The price value used after the decimal point.
     */
    public int getDecimal() {
        return decimal;
    }

    /**
     * @return defined symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * @return conRate defines the currency conversion ratio.
     */
    public String getConRate() {
        return conRate;
    }

    /**
     * reads a Currency object from byte stream; the result is discarded.
     * @param input
     * @throws IOException
     */
    public static void fromByteArray(byte[] input)throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        DataInputStream dis = new DataInputStream(bais);
        Currency.fromDataStream(dis);
        ConnUtility connUtility = new ConnUtility();
        connUtility.closeInputStream(dis);
        connUtility.closeInputStream(bais);
    }

    /**
     * converts the object into byte stream.
     * @return
     * @throws IOException
     */
    public byte[] toByteArray()throws IOException {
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
     * creates Currency object from DataInputStream.
     * @param input
     * @throws IOException
     */
    public static Currency fromDataStream(DataInputStream input)throws IOException {
        // The read order must match toDataStream: currency, conRate, one byte for decimal, then
        // symbol.
        String currency = input.readUTF();
        String conRate = input.readUTF();

        // readByte sign-extends. A written 200 keeps its low eight bits and reads back as -56, and
        // 300 reads back as 44.
        int decimal = (int)input.readByte();
        String symbol = input.readUTF();

        Currency currencyInst = new Currency(currency, conRate, decimal,symbol);

        return currencyInst;
    }

    /**
     * converts Currency object into plain byte stream.
     * @param output
     * @throws IOException
     */
    public void toDataStream(DataOutputStream output)throws IOException {

        // A null string here makes writeUTF throw NullPointerException.
        output.writeUTF(currency);
        output.writeUTF(conRate);

        // decimal is stored as a single byte
        output.writeByte(decimal);
        output.writeUTF(symbol);

    }

}
