/*
 * Stand-in for the kXML 1 class of this name (kXML 1 is not served by any registry): one
 * attribute of a start tag, as the config parsers read it.
 */
package com.ellavik.kxml;

public class Attribute {

	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
