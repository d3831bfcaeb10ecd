/*
 * Describes a paired device and answers capability questions about it. Most support and can
 * methods first classify the device by its name through getDeviceType, then compare the firmware
 * version against a threshold for that type; some checks use the model string instead. Fields are
 * public and mutable, so a changed name or version changes later answers. For example, name
 * "Cracker" with version 50 gives CRACKER, so calibration and storing pass (threshold 43) while
 * vibration fails and inch support fails (threshold 64).
 */
package com.cynerix.goup.model;

import java.util.Date;

public class DeviceInfo {
	public static final String TAG = "SleepManager";

	public enum DeviceType {
		UNKNOWN, CRACKER, FIT_GEAR, SMART_GEAR
	}

	public String deviceID;
	public String name;
	public String model;
	public int version;
	public Date date;
	public String serialNo;
	public int userID;

	public int batteryLevel;
	public String bleVersion;

	/**
	 * Shorter constructors delegate to the full one with battery 0, an empty BLE version, and user
	 * ID -1 unless one is given.
	 */
	public DeviceInfo(String deviceID, String name, String model, int version, Date date, String serialNo) {
		this(deviceID, name, model, version, date, serialNo, 0, -1, "");
	}

	public DeviceInfo(String deviceID, String name, String model, int version, Date date, String serialNo, int userID) {
		this(deviceID, name, model, version, date, serialNo, 0, userID, "");
	}

	public DeviceInfo(String deviceID, String name, String model, int version, Date date, String serialNo, int battery, int userID, String bleVersion) {
		this.deviceID = deviceID;
		this.name = name;
		this.model = model;
		this.version = version;
		this.date = date;
		this.serialNo = serialNo;
		this.userID = userID;
		this.batteryLevel = battery;
		this.bleVersion = bleVersion;
	}

	public DeviceType getDeviceType() {
		// Default for any non-empty name not listed below; the null check runs first so a null
		// name never reaches equals, and matching is exact and case-sensitive.
		DeviceType deviceType = DeviceType.SMART_GEAR;
		if (name == null || name.equals("")) deviceType = DeviceType.UNKNOWN;
		else if (name.equals("Led watch")) deviceType = DeviceType.FIT_GEAR;
		else if (name.equals("Body sensor")) deviceType = DeviceType.CRACKER;
		else if (name.equals("Newco watch")) deviceType = DeviceType.SMART_GEAR;
		else if (name.equals("Cracker")) deviceType = DeviceType.CRACKER;
		else if (name.equals("Fit Gear")) deviceType = DeviceType.FIT_GEAR;
		else if (name.equals("Smart Gear")) deviceType = DeviceType.SMART_GEAR;
		else if (name.equals("SOLEUS GO!")) deviceType = DeviceType.SMART_GEAR;
		else if (name.equals("iFit Active")) deviceType = DeviceType.SMART_GEAR;
		else if (name.equals("Timex")) deviceType = DeviceType.SMART_GEAR;
		else if (name.equals("iFit Act")) deviceType = DeviceType.CRACKER;
		else if (name.equals("Soleus PUSH")) deviceType = DeviceType.CRACKER;

		return deviceType;
	}

	/**
	 * Battery level and BLE version are left out of the text.
	 */
	public String toString() {
		String result = "";
		result += "deviceID:" + deviceID;
		result += "\nname:" + name;
		result += "\nmodel:" + model;
		result += "\nversion:" + version;
		result += "\ndate:" + date;
		result += "\nserialNo:" + serialNo;
		result += "\nuserID:" + userID;

		return result;
	}

	public boolean hasThreeSettingsPackets() {
		return true;
	}

	public boolean supportCalibration() {
		boolean support = false;
		// SMART_GEAR passes at any version, FIT_GEAR needs 54 and CRACKER needs 43; UNKNOWN never
		// passes.
		if (this.getDeviceType() == DeviceType.SMART_GEAR) support = true;
		else if (this.getDeviceType() == DeviceType.FIT_GEAR && this.version >= 54) support = true;
		else if (this.getDeviceType() == DeviceType.CRACKER && this.version >= 43) support = true;
		return support;
	}

	public boolean supportCalories() {
		return false;
	}

	public boolean canStoreLB() {
		boolean canStore = false;
		// Same thresholds as calibration, except SMART_GEAR also needs version 125.
		if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 125) canStore = true;
		else if (this.getDeviceType() == DeviceType.FIT_GEAR && this.version >= 54) canStore = true;
		else if (this.getDeviceType() == DeviceType.CRACKER && this.version >= 43) canStore = true;
		return canStore;
	}

	public boolean supportVibration() {
		boolean support = false;
		if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 125) support = true;
		else if (this.getDeviceType() == DeviceType.FIT_GEAR && this.version >= 54) support = true;
		return support;
	}

	public boolean supportInchLB() {
		boolean support = false;
		// Two independent ifs rather than else-if; a device has one type, so at most one can set
		// true, and FIT_GEAR and UNKNOWN get false.
		if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 126) support = true;
		if (this.getDeviceType() == DeviceType.CRACKER && this.version >= 64) support = true;
		return support;
	}

	public boolean supportSleepTarget() {
		boolean support = false;
		if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 145) support = false;
		return support;
	}

	public boolean supportUsername() {
		boolean support = false;
		// Decided by model alone; a null model gives false without calling equals on it.
		if (model != null && (model.equals("M13-1521") || model.equals("M14-168"))) support = true;
		return support;
	}

	public boolean supportSound() {
		return false;
	}

	public boolean hasWeatherBug() {
		boolean hasWeatherBug = false;
		if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version <= 154) hasWeatherBug = true;
		return hasWeatherBug;
	}

	public boolean alwaysChangeStride() {
		// Any device not classified as SMART_GEAR keeps this default of true.
		boolean alwayChange = true;
		// every branch for SMART_GEAR ends up disabling the stride change
		if (this.getDeviceType() == DeviceType.SMART_GEAR) {
			// Model "M14-168" is matched with and without a trailing space.
			if (("M14-168".equals(model) || "M14-168 ".equals(model)) && this.version >= 153) alwayChange = false;
			else if ("M13-1666".equals(model) && this.version >= 158) alwayChange = false;
			else if ("M13-1540".equals(model) && this.version >= 166) alwayChange = false;
			else alwayChange = false;
		}
		return alwayChange;
	}

	public boolean supportGB2312() {
		boolean support = false;
		if (model != null && model.equals("M14-690D")) support = true;
		return support;
	}

	public int getResetYear() {
		return 2014;
	}

	/**
	 * Analog detection and notification support use the same three model strings, so the two
	 * answers match for every model.
	 */
	public boolean isAnalog() {
		boolean isAnalog = false;
		if (model != null) {
			if (model.equals("M14-728")) isAnalog = true;
			else if (model.equals("M14-731")) isAnalog = true;
			else if (model.equals("M14-1170")) isAnalog = true;
		}

		return isAnalog;
	}

	public boolean supportNotification() {
		boolean support = false;
		if (model != null) {
			if (model.equals("M14-728")) support = true;
			else if (model.equals("M14-731")) support = true;
			else if (model.equals("M14-1170")) support = true;
		}
		return support;
	}
}
