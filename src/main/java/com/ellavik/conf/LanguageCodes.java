/*
 * Translates between language codes and language ids using two parallel static arrays paired by
 * index; both lookups scan linearly and return "N/A" when nothing matches.
 */
package com.ellavik.conf;

public class LanguageCodes {

    /**
     * Both arrays hold 52 entries paired purely by position, so adding or removing an entry needs
     * the same position changed in the other array.
     */
    private static String[] languageCodes =
    {
        "en", "fr", "de", "es", "it",
        "sv", "da", "no", "fi",
        "en", "pt", "tr", "is",
        "ru", "hu", "nl", "cs",
        "sk", "pl", "sl", "z1",
        "z2", "z3", "ja", "th",
        "ar", "tl", "bg", "ca",
        "hr", "et", "fa", "f1",
        "el", "he", "hi", "id",
        "kn", "ko", "lv", "lt",
        "ms", "mr", "p1", "ro",
        "sr", "e1", "uk", "ur",
        "vi", "eu", "gl"
    };


    // ids at the same index as the matching entry in languageCodes
    private static String[] languageIds =
    {
        "01", "02", "03", "04", "05",
        "06", "07", "08", "09", "10",
        "13", "14", "15", "16", "17",
        "18", "25", "26", "27", "28",
        "29", "30", "31", "32", "33",
        "37", "39", "42", "44", "45",
        "49", "50", "51", "54", "57",
        "58", "59", "62", "65", "67",
        "68", "70", "72", "76", "78",
        "79", "83", "93", "94", "96",
        "401", "402"
    };


    /**
     * @param languageCode
     * @return languageId
     */
    public static String getLanguageId(String languageCode) {
        String languageId = "N/A";
        for (int i = 0; i < languageCodes.length; i++) {
            // First match wins: "en" sits at index 0 and index 9, so getLanguageId("en") gives
            // "01" and never "10".
            if (languageCodes[i].equals(languageCode)) {
                languageId =  languageIds[i];
                break;
            }
        }

        return languageId;
    }


    /**
     * @param languageId
     * @return languageCode
     */
    public static String getLanguageCode(String languageId) {
        String languageCode = "N/A";
        for (int i = 0; i < languageIds.length; i++) {
            // Reverse direction: getLanguageCode("10") reaches index 9 and gives "en", so "01" and
            // "10" both map back to the same code; a null id matches nothing and gives "N/A".
            if (languageIds[i].equals(languageId)) {
                languageCode =  languageCodes[i];
                break;
            }
        }

        return languageCode;
    }
}
