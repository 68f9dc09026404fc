/*
 * Runs the controller's cancel-subscription action on a new thread, so
 * LmWrapper.cancelSubscription returns before the action finishes.
 */
package com.ellavik;

final class CancelSubscriptionThread extends Thread {

	private final LmWrapper wrapper;

	CancelSubscriptionThread(LmWrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	public final void run() {
		wrapper.controller.performAction(LmControllerIntf.CANCEL_SUBSCRIPTION);
	}
}
