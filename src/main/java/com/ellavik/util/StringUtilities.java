/*
 * Substitutes one-digit "{n}" placeholders in a message with entries from an array, rewriting a
 * StringBuffer copy in place.
 */
package com.ellavik.util;

public class StringUtilities {
    /**
     * Edits the buffer it is given and returns that same buffer.
     */
    public static StringBuffer stringBufferReplace(StringBuffer source, int start, int end, String replaceWith) {
        source.delete(start, end);
        source.insert(start, replaceWith);

        return source;
    }

    public static String messageFormat(String message, String[] replaceStr) {

        StringBuffer out = new StringBuffer(message);
        boolean replace = false;
        int len = message.length();
        int k = 0;
        int outPos = 0;

        for (int i = 0; i < len;) {

            if ((message.charAt(i) == '{') && (message.charAt(i + 2) == '}')) {
                replace = true;
            }

            if ((replace) && (i + 2 < len)) {
                int j = Integer.parseInt(
                    String.valueOf(message.charAt(i + 1)));
                StringUtilities.stringBufferReplace(out, outPos, outPos + 3,
                    replaceStr[j]);
                replace = false;
                // outPos tracks the shifting position in out; with the +1 below, it ends up
                // advanced by the replacement's length, so "{0}" replaced by "ab" moves it on by 2
                // while i moves on by 3.
                outPos = (outPos + replaceStr[j].length()) - 1;
                i += 2;
            }

            i += 1;
            outPos += 1;
        }

        return out.toString();
    }
}
