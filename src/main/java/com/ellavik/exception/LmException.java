package com.ellavik.exception;

/**
 * It is RuntimeException class used to handle the exceptions thrown
 * by LicenseLib.
 * To give more information about the exception, a message like reason
 * same as in message object passed from LicenseLib is passed to this
 * class while constructing an object of it
 */
public class LmException extends RuntimeException {
	/**
	 * The message is passed unchanged to RuntimeException, so callers do not have to catch or
	 * declare this exception.
	 */
	public LmException(final String s) {
		super(s);
	}
}
