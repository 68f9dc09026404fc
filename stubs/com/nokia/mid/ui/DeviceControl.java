/*
 * Stand-in for the Nokia UI API's DeviceControl (no registry serves it). The host has no lights
 * to drive: the call is taken and does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	/**
	 * This does nothing here; on Nokia phones it sets the lights.
	 */
	public static void setLights(int num, int level) {
	}
}
