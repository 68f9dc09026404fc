package com.ellavik.main;

/**
 * Restores the SMS listener's state off the calling thread.
 */
final class StoreRunnerThread extends Thread {			
	private final SmsLicenseListener smsListener;
	
	/**
	 * Keeps the SMS listener whose state is restored.	
	 */
	StoreRunnerThread(SmsLicenseListener smsListener) {
		this.smsListener = smsListener;
	}
	
	
	/**
	 * This method is used to run the thread.
	 * @param none
	 * @return none
	 */
	public final void run() {		
		smsListener.restoreState();
	}
}
