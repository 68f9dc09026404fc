/*
 * Stand-in for MicroEmulator's input method base. The host's own class takes a NUMERIC text field's
 * content as an int, so a text of ten digits or more (a card number) is refused; MIDP allows any
 * run of digits there, as a phone does. This class checks the contents by MIDP's rules and keeps
 * the host's input modes and listener.
 */
package org.microemu.device;

public abstract class InputMethod {

	public static final int INPUT_NONE = 0;
	public static final int INPUT_123 = 1;
	public static final int INPUT_ABC_UPPER = 2;
	public static final int INPUT_ABC_LOWER = 3;

	static InputMethod inputMethod;

	int inputMode = INPUT_NONE;
	protected InputMethodListener inputMethodListener;
	protected int maxSize;

	public abstract void dispose();

	public abstract int getGameAction(int keyCode);

	public abstract int getKeyCode(int gameAction);

	public abstract String getKeyName(int keyCode) throws IllegalArgumentException;

	public void removeInputMethodListener(InputMethodListener listener) {
		if (listener == inputMethodListener) {
			inputMethodListener = null;
			setInputMode(INPUT_NONE);
		}
	}

	public void setInputMethodListener(InputMethodListener listener) {
		inputMethodListener = listener;
		int constraint = listener.getConstraints() & 0xffff;
		// NUMERIC, PHONENUMBER and DECIMAL take digits; ANY, EMAILADDR and URL take letters
		if (constraint == 2 || constraint == 3 || constraint == 5) {
			setInputMode(INPUT_123);
		} else if (constraint <= 5) {
			setInputMode(INPUT_ABC_LOWER);
		}
	}

	public int getInputMode() {
		return inputMode;
	}

	public void setInputMode(int mode) {
		inputMode = mode;
	}

	public void setMaxSize(int size) {
		maxSize = size;
	}

	/** NUMERIC: empty, or an optional minus and digits; DECIMAL: the same with one point. */
	public static boolean validate(String text, int constraints) {
		int constraint = constraints & 0xffff;
		if ((constraint != 2 && constraint != 5) || text == null) {
			return true;
		}
		int points = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '.' && constraint == 5) {
				points++;
			} else if (!(c >= '0' && c <= '9') && !(c == '-' && i == 0)) {
				return false;
			}
		}
		return points <= 1;
	}
}
