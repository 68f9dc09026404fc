package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A price of an operator: the short codes, and how many SMS to each, that make up a payment.
 */
public class PriceCategory {

    private int priceCatgId;
    private ShortCode[] shortCodes;

    /**
     * @param priceCatgId - id that pay modes refer to
     * @param shortCodes  - the short codes, in the order the SMS are sent
     */
    public PriceCategory(int priceCatgId, ShortCode[] shortCodes) {
        this.priceCatgId = priceCatgId;
        this.shortCodes = shortCodes;
    }

    public int getPriceCatgId() {
        return priceCatgId;
    }

    /**
     * Returns the array itself, so a change made by the caller shows in this category.
     */
    public ShortCode[] getShortCode() {
        return shortCodes;
    }

    /**
     * @return the number of SMS of a payment, the sum of the short codes' counts
     */
    public int getSMSCount() {
        int count = 0;
        // An empty array gives a count of 0.
        for (int i = 0; i < shortCodes.length; i++) {
            // Counts are kept as strings; a null or non-numeric count makes parseInt throw
            // NumberFormatException.
            count += Integer.parseInt(shortCodes[i].getCount());
        }
        return count;
    }

    /**
     * @return the price of a payment in minor units: each short code's price times its count
     */
    public String getPrice() {
        int price = 0;
        for (int i = 0; i < shortCodes.length; i++) {
            // Price times count for each short code, summed: 150 x 2 plus 100 x 1 gives "400".
            price += Integer.parseInt(shortCodes[i].getPrice()) * Integer.parseInt(shortCodes[i].getCount());
        }
        return String.valueOf(price);
    }

    /**
     * creates PriceCategory object from the input DataStream.
     *
     * @param input - DataInputStream
     * @return - PriceCategory object
     */
    public static PriceCategory fromDataStream(DataInputStream input) throws IOException {
        // The read order must match toDataStream field for field.
        int id = input.readInt();
        // The count read first sizes the array; a negative count throws
        // NegativeArraySizeException.
        ShortCode[] shortCodes = new ShortCode[input.readInt()];
        for (int i = 0; i < shortCodes.length; i++) {
            shortCodes[i] = new ShortCode();
            shortCodes[i].setShrtCode(input.readUTF());
            shortCodes[i].setCount(input.readUTF());
            shortCodes[i].setPrice(input.readUTF());
            shortCodes[i].setKWord(input.readUTF());
        }
        return new PriceCategory(id, shortCodes);
    }

    /**
     * writes PriceCategory object to the input DataStream.
     *
     * @param output - DataOutputStream
     */
    public void toDataStream(DataOutputStream output) throws IOException {
        output.writeInt(priceCatgId);
        output.writeInt(shortCodes.length);
        for (int i = 0; i < shortCodes.length; i++) {
            // Four strings per short code, in the order fromDataStream reads them; a null field
            // makes writeUTF throw.
            output.writeUTF(shortCodes[i].getSCode());
            output.writeUTF(shortCodes[i].getCount());
            output.writeUTF(shortCodes[i].getPrice());
            output.writeUTF(shortCodes[i].getKword());
        }
    }
}
