package com.ellavik.conf;

import java.util.Hashtable;

/**
 * This sets the Fixed PriceCategory Details
 */
public class FixedPrice {
    private byte priceId;
    /**
     * Maps currency name to price string. Both keys and values are strings.
     */
    private Hashtable currencyPrices;

    public FixedPrice() {
        currencyPrices = new Hashtable();
    }

    /**
     * @param value - The unique id price.
     */
    public void setId(String value){
        // parseByte throws NumberFormatException for text that is not a whole number in -128 to
        // 127, such as "128" or null.
        this.priceId = (byte)Byte.parseByte(value);
    }

    /**
     * @return - Gets the unique id price.
     */
    public byte getId(){
        return this.priceId;
    }

    public void setFCurrency(String currency, String price){
        // Hashtable rejects a null currency or price with NullPointerException. A second put for
        // the same currency replaces the earlier price.
        currencyPrices.put(currency, price);
    }

    /**
     * Returns null when no price was set for the currency. A null argument throws
     * NullPointerException.
     */
    public String getCurrency(String currency){
        return (String)currencyPrices.get(currency);
    }
}
