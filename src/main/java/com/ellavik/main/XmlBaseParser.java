package com.ellavik.main;

import com.ellavik.kxml.Attribute;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base Parser that defines typically used utility methods needed for parsing a
 * xml doc in details
 */
abstract class XmlBaseParser {

	protected XmlParser parser;

	/**
	 * Parser
	 * 
	 * @param xmlParser
	 */
	public XmlBaseParser(XmlParser xmlParser) {
		parser = xmlParser;
	}

	/**
	 * This is the common function used to read the attributes of any xml tag
	 * 
	 * @return the attributes by name
	 * @throws IOException
	 */
	protected final Hashtable readAttributes() throws IOException {

		Hashtable attributeList = new Hashtable();
		// Consumes the start tag event itself. With repeated attribute names, the last value wins.
		ParseEvent event1 = parser.read();
		Vector attr = event1.getAttributes();
		int numberOfAttributes = attr.size();

		Attribute attrr = null;
		for (int attributeIndex = 0; attributeIndex < numberOfAttributes; attributeIndex++) {

			attrr = (Attribute) attr.elementAt(attributeIndex);
			attributeList.put(attrr.getName(), attrr.getValue());
		}
		return attributeList;
	}

	/**
	 * This is the common function used to read the text within any xml tag, for
	 * example : <a1>"this text"</a1>
	 * 
	 * @return the text, or an empty string if there is none
	 */
	public final String readText() {

		ParseEvent event1; // event to take care of all tag
		String content = ""; // stores the text that we have to get
		// An element with no text, or a failed read, returns an empty string, which makes the
		// callers' parseInt throw.
		try {
			parser.skip();
			parser.read();// skip <a1
			event1 = parser.read();// event represents the text to be
									// read
			if (event1.getType() == 128) { // text event

				content = event1.getText();
				// The closing tag is read here only after a text event.
				parser.read();// this is to skip the closing </a1
			}
		} catch (IOException e) {
		}

		return content;
	}

}
