package com.ellavik.i18n;

import com.ellavik.adapter.DeviceAdapterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This is Internationalisation class which loads the message.properties
 * When it initialises it loads the properties
 * and keeps it in memory for future retrival of values.
 */

public class I18nSupport {

	/** Hashtable to store any number of messages */
	private static Hashtable messages = null;
	/** String object to be used to store any error that may occur */
	private static String errorMessage = null;

	/* constants for the predefined strings */
	private static final String PROPERTIES_FILE_NAME = "/com/ellavik/i18n/message.properties";
	private static final String USERSTR = "%U";
	private static final String NUMERICSTR = "%N";
	private static final String FMT01 = "Error when initializing localization support, reason: {0}";
	private static final String NOMESSAGES = "No messages found";
	private static final String UNDEFINED = "???";

	//initializes the MIDlet to look for a message properties file
	//for the locale currently selected in the device.
	//If a properties file is not found for the said locale,
	//the default properties file is loaded
	public static boolean initLocalizationSupport() {
		//get the current locale
		String language = (DeviceAdapterFactory.getDeviceCapabilityDetector())
				.getLanguage();
		return initLocalizationSupport(language);
	}

	/**
	 * Tries three resource names in order. For "en-US" it tries message_en_US.properties, then
	 * message_en.properties, then message.properties. Returns false only when none of them exists
	 * or loading throws; errorMessage then holds the reason.
	 */
	public static boolean initLocalizationSupport(final String language) {
		InputStream is = null;

		// resources are looked up through the class of the runtime object
		Class rt = Runtime.getRuntime().getClass();

		try {
			//get the properties file for the current locale
			if (language != null && language.length() > 1) {
				// Splits the path at its last dot, so the locale suffix goes before ".properties".
				int index = PROPERTIES_FILE_NAME.lastIndexOf('.');

				String namepart = PROPERTIES_FILE_NAME.substring(0, index);
				String extpart = PROPERTIES_FILE_NAME.substring(index);

				// replace dash under score for locale
				String locale = language.replace('-', '_');
				is = rt.getResourceAsStream(namepart + '_' + locale + extpart);
				if (is == null) {
					is = rt.getResourceAsStream(namepart + '_'
							+ locale.substring(0, 2) + extpart);
				}
			}

			//if not found, get the properties file for all locales
			if (is == null) {
				is = rt.getResourceAsStream(PROPERTIES_FILE_NAME);
			}

			if (is == null) {
				String str = NOMESSAGES;
				Object args[] = { str };
				errorMessage = FMT01.substring(0, FMT01.indexOf('{')) + I18nSupport.formatArgument("0", args);
				return false;
			} else {//load the properties
				// A new table replaces any earlier one. If loadProperties throws partway, the
				// table stays non-null but only partly filled, and lazy loading will not retry.
				messages = new Hashtable();
				loadProperties(is);
			}
			return true;
		} catch (Exception e) {
			Object args[] = { e.getMessage() };
			errorMessage = FMT01.substring(0, FMT01.indexOf('{')) + I18nSupport.formatArgument("0", args);
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static final String getMessage(final String key) {
		return getMessage(key, null, null);
	}

	/**
	 * The key must be a decimal number, or parseInt throws NumberFormatException. The fourteen
	 * command keys below return fixed English labels without reading the properties file, and
	 * ignore args and nargs.
	 */
	public static final String getMessage(final String k, final Object[] args,
			final int[] nargs) {
		String key = k;
		int skey = Integer.parseInt(key);
		String str = null;
		switch (skey) {
		case 100:
			str = MessageConstants.SELECT_CMD;
			break;

		case 101:
			str = MessageConstants.OK_CMD;
			break;

		case 102:
			str = MessageConstants.CANCEL_CMD;
			break;

		case 103:
			str = MessageConstants.BACK_CMD;
			break;

		case 119:
			str = MessageConstants.YES_CMD;
			break;

		case 120:
			str = MessageConstants.NO_CMD;
			break;

		case 123:
			str = MessageConstants.CNFRM_CMD;
			break;

		case 127:
			str = MessageConstants.UPDATE_CMD;
			break;

		case 131:
			str = MessageConstants.CONTINUE_CMD;
			break;

		case 132:
			str = MessageConstants.HELP_CMD;
			break;

		case 133:
			str = MessageConstants.ABOUT_CMD;
			break;

		case 135:
			str = MessageConstants.EXIT_CMD;
			break;

		case 308:
			str = MessageConstants.ACCEPT_CMD;
			break;

		case 310:
			str = MessageConstants.RESUME_CMD;
			break;

		default:
			str = null;
			break;
		}
		String s = str;
		if (s != null) {
			return s;
		}

		// The first lookup of a non-command key triggers loading. If loading fails, every such
		// lookup retries and returns "???".
		if (messages == null) {
			boolean b = initLocalizationSupport();
			if (!b) {
				return UNDEFINED;
			}
		}

		StringBuffer sb = new StringBuffer();

		//get the string corresponding to key
		String content = null;
		// An unknown key yields "???" rather than null, so callers can always display the result.
		if ((content = (String) messages.get(key)) == null) {
			// defaulting to '???' if not found
			return UNDEFINED;
		}

		//if args not specified
		if (args == null && nargs == null) {
			return content;
		}

		// process args
		// replace '%U' with the next string argument
		// replace '%N' with the next numeric argument

		char[] contentArr = content.toCharArray();
		int a = 0;
		int n = 0;
		int idx1 = 0;
		int idx2 = contentArr.length;
		int pctCount = 0;
		for (int i = 0; i < idx2; i++) {
			if (contentArr[i] == (int) '%') {
				pctCount++;
				if (pctCount == 1) {
					sb.append(content.substring(idx1, i));
					idx1 = i;

					if (i + 1 < idx2 && content.charAt(i + 1) == 'U') {
						sb.append(args[a++]);
						i = i + USERSTR.length() - 1;
						idx1 = i + 1;
						pctCount = 0;
					} else {
						if (i + 1 < idx2 && content.charAt(i + 1) == 'N') {
							sb.append(str = String.valueOf(nargs[n++]));
							i = i + NUMERICSTR.length() - 1;
							idx1 = i + 1;
							pctCount = 0;
						} else {
							// This form allows one character between '%' and the letter, as in
							// "%1U". The whole three-character token is skipped, and the middle
							// character is not used to choose the argument.
							if (i + 2 < idx2 && content.charAt(i + 2) == 'U') {
								sb.append(str = args[a++].toString());
								i = i + USERSTR.length();
								idx1 = i + 1;
								pctCount = 0;
							} else {
								if (i + 2 < idx2 && content.charAt(i + 2) == 'N') {
									sb.append(str = String
											.valueOf(nargs[n++]));
									i = i + NUMERICSTR.length();
									idx1 = i + 1;
									pctCount = 0;
								} else {
									// A '%' that starts no placeholder stays in the text.
									pctCount = 0;
								}
							}
						}
					}
				}
			}
		}

		// Appends the literal text that follows the last placeholder.
		if (pctCount <= 0) {
			sb.append(content.substring(idx1));
		}
		return sb.toString();
	}

	/*
	 * The following are some private utils for reading a properties file.
	 */

	private static synchronized void loadProperties(final InputStream ip)
			throws IOException {
		final String whiteSpaceChars = " \t\r\n\f";
		final String keyValueSeparators = "=: \t\r\n\f";
		final String strictKeyValueSeparators = "=:";

		InputStreamReader in = new InputStreamReader(ip);

		String line;
		while ((line = readLine(in)) != null) {
			if (line.length() > 0) {
				// Find start of key
				int len = line.length();
				int keyStart;
				for (keyStart = 0; keyStart < len; keyStart++) {
					if (whiteSpaceChars.indexOf(line.charAt(keyStart)) == -1) {
						break;
					}
				}

				// Blank lines are ignored
				if (keyStart == len) {
					continue;
				}

				// Continue lines that end in slashes if they are not comments
				char firstChar = line.charAt(keyStart);
				if (firstChar != '#' && firstChar != '!') {
					while (true) {
						// Only an odd run of backslashes continues the line. A line ending in "\\"
						// is an escaped backslash and stays complete.
						if (!endsWithOddBackslash(line)) {
							break;
						}
						String nextLine = readLine(in);
						if (nextLine == null) {
							// A continuation at end of input joins an empty line instead of
							// failing.
							nextLine = "";
						}
						String loppedLine = line.substring(0, len - 1);
						// Advance beyond whitespace on new line
						int startIndex;
						for (startIndex = 0; startIndex < nextLine.length(); startIndex++) {
							if (whiteSpaceChars.indexOf(nextLine
									.charAt(startIndex)) == -1) {
								break;
							}
						}
						nextLine = nextLine.substring(startIndex, nextLine
								.length());
						line = new String(loppedLine + nextLine);
						len = line.length();
					}

					// Find separation between key and value
					int valueStart;
					for (valueStart = keyStart; valueStart < len; valueStart++) {
						// if any escaped character is encountered, skip it
						if (line.charAt(valueStart) == '\\') {
							// Skips the escaped character, so "a\=b" is read as a key that
							// contains '='.
							valueStart++;
						} else if (keyValueSeparators.indexOf(line
								.charAt(valueStart)) != -1) {
							break;
						}
					}

					// skip over whitespace after key if any
					int separatorIndex;
					for (separatorIndex = valueStart; separatorIndex < len; separatorIndex++) {
						if (whiteSpaceChars
								.indexOf(line.charAt(separatorIndex)) == -1) {
							break;
						}
					}

					// skip over one separator char, if present
					if (separatorIndex < len
							&& strictKeyValueSeparators.indexOf(line
									.charAt(separatorIndex)) != -1) {
						separatorIndex++;
					}

					// skip over whitespace following separator if any
					while (separatorIndex < len
							&& whiteSpaceChars
									.indexOf(line.charAt(separatorIndex)) != -1) {
						separatorIndex++;
					}

					String key = line.substring(keyStart, valueStart);
					// A line with only a key stores an empty string as its value.
					String value = (valueStart < len) ? line.substring(
							separatorIndex, len) : "";

					// Convert then store key and value
					key = unescape(key);
					value = unescape(value);
					messages.put(key, value);
				}
			}
		}
	}

	/**
	 * Both CR and LF end a line, so CRLF yields an extra empty line, which the caller skips as
	 * blank. A last line without a terminator is still returned. Returns null only at end of input
	 * with nothing read.
	 */
	private static String readLine(final InputStreamReader in)
			throws IOException {
		int c;
		StringBuffer result = new StringBuffer("");
		while ((c = in.read()) != -1) {
			if (((char) c) == '\r' || ((char) c) == '\n') {
				return result.toString();
			} else {
				result.append((char) c);
			}
		}
		if (result.length() > 0) {
			return result.toString();
		}
		return null;
	}

	private static boolean endsWithOddBackslash(final String l) {
		int backsls = 0;
		int i = l.length() - 1;
		while ((i >= 0) && (l.charAt(i--) == '\\'))
			backsls++;
		if (backsls % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	private static String unescape(String l) {
		int length = l.length();
		StringBuffer buffer = new StringBuffer(length);

		char q;
		char c;
		for (int i = 0; i < length;) {
			c = l.charAt(i++);
			if (c == '\\') {
				q = l.charAt(i++);
				if (q == 'u') {
					// The character has a real value, get it.
					int x = 0;
					for (int j = 0; j < 4; j++) {
						q = l.charAt(i++);
						switch (q) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							x = (x << 4) + q - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							x = (x << 4) + 10 + q - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							x = (x << 4) + 10 + q - 'A';
							break;
						default:
							return UNDEFINED;
						}
					}
					buffer.append((char) x);
				} else {
					// we have an escape character, deal accordingly
					if (q == 't') {
						q = '\t';
					} else if (q == 'r') {
						q = '\r';
					} else if (q == 'n') {
						q = '\n';
					} else if (q == 'f') {
						q = '\f';
					}
					buffer.append(q);
				}
			} else {
				buffer.append(c);
			}
		}
		l = buffer.toString();
		return l;
	}

	/**
	 * l must be the decimal index of an element in args. A bad index, a null element or a
	 * non-numeric l yields "???".
	 */
	private static String formatArgument(final String l, final Object[] args) {
		try {
			int i = Integer.parseInt(l);
			if (i < 0 || i >= args.length || args[i] == null) {
				return UNDEFINED;
			}
			return args[i].toString();
		} catch (NumberFormatException e) {
			return UNDEFINED;
		}
	}
}
