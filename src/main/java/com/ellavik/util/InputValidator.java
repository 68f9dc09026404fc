/*
 * Checks strings with static methods that keep no state. isEmailValid scans the characters once.
 * isInputValid parses the text and compares it against bounds. isValidCCNum applies a checksum
 * over the digits.
 */
package com.ellavik.util;

/**
 * <class> InputValidator </class>
 * 
 * This class validates various strings(email, input etc.).
 * 
 *  
 */
public class InputValidator {

    /**
     * An empty string skips the loop and returns false; a true result needs an '@' and, somewhere
     * after it, a '.'.
     */
    public static boolean isEmailValid(String email) {
        char lastChar		= ' ';
        boolean isAtFound	= false;
        boolean isDotFound	= false;
        boolean isFirstChar	= true;
        boolean isValid		= false;

        for (int i = 0; i < email.length(); ++i) {
            char tempChar = email.charAt(i);

            if (!isFirstChar) {
                if (tempChar == '.') {

                    // A '.' directly after another '.' or after '@' rejects the address at once.
                    if ((lastChar == '.') || (lastChar =='@')) {
                        return false;
                    }

                    if (isAtFound) {
                        isDotFound = true;
                    }
                }

                if (tempChar =='@') {

                    // A second '@' or an '@' right after '.' makes the address invalid.
                    if ((lastChar == '.') || isAtFound) {
                        return false;
                    }

                    isAtFound = true;
                }
            } else {
                // A leading '.' or '@' stops the scan with isAtFound still false, so the method
                // returns false.
                if ((tempChar == '.') || (tempChar == '@')) {
                    break;
                }
            }

            isFirstChar = false;
            lastChar = tempChar;
        }

        // A trailing '.' is rejected even when '@' and a later dot were seen.
        if (lastChar == '.') {
            return false;
        }

        if (isAtFound && isDotFound) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * A null input gives false. Text that is not an integer makes Integer.parseInt throw
     * NumberFormatException, and this method does not catch it.
     */
    public static boolean isInputValid(String input, int lowerLimit,int upperLimit, boolean isLimitIncl) {
        boolean isValid = false;

        if(input != null) {
            int val = Integer.parseInt(input);

            // With input "5" and limits 5 and 10, the inclusive check passes but the exclusive one
            // fails.
            if (isLimitIncl) {
                if ((val >= lowerLimit) && (val <= upperLimit)) {
                    isValid = true;
                }

            } else {
                if ((val > lowerLimit) && (val < upperLimit)) {
                    isValid = true;
                }

            }

        }

        return isValid;
    }

    public static boolean isValidCCNum(String cardNumber) {
        boolean isValid = false;

        try {
            // Strings of fewer than 13 characters, or ones starting with '-', stay false.
            if (cardNumber.length() > 12 && !cardNumber.startsWith("-")) {
                // Row 1 holds the digit sum of twice each index; for example, 7 doubles to 14,
                // which gives 5.
                int[][] sumTable = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 },
                                     { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 } };

                int sum = 0;
                int flip = 0;
                for (int i = cardNumber.length() - 1; i >= 0; i--) {
                    // flip alternates 0 and 1 from the rightmost digit, so every second digit from
                    // the right is taken from the doubled row.
                    sum += sumTable[flip++ & 0x1][cardNumber.charAt(i) - '0'];
                }

                // The number passes when the total is a multiple of 10.
                isValid = sum % 10 == 0;
            }
        }
        catch (Exception e) {
            // A non-digit character gives an index outside 0 to 9, and the array exception it
            // raises ends here as false.
            isValid = false;
        }
        return isValid;
    }

}
