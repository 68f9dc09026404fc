/*
 * Stand-in for the phone's SMS network (JSR-120) under MicroEmulator, whose own sms:// connection
 * returns null. MicroEmulator opens sms:// through this class. "sms://<number>" sends: each
 * message is printed as a line "SMS <number> <text>" on standard output and, when the system
 * property sms.outbox names a file, appended to it. "sms://:<port>" receives: the billing side
 * answers unpaid, so no message ever comes; receive() waits until the connection is closed.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;
	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name.startsWith("sms:") ? name : "sms://" + name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		return BINARY_MESSAGE.equals(type) ? (Message) new Binary(to) : new Text(to);
	}

	public int numberOfSegments(Message message) {
		// This is always 1 here, whatever the payload's length; JSR-120 counts the segments the
		// message needs.
		return 1;
	}

	public synchronized Message receive() throws IOException {
		while (!closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new InterruptedIOException("connection closed");
	}

	public void send(Message message) throws IOException {
		String to = message.getAddress().substring("sms://".length());
		if (to.length() == 0 || to.startsWith(":")) {
			throw new IOException("no recipient");
		}
		String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText()
				: new String(((BinaryMessage) message).getPayloadData(), "ISO-8859-1");
		String line = "SMS " + to + " " + text;
		System.out.println(line);
		String outbox = System.getProperty("sms.outbox");
		if (outbox != null) {
			synchronized (Connection.class) {
				FileOutputStream out = new FileOutputStream(outbox, true);
				out.write((line + "\n").getBytes("ISO-8859-1"));
				out.close();
			}
		}
	}

	/**
	 * The listener is dropped here; under JSR-120 it is told of each incoming message.
	 */
	public void setMessageListener(MessageListener listener) {
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	private static class Sms implements Message {
		private String address;

		Sms(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}
	}

	private static class Text extends Sms implements TextMessage {
		private String text;

		Text(String address) {
			super(address);
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	private static class Binary extends Sms implements BinaryMessage {
		private byte[] data;

		Binary(String address) {
			super(address);
		}

		public byte[] getPayloadData() {
			return data;
		}

		public void setPayloadData(byte[] data) {
			this.data = data;
		}
	}
}
