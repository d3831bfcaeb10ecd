package com.cynerix.goup.manager;

/**
 * Told when the band raises its emergency alert.
 */
public interface DeviceManagerEmergencyListener {
	/**
	 * The alert carries no details; listeners react to the event alone.
	 */
	public void onDeviceEmergencyAlert();
}
