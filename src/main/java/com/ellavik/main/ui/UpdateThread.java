/*
 * Builds an UpdateProtocol from fixed arguments and calls startUpdate on its own thread once
 * started.
 */
package com.ellavik.main.ui;

import com.ellavik.main.UpdateProtocol;

final class UpdateThread extends Thread {

    UpdateThread(LicenseOptionsUi ui) {
	}
    
    public final void run() {
        UpdateProtocol updateProtocol = new UpdateProtocol(
                209, 1, null);
        updateProtocol.startUpdate();
    }
}
