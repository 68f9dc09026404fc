package com.ellavik.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Tokenizer over a fixed string. Unlike the java.util version, nextToken skips only one delimiter,
 * so adjacent delimiters yield an empty token.
 */
public class StringTokenizer implements Enumeration {

    private String source;
    private String delimiters;
    private boolean returnDelimiters;
    private int sourceLength;
    private int position;

	
	/**
	 * StringTokenizer constructor.
	 *
	 * @param str String
	 * @param delim Delimiter
	 */
    public StringTokenizer(String str, String delim) {
        this(str, delim, false);
    }

	
	/**
	 * StringTokenizer constructor.
	 *
	 * @param str String
	 * @param delim Delimiter
	 * @param returnDelims Delimiter is to be returned when returnDelims is true.
	 */
    public StringTokenizer(String str, String delim, boolean returnDelims) {
        this.source = str;
        this.delimiters = delim;
        this.returnDelimiters = returnDelims;
        // A null str throws here.
        sourceLength = source.length();
    }

	
	/**
	 * Returns if there are more tokens.
	 *
	 * @return true if more tokens remain
	 */
    public boolean hasMoreTokens() {
        if (this.returnDelimiters == true) {
			if (this.position < sourceLength) {
            	return true;
			} else {
            	return false;
			}
			
        } else {
            int index = this.position;
			// Skips all leading delimiters, so it can report false while nextToken would still
			// return an empty token for a double delimiter.
			while (index < sourceLength && isDelimiter(index)) {
                ++index;
			}
            if (index < sourceLength) {
                return true;
			}
            return false;

        }
    }

	
	/**
	 * Returns the next token.
	 *
	 *  @throws NoSuchElementException exception.
	 * @return next token
	 */
    public String nextToken() {
		String nextToken = "";
		int start;
        // position can only reach sourceLength, never pass it, so equality marks the end.
        if (this.position == sourceLength) {
            throw new NoSuchElementException("no more tokens");
		}
		
        // With returnDelims each delimiter comes back as its own one-character token.
        if (returnDelimiters == true && isDelimiter(this.position)) {
            //It is a delimiter return the delimiter
            nextToken = source.substring(this.position, this.position + 1);
            ++this.position;
            return nextToken;
			
        }

        //else skip a single delimiter
        if (this.position < sourceLength && isDelimiter(this.position)) {
            ++this.position;
		}

        //Cache the start of token.
        start = this.position;

        while (this.position < sourceLength && !isDelimiter(this.position)) {
            ++this.position;
		}

        if (this.position < sourceLength) {
            // Two delimiters in a row: returns "" and leaves position on the second one for the
            // next call.
            if (start == this.position) {
                return nextToken;
			}
            nextToken = source.substring(start, this.position);
        } else {
            // Last token runs to the end of the source.
            nextToken = source.substring(start);
		}

        return nextToken;
    }

	
	/**
	 * Returns if there are more tokens.
	 *
	 * @return true if more tokens remain
	 */
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

	
	/**
	 * Returns the next token.
	 *
	 * @return next token
	 */
    public Object nextElement() {
        return nextToken();
    }

    //------------------------------------ Private  functions start here -----------------

	 /**
	  * if str[i] is a delimiter then return true else false.
	  *
	  * @param i position
	  * @return boolean value if Delimiter else false value
	  */
    private boolean isDelimiter(int i) {
		char ch = source.charAt(i);
		// Linear scan of the delimiter set for each character.
		for(int j=0; j != delimiters.length(); ++j) {
			if(delimiters.charAt(j) == ch) { 
                return true;
            }
        }
		return false;
	}
}
