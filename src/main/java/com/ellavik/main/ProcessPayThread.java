package com.ellavik.main;

/**
 * Runs the payment processing on its own thread.
 */
final class ProcessPayThread extends Thread {

	
	private final LicensePayment licPayment;

	ProcessPayThread(LicensePayment licensePayment) {
		licPayment = licensePayment;
	}

	/**
	 * Processing runs here so the thread that starts it is not held.
	 */
	public final void run() {
		licPayment.processPay();
	}
}
