/*
 * Stand-in for the kXML 1 pull parser (kXML 1 is not served by any registry). It gives the kXML 1
 * events (read, peek, skip) and hands the parsing on to kXML 2's KXmlParser.
 */
package com.ellavik.kxml;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	private final KXmlParser parser = new KXmlParser();
	private ParseEvent next;

	public XmlParser(Reader reader) throws IOException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** Returns the next event and moves past it. */
	public ParseEvent read() throws IOException {
		ParseEvent event = peek();
		if (event.getType() != ParseEvent.END_DOCUMENT) {
			next = null;
		}
		return event;
	}

	/** Returns the next event and stays before it. */
	public ParseEvent peek() throws IOException {
		if (next == null) {
			next = nextEvent();
		}
		return next;
	}

	/** Moves past whitespace. */
	public void skip() throws IOException {
		while (peek().getType() == ParseEvent.WHITESPACE) {
			read();
		}
	}

	private ParseEvent nextEvent() throws IOException {
		try {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				Vector attributes = new Vector();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attributes.addElement(new Attribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
				}
				return new ParseEvent(ParseEvent.START_TAG, parser.getName(), null, attributes);
			case XmlPullParser.END_TAG:
				return new ParseEvent(ParseEvent.END_TAG, parser.getName(), null, new Vector());
			case XmlPullParser.TEXT:
				int type = parser.isWhitespace() ? ParseEvent.WHITESPACE : ParseEvent.TEXT;
				return new ParseEvent(type, null, parser.getText(), new Vector());
			default:
				return new ParseEvent(ParseEvent.END_DOCUMENT, null, null, new Vector());
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}
}
