package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;

import java.util.Date;

/**
 * The bands this phone knows, by their Bluetooth address, each linked to at most one user; a user
 * has at most one band, and a user id of -1 means no user.
 */
public class DeviceInfoManager extends DataManager {
	public static final String TAG = "DeviceInfoManager";
	private static DeviceInfoManager instance;

	public static synchronized DeviceInfoManager getInstance() {
		if (instance == null) {
			instance = new DeviceInfoManager();
		}
		return instance;
	}

	/**
	 * Saves the band, linked to the user when one is given; the user's other bands are unlinked.
	 */
	public void updateDeviceInfo(DeviceInfo deviceInfo, User user) {
		if (user != null) {
			deviceInfo.userID = user.userID;
			ContentValues unlink = new ContentValues();
			unlink.put("user_id", -1);
			// Any other band of this user is unlinked first, so the user keeps at most one band.
			getDatabase().update("device", unlink, "user_id = ? AND device_id <> ?", new String[] { "" + user.userID, deviceInfo.deviceID });
		}
		ContentValues v = new ContentValues();
		v.put("device_id", deviceInfo.deviceID);
		v.put("name", deviceInfo.name);
		v.put("model", deviceInfo.model);
		v.put("version", deviceInfo.version);
		v.put("date", deviceInfo.date == null ? null : deviceInfo.date.getTime());
		v.put("serial_no", deviceInfo.serialNo);
		v.put("user_id", deviceInfo.userID);
		v.put("battery_level", deviceInfo.batteryLevel);
		v.put("ble_version", deviceInfo.bleVersion);
		// Replace overwrites the band's earlier row. With no user given, the band keeps the user
		// id already in deviceInfo.
		getDatabase().insertWithOnConflict("device", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public DeviceInfo getDeviceInfoByUser(User user) {
		// When several rows match, the first is taken.
		return getDeviceInfo("user_id = ?", "" + user.userID);
	}

	/**
	 * The user the band with this address is linked to, or null.
	 */
	public User getUserByDeviceID(String deviceID) {
		DeviceInfo deviceInfo = getDeviceInfo("device_id = ?", deviceID);
		return deviceInfo == null ? null : UserManager.getInstance().getUser(deviceInfo.userID);
	}

	public void unlinkDevice(DeviceInfo deviceInfo) {
		ContentValues v = new ContentValues();
		v.put("user_id", -1);
		getDatabase().update("device", v, "device_id = ?", new String[] { deviceInfo.deviceID });
		// The object is updated too, so a caller holding it sees the band as unlinked.
		deviceInfo.userID = -1;
	}

	private DeviceInfo getDeviceInfo(String where, String arg) {
		DeviceInfo deviceInfo = null;
		Cursor c = getDatabase().query("device", new String[] { "device_id", "name", "model", "version", "date", "serial_no",
				"battery_level", "user_id", "ble_version" }, where, new String[] { arg }, null, null, null);
		if (c.moveToFirst()) {
			// Indexes follow the query's column list, so both must change together. A null date
			// stays null and a null BLE version becomes empty.
			deviceInfo = new DeviceInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
					c.isNull(4) ? null : new Date(c.getLong(4)), c.getString(5), c.getInt(6), c.getInt(7), c.isNull(8) ? "" : c.getString(8));
		}
		c.close();
		return deviceInfo;
	}
}
