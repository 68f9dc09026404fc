/*
 * Declares the controller that LmWrapper loads by class name and calls init on right away. The ids
 * and MIDlet are passed to init, performAction takes one of the action constants below, and the
 * remaining methods handle license, email, purchase, payment and stored-license operations.
 */
package com.ellavik;

import javax.microedition.midlet.MIDlet;

/**
 * All the public methods exposed by LmController.
 */
public abstract interface LmControllerIntf
{
	public static final int PURCHASE_ACTION = 1;
	public static final int CHECK_FOR_UPDATE = 2;
	public static final int CANCEL_SUBSCRIPTION = 3;
	public static final int NONE = 0;

	public abstract void init (String aid, String devId, String resellerId, MIDlet midlet);

	public boolean performAction (int actionId);

	public LicenseInfo getLicenseInfo ();

	public String[] getEmialInfo ();

	public PurchaseItem[] getPurchaseItems ();

	public void processPayment (int itemId);

	public void payServiceFee (int amount, String message);

	public void deleteAllLicenses ();

	public void setAppSpecificData (String data);
}
