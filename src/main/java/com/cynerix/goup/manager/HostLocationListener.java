package com.cynerix.goup.manager;

/**
 * Told when HostLocationManager has a new position of the phone.
 */
public interface HostLocationListener {
	/**
	 * No position is passed; read the new one from HostLocationManager.
	 */
	public void onLocationUpdated();
}
