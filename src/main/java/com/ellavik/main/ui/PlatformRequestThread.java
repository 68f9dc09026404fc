/*
 * Passes the stored URL to the midlet's platformRequest on its own thread. A
 * ConnectionNotFoundException is caught and dropped, so the caller gets no signal of failure.
 */
package com.ellavik.main.ui;

import com.ellavik.ui.MicroUi;

import javax.microedition.io.ConnectionNotFoundException;

final class PlatformRequestThread extends Thread 
{
	private final String url;

	PlatformRequestThread(CreditCardUi creditCardUi, String url) {
        this.url = url;
    }

	public final void run() {
		try {
			MicroUi.lmMidlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			//ignored
		}
	}
}
