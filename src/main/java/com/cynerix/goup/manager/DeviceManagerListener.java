package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

/**
 * What DeviceManager reports, on the UI thread. Every callback does nothing until overridden.
 */
public class DeviceManagerListener {
	/**
	 * succeed tells whether the step worked; the other callbacks follow the same pattern.
	 */
	public void onDeviceDiscover(boolean succeed, BluetoothDevice device) {
	}

	public void onDeviceConnect(boolean succeed, BluetoothDevice device) {
	}

	public void onServiceDiscover(boolean succeed) {
	}

	public void onDeviceLink(boolean succeed, BluetoothDevice device) {
	}

	/**
	 * isOk plays the part succeed plays elsewhere.
	 */
	public void onDeviceUnlink(boolean isOk) {
	}

	public void onSettingsSync(boolean succeed) {
	}

	public void onCalibrationSync(boolean succeed) {
	}

	public void onCaloriesSync(boolean succeed) {
	}

	public void onUsernameSync(boolean succeed) {
	}

	public void onSendVibration(boolean succeed) {
	}

	public void onDataSync(boolean succeed) {
	}

	public void onDataDelete(boolean isOk) {
	}

	public void onSetEvent(boolean isOk) {
	}

	public void onSetReminder(boolean isOk) {
	}

	public void onBleVersionUpdate(String bleVersion) {
	}

	public void onBatteryLevelUpdate(int batteryLevel) {
	}

	/**
	 * data holds the update's bytes as received; the receiver reads them.
	 */
	public void onUpdateHRM(boolean success, BluetoothDevice bluetoothDevice, byte[] data) {
	}

	/** A request got no answer in time. */
	public void onDeviceTimeout() {
	}

	/**
	 * Overrides must keep this spelling, or they declare a new method that nothing calls.
	 */
	public void onDeviceDisconected() {
	}

	/** The connection failed or ended for want of pairing. */
	public void onDevicePairError() {
	}

	/** The connection dropped with an error while linked. */
	public void onLinklossOccur() {
	}
}
