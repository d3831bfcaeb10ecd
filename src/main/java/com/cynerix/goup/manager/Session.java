package com.cynerix.goup.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import java.util.Date;
import java.util.TimeZone;

/**
 * The state the screens share: the current user with its settings, band, notification choices and
 * calibration, and which screen drives the band.
 */
public class Session {
	public static final String TAG = "Session";
	private static Session instance;
	private Context context;

	/**
	 * The screen whose connection is in progress.
	 */
	public enum ConnectionHost {
		UNKNOWN, HOME, SETTINGS, CALIBRATION_HOME, CALIBRATION_RESULT, RECORD
	}

	public User user;
	public Settings settings;
	public DeviceInfo deviceInfo;
	public NotificationInfo notificationInfo;
	public Calibration calibration;
	public ConnectionHost connectionHost = ConnectionHost.UNKNOWN;
	/**
	 * Every date offset in the record managers uses this zone; changing it moves day boundaries.
	 */
	public TimeZone appTimeZone = TimeZone.getDefault();
	public Date lastTouchTime;
	public boolean hasSetUp = false;
	public boolean shouldSync = false;

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	/**
	 * Opens the database and hands the application context to the managers; runs once.
	 */
	public void setUp(Context context) {
		// Later calls are ignored, even with another context.
		if (hasSetUp) {
			return;
		}
		// The application context outlives any screen that passes its own.
		this.context = context.getApplicationContext();
		GoUpDB.getInstance(this.context).setUp();
		UserManager.getInstance().setUp(this.context);
		SettingsManager.getInstance().setUp(this.context);
		DeviceInfoManager.getInstance().setUp(this.context);
		ActivityManager.getInstance().setUp(this.context);
		SleepManager.getInstance().setUp(this.context);
		RunManager.getInstance().setUp(this.context);
		ReminderManager.getInstance().setUp(this.context);
		NotificationInfoManager.getInstance().setUp(this.context);
		FtpManager.getInstance().setUp(this.context);
		DeviceManager.getInstance().setUp(this.context);
		// Set last, so a failure part way lets a later call try again.
		hasSetUp = true;
	}

	private SharedPreferences getPreferences() {
		// Needs setUp first, since context is null until then.
		return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the current user's id; 0 means no user.
	 */
	public void setPreferenceUserID(int userID) {
		// commit writes before returning, so the id is stored at once.
		getPreferences().edit().putInt("userID", userID).commit();
	}

	/**
	 * Loads the current user with its settings, band, notification choices, calibration and
	 * reminders; with no current user all of them are cleared.
	 */
	public void loadUser() {
		int userID = getPreferences().getInt("userID", 0);
		user = userID == 0 ? null : UserManager.getInstance().getUser(userID);
		// Cleared first, so nothing of the previous user survives a user switch or a missing user.
		settings = null;
		deviceInfo = null;
		notificationInfo = null;
		calibration = null;
		if (user != null) {
			settings = SettingsManager.getInstance().getSettings(user);
			deviceInfo = DeviceInfoManager.getInstance().getDeviceInfoByUser(user);
			notificationInfo = NotificationInfoManager.getInstance().loadNotificationInfo(user);
			calibration = SettingsManager.getInstance().getCalibration(user);
		}
		// Runs even without a user, which empties the reminder list.
		ReminderManager.getInstance().load(user);
	}

	/**
	 * The settings file for the upload: the user's profile and settings, one "name=value" a line.
	 */
	public byte[] getBytes() {
		StringBuilder sb = new StringBuilder();
		if (user != null) {
			sb.append("first_name=").append(user.firstName).append('\n');
			sb.append("last_name=").append(user.lastName).append('\n');
			sb.append("gender=").append(user.gender).append('\n');
			// dateOfBirth must be set; it goes out as milliseconds since the epoch.
			sb.append("date_of_birth=").append(user.dateOfBirth.getTime()).append('\n');
			sb.append("height=").append(user.height).append('\n');
			sb.append("weight=").append(user.weight).append('\n');
		}
		if (settings != null) {
			// Enums go out in their string form, not the ordinals the database keeps.
			sb.append("distance_unit=").append(settings.distanceUnit).append('\n');
			sb.append("weight_unit=").append(settings.weightUnit).append('\n');
			sb.append("height_unit=").append(settings.heightUnit).append('\n');
			sb.append("time_format=").append(settings.timeFormat).append('\n');
			sb.append("goal_steps=").append(settings.goalSteps).append('\n');
			sb.append("goal_calories=").append(settings.goalCalories).append('\n');
			sb.append("goal_distance=").append(settings.goalDistance).append('\n');
			sb.append("goal_sleep=").append(settings.goalSleep).append('\n');
			sb.append("goal_exercise_time=").append(settings.goalExerciseTime).append('\n');
			sb.append("time_to_bed=").append(settings.timeToBed).append('\n');
			sb.append("wake_up_time=").append(settings.wakeUpTime).append('\n');
		}
		// No user and no settings give an empty file.
		return sb.toString().getBytes();
	}

	/**
	 * The config file for the upload: the band and its calibration, one "name=value" a line.
	 */
	public byte[] getConfigBytes() {
		StringBuilder sb = new StringBuilder();
		if (deviceInfo != null) {
			sb.append("device_id=").append(deviceInfo.deviceID).append('\n');
			sb.append("name=").append(deviceInfo.name).append('\n');
			sb.append("model=").append(deviceInfo.model).append('\n');
			sb.append("version=").append(deviceInfo.version).append('\n');
			sb.append("serial=").append(deviceInfo.serialNo).append('\n');
			sb.append("ble_version=").append(deviceInfo.bleVersion).append('\n');
		}
		if (calibration != null) {
			sb.append("walk_stride=").append(calibration.walkStride).append('\n');
			sb.append("run_stride=").append(calibration.runStride).append('\n');
		}
		// Without a band or calibration the file is empty.
		return sb.toString().getBytes();
	}
}
