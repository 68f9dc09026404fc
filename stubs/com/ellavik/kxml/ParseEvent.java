/*
 * Stand-in for the kXML 1 class of this name (kXML 1 is not served by any registry): one event
 * of XmlParser, with the kXML 1 type numbers that the config parsers compare with.
 */
package com.ellavik.kxml;

import java.util.Vector;

public class ParseEvent {

	public static final int END_DOCUMENT = 8;
	public static final int END_TAG = 16;
	public static final int START_TAG = 64;
	public static final int TEXT = 128;
	public static final int WHITESPACE = 256;

	private final int type;
	private final String name;
	private final String text;
	private final Vector attributes;

	ParseEvent(int type, String name, String text, Vector attributes) {
		this.type = type;
		this.name = name;
		this.text = text;
		this.attributes = attributes;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public Vector getAttributes() {
		return attributes;
	}

	public Attribute getAttribute(int index) {
		return (Attribute) attributes.elementAt(index);
	}
}
