package com.ellavik.conn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams quietly: a null stream is passed over and an IOException is dropped.
 */
public class ConnUtility {

	public void closeInputStream(InputStream in) {
		if (in != null) {
			try {
				// A failing close is dropped, so callers can close in a finally without hiding the
				// first error.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void closeOutputStream(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
}
