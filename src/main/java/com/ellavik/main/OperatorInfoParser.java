/*
 * Walks an operator list with a pull parser, peeking at each event and consuming it only when a
 * branch claims it, until the closing opr_info tag. Only the first smscn entry whose
 * comma-separated prefixes match the device SMSC is parsed in full. Its mnc, optional ox number
 * and keyword, price-category count and categories with their short codes become operatorConfig,
 * paired with the last mcc read before that entry.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conf.ShortCode;
import com.ellavik.kxml.Attribute;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;
import com.ellavik.util.StringTokenizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

final class OperatorInfoParser extends XmlBaseParser {

	/**
	 * Read once, when the parser is built; every prefix check below compares against this value.
	 */
	private String smsc = DeviceAdapterFactory.getDeviceCapabilityDetector().getSMSC();

	/**
	 * Stays null if no smscn entry matches before opr_info closes.
	 */
	OperatorInfo operatorConfig;

	/**
	 * Constructor
	 * 
	 * @param xmlParser
	 */
	public OperatorInfoParser(XmlParser xmlParser) {
		super(xmlParser);
	}

	/**
	 * Parses the operator info; the operator config is only created for the
	 * operator whose SMSC prefixes match the device's SMSC.
	 * Event type 16 is an end tag, 64 a start tag.
	 */
	public final void parseOperatorInfo() throws IOException {
		boolean done = false;
		boolean readOx = false;
		// The text "null", not a null reference, marks an absent ox number or keyword; readOx
		// records whether an oxn tag was seen.
		String oxiNum = "null";
		String oxiKeyWord = "null";

		int prctgyc = 0;
		String mcc = null;
		String mnc = null;
		String smscn = null;
		// An empty array, not null, is handed on when no pricc tag appears.
		PriceCategory[] prcList = new PriceCategory[0];
		while (done != true) {
			// The closing opr_info event is only peeked, so it is left unconsumed when the loop
			// ends.
			ParseEvent event = parser.peek();
			if ("opr_info".equals(event.getName())
					&& (event.getType() == 16)) {
				break;
			}
			event = parser.peek();
			// readAttributes consumes the start tag itself, so the loop continues without a
			// further read.
			if ("mcc".equals(event.getName())
					&& (event.getType() == 64)) {
				Hashtable attributeList = readAttributes();
				mcc = (String) attributeList.get("code");
				continue;
			}
			if ("smscn".equals(event.getName())
					&& (event.getType() == 64)) {
				// readText consumes the start tag, its text and the end tag; an entry that does
				// not match just moves on to the next element.
				smscn = readText();
				if (smscn != null) {
					// A match ends the outer loop after this operator, so later operators are
					// never examined, even if they also match.
					if (smsNumberMachesOperator(smscn)) {
						done = true;
					} else {
						continue;
					}
				} else {
					continue;
				}

				// parse opr
				while (true) {
					event = parser.peek();
					// Scans the children of the matched operator until its opr end tag, which is
					// left unconsumed.
					if (("opr".equals(event.getName())) && (event.getType() == 16)) {
						break;
					}
					String tagName = event.getName();
					if ("mnc".equals(tagName)) {
						mnc = readText();
						continue;
					}
					if ("ox".equals(tagName)
							&& (event.getType() == 64)) {
						// Consumes the ox start tag so that the inner loop sees its children.
						parser.read();
						while (true) {
							event = parser.peek();
							if (("ox".equals(event.getName()))
									&& (event.getType() == 16)) {
								break;
							}
							event = parser.peek();
							tagName = event.getName();
							if ("oxn".equals(tagName)) {
								oxiNum = readText();
								readOx = true;
								continue;
							}
							if ("oxk".equals(tagName)) {
								oxiKeyWord = readText();
								continue;
							}
							// Any other event inside ox is consumed and skipped.
							parser.read();
						}
						// Consumes the ox end tag that the inner loop stopped at.
						parser.read();
						continue;
					}
					// prctgyc must come before pricc because it sizes the array that
					// parsePriceCategories fills.
					if ("prctgyc".equals(tagName)) {
						String numCat = readText();
						int numCategories = Integer.parseInt(numCat);
						prctgyc = numCategories;
						continue;
					}
					// parsePriceCategories reads up to the opr end tag, so the next peek here
					// finds that tag and leaves the loop.
					if ("pricc".equals(tagName)) {
						prcList = parsePriceCategories(prctgyc);
						continue;
					}
					parser.read();
				}
				// mcc and mnc must both have been read as decimal text by this point, or parseInt
				// throws NumberFormatException.
				operatorConfig = new OperatorInfo(Integer.parseInt(mcc), smscn,
						Integer.parseInt(mnc), prcList, readOx, oxiNum, oxiKeyWord);
			} else {
				// Events outside a matched entry, including those of non-matching operators, are
				// consumed one at a time.
				parser.read();
				continue;
			}
		}

	}

	/**
	 * Checks whether the device's SMSC starts with one of the given comma
	 * separated numbers.
	 */
	private boolean smsNumberMachesOperator(String smscn) {
		// For example, the list "12,34" matches an SMSC of "3456789" through its second prefix.
		StringTokenizer tokenizer = new StringTokenizer(smscn, ",");
		Vector smscNumbers = new Vector();
		while (tokenizer.hasMoreElements()) {
			smscNumbers.addElement(tokenizer.nextElement());
		}
		for (int i = 0; i < smscNumbers.size(); i++) {
			if (smsc.startsWith(smscNumbers.elementAt(i).toString())) {
				return true;
			}
		}
		return false;
	}

	private PriceCategory[] parsePriceCategories(int prctgyc)
			throws IOException {
		// The array length comes from the declared count; slots beyond the categories actually
		// found stay null.
		PriceCategory[] priceCategories = new PriceCategory[prctgyc];
		ShortCode[] shortCodes = null;
		int shcc;
		int i = 0;
		ParseEvent priccE = null;
		while (true) {
			ParseEvent event = parser.peek();
			if (("opr".equals(event.getName()))
					&& (event.getType() == 16)) {
				break;
			} else {
				// Uses read, not peek, so a pricc start event is consumed here and kept for its
				// attribute.
				event = parser.read();
				priccE = event;
				if (!(("pricc".equals(event.getName())) && (event.getType() == 64))) {
					parser.read();
					continue;
				}
			}
			// We have start of price category
			int j = 0;
			// The category id is the first attribute of the pricc tag and must be decimal text.
			Attribute priccA = priccE.getAttribute(0);
			String id = priccA.getValue();
			int categoryId = Integer.parseInt(id);

			while (true) {
				event = parser.peek();
				if (("pricc".equals(event.getName()))
						&& (event.getType() == 16)) {
					break;
				}
				String tagName = event.getName();
				// shcc must come before the sc entries because it creates the array they fill;
				// each category gets a fresh array.
				if ("shcc".equals(tagName)) {
					String numCat = readText();
					shcc = Integer.parseInt(numCat);
					shortCodes = new ShortCode[shcc];
					continue;
				}
				event = parser.peek();
				tagName = event.getName();
				// Each sc block fills slot j, passing the s1 to s4 texts to setShrtCode, setCount,
				// setPrice and setKWord; other children are skipped.
				if ("sc".equals(tagName)
						&& (event.getType() == 64)) {

					// read <sc
					parser.read();
					// read all the 4 fields
					shortCodes[j] = new ShortCode();
					while (true) {
						event = parser.peek();
						if (("sc".equals(event.getName()))
								&& (event.getType() == 16)) {
							break;
						}
							
						String shortCodeTag = event.getName();
						if ("s1".equals(shortCodeTag)) {
							shortCodes[j].setShrtCode(readText());
							continue;
						}
						if ("s2".equals(shortCodeTag)) {

							shortCodes[j].setCount(readText());
							continue;
						}
						if ("s3".equals(shortCodeTag)) {
							shortCodes[j].setPrice(readText());
							continue;
						}
						if ("s4".equals(shortCodeTag)) {
							shortCodes[j].setKWord(readText());
							continue;
						}
						parser.read();
					}
		
					// read </sc
					parser.read();
					// j starts again at 0 for every category, so slots follow document order
					// within one category.
					j++;
					continue;
				} else {
					parser.read();
					continue;
				}
			}
			// read </pricc
			parser.read();
			// The pricc end tag has already been consumed, and categories are stored in document
			// order at slot i.
			priceCategories[i] = new PriceCategory (categoryId, shortCodes);
			i++;
			
			continue;
		}
		return priceCategories;

	}

}
