package com.ellavik.conn;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a set of parameters to a server over HTTP and reads back the body of its reply.
 * doConnect never throws: a failure leaves a null reply and a status that tells why.
 */
public class SecureConnection {

	/** No request made yet, or the last one succeeded. */
	public static final int STATUS_OK = 0;
	/** The server could not be reached. */
	public static final int STATUS_CONNECT_FAILED = 1;
	/** The server answered with an error. */
	public static final int STATUS_SERVER_ERROR = 2;
	/** The connection was released before the reply came. */
	public static final int STATUS_CANCELLED = 5;

	private final String url;
	private final Vector names = new Vector();
	private final Vector values = new Vector();
	/**
	 * Kept in a field so releaseConn(true) can close it while doConnect is still running.
	 */
	private HttpConnection connection;
	private int status = STATUS_OK;

	/**
	 * @param url the server's address
	 */
	public SecureConnection(String url) {
		this.url = url;
	}

	/**
	 * Adds a parameter to the request; a null value is sent empty.
	 */
	public void setParameter(String name, String value) {
		names.addElement(name);
		values.addElement(value == null ? "" : value);
	}

	/**
	 * Posts the parameters, form-encoded, to the URL.
	 * 
	 * @return the body of the reply, or null when the request failed or was cancelled
	 */
	public byte[] doConnect() {
		OutputStream out = null;
		InputStream in = null;
		ConnUtility util = new ConnUtility();
		try {
			DeviceCapabilityIntf device = DeviceAdapterFactory.getDeviceCapabilityDetector();
			// The device's parameter string is appended to the URL; the third argument asks for
			// timeout exceptions, which end as STATUS_CONNECT_FAILED.
			connection = (HttpConnection) Connector.open(url + device.getParamString(), Connector.READ_WRITE, true);
			byte[] body = getBody();
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the byte count of the encoded body, so the body is built before the
			// headers are set.
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			out = connection.openOutputStream();
			out.write(body);
			if (device.isFlushReq()) {
				out.flush();
			}
			// Any code other than 200 gives a null reply with STATUS_SERVER_ERROR, and the body is
			// not read.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				status = STATUS_SERVER_ERROR;
				return null;
			}
			in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len;
			while ((len = in.read(buf)) != -1) {
				reply.write(buf, 0, len);
			}
			// Set again on success, so an earlier failure does not stick to a later good request.
			status = STATUS_OK;
			return reply.toByteArray();
		} catch (Exception e) {
			// A cancel closes the connection and makes the pending call throw; keeping
			// STATUS_CANCELLED tells that apart from a failed connect.
			if (status != STATUS_CANCELLED) {
				status = STATUS_CONNECT_FAILED;
			}
			return null;
		} finally {
			util.closeOutputStream(out);
			util.closeInputStream(in);
			// false leaves the status as set above.
			releaseConn(false);
		}
	}

	/**
	 * @return the outcome of the last request, one of the STATUS values
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Closes the connection.
	 * 
	 * @param cancel true when the user gives up the request, which then counts as cancelled
	 */
	public void releaseConn(boolean cancel) {
		if (cancel) {
			status = STATUS_CANCELLED;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
			connection = null;
		}
	}

	private byte[] getBody() throws IOException {
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				body.append('&');
			}
			body.append(encode((String) names.elementAt(i))).append('=').append(encode((String) values.elementAt(i)));
		}
		// encode leaves only ASCII characters, so ISO-8859-1 gives one byte per character.
		return body.toString().getBytes("ISO-8859-1");
	}

	private static String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masked to 0-255 so bytes above 127 are not negative when indexing the hex digits.
			int c = bytes[i] & 0xff;
			// Letters, digits and "-_.*" go as they are and a space becomes '+', as in form
			// encoding.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {
				encoded.append((char) c);
			} else if (c == ' ') {
				encoded.append('+');
			} else {
				// Every other UTF-8 byte becomes '%' and two uppercase hex digits: "é" gives
				// "%C3%A9".
				encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return encoded.toString();
	}
}
