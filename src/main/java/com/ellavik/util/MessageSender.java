package com.ellavik.util;

/** <class> MessageSender </class>
 */

public class MessageSender


{

	/**
	 * Overrides finalize with an empty body, so nothing runs when the object is collected.
	 */
	public void finalize() {
	}
}
