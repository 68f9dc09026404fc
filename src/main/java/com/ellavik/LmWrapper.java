package com.ellavik;

import javax.microedition.midlet.MIDlet;

/**
 * This is a wrapper class for all license management functionality.<br>
 * All calls are delegated to the controller loaded in the constructor.
 */
public final class LmWrapper
{
	/**
	 * Package-private so the worker threads can reach it. It stays null when the controller class
	 * cannot be loaded or instantiated.
	 */
	LmControllerIntf controller;

	/**
	 * Loads the controller class <code>com.ellavik.main.LmController</code>
	 * and initializes it with the given ids. If the controller class cannot
	 * be loaded or instantiated, no controller is set.
	 * 
	 * @param applicationId application id
	 * @param developerId developer id
	 * @param resellerId reseller id
	 * @param midlet the midlet instance <code>this</code>
	 * @throws IllegalArgumentException if the application or developer id is
	 *             <code>null</code>
	 */
	public LmWrapper(final String applicationId, final String developerId, final String resellerId, MIDlet midlet) {
		// The reseller id may be null. Only the application and developer ids are checked.
		if (developerId == null || applicationId == null)
			throw new IllegalArgumentException("Application & Developer Id cannot be null");
		try {
			// Loaded by name at run time, so LmController must keep an accessible no-argument
			// constructor for newInstance to succeed.
			controller = (LmControllerIntf) Class.forName("com.ellavik.main.LmController").newInstance();
			// Runs only once the instance exists. Runtime exceptions thrown by init are not caught
			// here and reach the caller.
			controller.init(applicationId, developerId, resellerId, midlet);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Starts the purchase action of the controller.
	 * 
	 * @return the result reported by the controller
	 */
	public final boolean startLicenseManager() {
		return controller.performAction(LmControllerIntf.PURCHASE_ACTION);
	}

	/**
	 * Starts the check for update action of the controller.
	 * 
	 * @return the result reported by the controller
	 */
	public final boolean startLM() {
		return controller.performAction(LmControllerIntf.CHECK_FOR_UPDATE);
	}

	/**
	 * Cancels the subscription on a separate thread.
	 */
	public final void cancelSubscription() {
		// Runs on a new thread, so this returns before the cancellation finishes. The result of
		// the action is discarded.
		new CancelSubscriptionThread(this).start();
	}

	/**
	 * Returns the license information held by the controller.
	 */
	public final LicenseInfo getLicenseInfo() {
		return controller.getLicenseInfo();
	}

	/**
	 * Returns the support email information held by the controller.
	 */
	public final String[] getEmailInfo() {
		return controller.getEmialInfo();
	}

	/**
	 * Returns the purchase options held by the controller.
	 */
	public final PurchaseItem[] getPurchaseOptions() {
		return controller.getPurchaseItems();
	}

	/**
	 * Starts the payment for the given purchase item.
	 * 
	 * @param itemId the id as returned by <code>PurchaseItem.getItemId()</code>
	 */
	public final void startPayment(int itemId) {
		controller.processPayment(itemId);
	}

	/**
	 * Pays a service fee on a separate thread.
	 * 
	 * @param serviceType the service type
	 * @param serviceFee the fee details to be passed
	 */
	public final void payServiceFee(int serviceType, String serviceFee) {
		// Returns at once without reporting an outcome. The int goes to the controller's amount
		// parameter and the string to its message parameter.
		new ServiceFeeThread(this, serviceType, serviceFee).start();
	}

	/**
	 * Deletes all licenses through the controller.
	 */
	public final void deleteAllLicenses() {
		controller.deleteAllLicenses();
	}
	
	/**
	 * Sets application specific data in the form of a String argument.
	 */
	public final void setAppSpecificData(String data) {
		controller.setAppSpecificData(data);
	}

}
