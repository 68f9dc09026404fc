/*
 * Runs an update request of type 144 on its own thread.
 */
package com.ellavik.main;

final class UpdateThread extends Thread {
  public final void run() {
	  UpdateProtocol updatePro = new UpdateProtocol(144, 0, null);
	  updatePro.startUpdate();
	}
}
