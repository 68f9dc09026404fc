/*
 * Wraps text into rows by measuring each candidate row in pixels with a MIDP Font, collecting the
 * finished rows in a Vector before returning them as an array.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class LMUtils {
    // Splits the text at spaces into rows that fit within maxWidth pixels.
    public static String[] getTextRows(String text, Font font, int maxWidth) {
        int separator = 32;
        int position = 0;
        String empty = "";
        int nextSpace = text.indexOf(separator);
        Vector vector = new Vector();
        StringBuffer stringBuffer = new StringBuffer();
        String currentRow = empty;
        int start = 0;
        // position becomes -1 only after the word following the last space has been processed.
        // Empty text therefore yields one empty word, which is skipped, and the result is an empty
        // array.
        while (position != -1) {
            String word = nextSpace != -1 ? text.substring(start, nextSpace) : text.substring(start);
            position = nextSpace;
            start = position + 1;
            nextSpace = text.indexOf(separator, position + 1);
            // Consecutive, leading or trailing spaces produce empty words. These are dropped, and
            // start has already moved past them.
            if (word.length() == 0) continue;
            if (stringBuffer.length() > 0) {
                stringBuffer.append((char)separator);
            }
            stringBuffer.append(word);
            // The width is measured with the new word already appended. For example, if "one two"
            // fits but "one two three" does not, "one two" is stored as a row and "three" starts
            // the next one.
            if (font.stringWidth(stringBuffer.toString()) > maxWidth) {
                if (currentRow.length() > 0) {
                    vector.addElement(currentRow);
                }
                stringBuffer.setLength(0);
                currentRow = empty;
                // A word wider than maxWidth on its own is never split; it becomes a row by itself
                // and exceeds the limit.
                stringBuffer.append(word);
                currentRow = stringBuffer.toString();
                continue;
            }
            currentRow = stringBuffer.toString();
        }
        if (currentRow.length() > 0) {
            vector.addElement(currentRow);
        }
        String[] stringArray = new String[vector.size()];
        vector.copyInto(stringArray);
        return stringArray;
    }
}
