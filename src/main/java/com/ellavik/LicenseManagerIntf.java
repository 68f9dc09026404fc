/*
 * Declares the _startApp and _destroyApp callbacks and a _notifyStatus method that takes an int
 * status code, together with seven distinct status constants numbered 0 to 6.
 */
package com.ellavik;

public interface LicenseManagerIntf
{
	public static final int SERVICE_FEE_SUCCESS = 0;
	public static final int SERVICE_FEE_FAILURE = 1;
	public static final int DISPLAY_MENU_OPTIONS = 2;
	public static final int INVALID_SERVICE_FEE = 3;
	public static final int HAS_VALID_LICENSE = 4;
	public static final int LIC_ACTIVATION_PENDING = 5;
	public static final int LIC_ACTIVATION_INPROCESS = 6;

	public void _startApp ();

	public void _destroyApp ();

	public void _notifyStatus (int statusCode);
}
