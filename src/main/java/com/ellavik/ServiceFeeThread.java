/*
 * Passes a service fee type and its data to the controller's payServiceFee on a new thread, so
 * LmWrapper.payServiceFee returns without waiting for it.
 */
package com.ellavik;

final class ServiceFeeThread extends Thread {

	private final int serviceFeeType;
	private final String serviceData;
	private final LmWrapper wrapper;
	
	ServiceFeeThread(LmWrapper wrapper, int serviceFeeType, String serviceData) {
		this.wrapper = wrapper;
		this.serviceFeeType = serviceFeeType;
		this.serviceData = serviceData;
	}
	
	public final void run() {
		wrapper.controller.payServiceFee(serviceFeeType, serviceData);
	}
}
