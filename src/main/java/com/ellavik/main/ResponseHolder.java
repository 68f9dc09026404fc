/*
 * Carries response bytes, plus a LicenseHeader slot that starts null and a ready flag that starts
 * false.
 */
package com.ellavik.main;

final class ResponseHolder {

	byte[] data = null;

	LicenseHeader payload = null;

	boolean ready = false;

	public ResponseHolder(byte[] data) {
		this.data = data;
	}
}
