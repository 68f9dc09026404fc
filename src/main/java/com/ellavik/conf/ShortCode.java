package com.ellavik.conf;

/**
 * One short code of a price category: the number the premium SMS go to, how many of them,
 * the price of each and the keyword they start with.
 */
public class ShortCode {

    private String shortCode;
    /**
     * Count and price are decimal integers kept as strings; PriceCategory parses both with
     * Integer.parseInt.
     */
    private String count;
    private String price;
    private String keyword;

    public void setShrtCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getSCode() {
        return shortCode;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * @return the number of SMS sent to this short code
     */
    public String getCount() {
        return count;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return the price of one SMS, in minor units
     */
    public String getPrice() {
        return price;
    }

    public void setKWord(String keyword) {
        this.keyword = keyword;
    }

    public String getKword() {
        return keyword;
    }
}
