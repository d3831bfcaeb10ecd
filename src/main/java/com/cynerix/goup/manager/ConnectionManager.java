package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

import com.cynerix.goup.model.DeviceInfo;

/**
 * Whether a band is the current user's: the one linked to the user, known by its address.
 */
public class ConnectionManager {
	public static final String TAG = "ConnectionManager";
	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * The band linked to the current user, or null.
	 */
	private DeviceInfo getUserDeviceInfo() {
		Session session = Session.getInstance();
		// A band counts as the user's only while its stored user id matches the session user; a
		// band linked to someone else gives null.
		if (session.user != null && session.deviceInfo != null && session.deviceInfo.userID == session.user.userID) {
			return session.deviceInfo;
		}
		return null;
	}

	public boolean isCurrentDeivceConnected() {
		DeviceInfo deviceInfo = getUserDeviceInfo();
		BluetoothDevice device = DeviceManager.getInstance().getConnectedDevice();
		// Compared by Bluetooth address, which is the band's id here, so a connected band of
		// another user is not the current one.
		return deviceInfo != null && device != null && device.getAddress().equals(deviceInfo.deviceID);
	}

	/**
	 * Connects to the current user's band when discovery has found it; true when it was found.
	 */
	public boolean connectIfMatchCurrentUser() {
		DeviceInfo deviceInfo = getUserDeviceInfo();
		if (deviceInfo != null) {
			// Only bands discovery has already found are tried. The first address match is
			// connected and the search stops.
			for (BluetoothDevice device : DeviceManager.getInstance().getDeviceList()) {
				if (device.getAddress().equals(deviceInfo.deviceID)) {
					DeviceManager.getInstance().connectDevice(device);
					return true;
				}
			}
		}
		return false;
	}
}
