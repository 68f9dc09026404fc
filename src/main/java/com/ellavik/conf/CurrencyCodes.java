package com.ellavik.conf;

public class CurrencyCodes {

    /**
     * The id of a currency is its place in this list, counted from 1.
     */
    private static String[] currencyCodes =
    {
        "EUR", "USD", "GBP", "INR", "AUD",
        "CAD", "CHF", "SEK", "DKK", "NOK",
        "PLN", "CZK", "HUF", "RUB", "TRY",
        "ZAR", "BRL", "MXN", "JPY", "CNY",
        "SGD", "MYR", "THB", "IDR", "PHP",
        "NZD", "HKD", "AED", "SAR", "ILS"
    };

    /**
     * @param currencyCode the ISO 4217 code, e.g. "EUR"
     * @return the 8-bit id of the currency, or 0 when it is not listed
     */
    public static int getCurrencyId(String currencyCode) {
        for (int i = 0; i < currencyCodes.length; i++) {
            // The comparison is case-sensitive, and a null code matches nothing and gives 0 rather
            // than throwing.
            if (currencyCodes[i].equals(currencyCode)) {
                // Ids start at 1 so that 0 can mean an unknown code; "USD", the second entry,
                // gives 2.
                return i + 1;
            }
        }
        return 0;
    }
}
