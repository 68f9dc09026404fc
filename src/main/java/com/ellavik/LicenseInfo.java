package com.ellavik;

/**
 * The interface exposing license information.
 */
public interface LicenseInfo
{
	/**
	 * The codes are not contiguous and one is negative, so compare against these constants rather
	 * than by order or range.
	 */
	public static final int PERIODIC_LICENSE = 0;
	public static final int FULL_LICENSE = 2;
	public static final int TRIAL_VERSION = 4;
	public static final int NO_LICENSE = 15;
	/**
	 * These status codes share the int space with the type codes above. No two values in the
	 * interface are equal.
	 */
	public static final int VALID_LICENSE = 1;
	public static final int INVALID_LICENSE = 12;
	public static final int LICENSE_EXPIRED = -10;

	/**
	 * Gets the application id.
	 */
	public String getAID ();

	/**
	 * Gets the developer id.
	 */
	public String getDeveloperID ();

	/**
	 * Gets the reseller id.
	 */
	public String getResellerID ();

	/**
	 * Get the date of license creation.
	 */
	public long getCreatedDate ();

	/**
	 * Get the date of expiry of license.
	 */
	public long getExpiryDate ();

	/**
	 * Gets the license code.
	 */
	public String getLicenseCode ();

	/**
	 * Gets whether the license has a subscription.
	 */
	public boolean getSubscription ();

	/**
	 * Gets the license type.
	 */
	public int getLicenseType ();

	public boolean isExpired ();
}
