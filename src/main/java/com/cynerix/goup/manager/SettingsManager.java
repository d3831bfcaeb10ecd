/*
 * Stores one settings row per user id and reads it back as a Settings object or as the user's
 * Calibration. Both save methods go through saveRow, which updates the user's row or inserts it
 * when none exists, so settings and strides share one row and each save touches only its own
 * columns. Enums are stored as ordinals and getSettings reads columns by position through COLUMNS,
 * so the enum constant order, the COLUMNS order and the Settings constructor argument order must
 * all stay in step. getCalibration returns null until strides have been saved.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import java.util.Date;

/**
 * Each user's settings row, which also keeps the user's calibration.
 */
public class SettingsManager extends DataManager {
	public static final String TAG = "SettingsManager";
	private static SettingsManager instance;
	/**
	 * Position matters: getSettings reads cursor column i as COLUMNS[i], so a new column goes at
	 * the end together with a matching constructor argument.
	 */
	private static final String[] COLUMNS = { "time_format", "distance_unit", "weight_unit", "height_unit", "last_sync_date",
			"time_to_bed", "wake_up_time", "goal_sleep", "goal_steps", "goal_calories", "sleep_window", "sleep_auto", "display",
			"idle_time", "alarm_on", "idle_time_on", "vibration_on", "date_format", "goal_exercise_time", "goal_distance",
			"hourly_alert_on", "phone_alert_start_time", "phone_alert_end_time", "location", "language", "goal_daily_distance_m",
			"goal_daily_distance_mile", "emergency_country_code", "emergency_phone_number" };

	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	private void saveRow(ContentValues values, User user) {
		String[] args = { "" + user.userID };
		// update reports how many rows changed; 0 means the user has no row yet, so user_id is
		// added to the values and the row is inserted. The caller's ContentValues is modified in
		// that case.
		if (getDatabase().update("settings", values, "user_id = ?", args) == 0) {
			values.put("user_id", user.userID);
			getDatabase().insert("settings", null, values);
		}
	}

	public void save(Settings s, User user) {
		ContentValues v = new ContentValues();
		// Ordinal storage: reordering or inserting constants in these enums changes what existing
		// rows mean when read back.
		v.put("time_format", s.timeFormat.ordinal());
		v.put("distance_unit", s.distanceUnit.ordinal());
		v.put("weight_unit", s.weightUnit.ordinal());
		v.put("height_unit", s.heightUnit.ordinal());
		// A missing sync date is stored as NULL; getSettings checks column 4 for null and restores
		// it as null.
		v.put("last_sync_date", s.lastSyncDate == null ? null : s.lastSyncDate.getTime());
		v.put("time_to_bed", s.timeToBed);
		v.put("wake_up_time", s.wakeUpTime);
		v.put("goal_sleep", s.goalSleep);
		v.put("goal_steps", s.goalSteps);
		v.put("goal_calories", s.goalCalories);
		v.put("sleep_window", s.window);
		v.put("sleep_auto", s.sleepAuto);
		v.put("display", s.display);
		v.put("idle_time", s.idleTime);
		v.put("alarm_on", s.alarmOn);
		v.put("idle_time_on", s.idleTimeOn);
		v.put("vibration_on", s.vibrationOn);
		// Nullable like the sync date; read back as null through the isNull(17) check.
		v.put("date_format", s.dateFormat == null ? null : s.dateFormat.ordinal());
		v.put("goal_exercise_time", s.goalExerciseTime);
		v.put("goal_distance", s.goalDistance);
		v.put("hourly_alert_on", s.hourlyAlertOn);
		v.put("phone_alert_start_time", s.phoneAlertStartTime);
		v.put("phone_alert_end_time", s.phoneAlertEndTime);
		// Unlike dateFormat, location and language are dereferenced without a null check, so they
		// must be set.
		v.put("location", s.location.ordinal());
		v.put("language", s.language.ordinal());
		v.put("goal_daily_distance_m", s.goalDailyDistanceM);
		v.put("goal_daily_distance_mile", s.goalDailyDistanceMile);
		v.put("emergency_country_code", s.emergencyCountryCode);
		v.put("emergency_phone_number", s.emergencyPhoneNumber);
		saveRow(v, user);
	}

	/**
	 * Keeps the strides in the user's settings row, with default settings when there is none yet.
	 */
	public void save(Calibration calibration, User user) {
		// Writes full default settings first for a user with no row, so the row never holds only
		// strides and a user id.
		if (!hasSettings(user)) {
			save(new Settings(), user);
		}
		ContentValues v = new ContentValues();
		v.put("walk_stride", calibration.walkStride);
		v.put("run_stride", calibration.runStride);
		saveRow(v, user);
	}

	private boolean hasSettings(User user) {
		// COUNT(*) always yields exactly one row, so moveToFirst needs no check here.
		Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM settings WHERE user_id = ?", args(user.userID));
		c.moveToFirst();
		boolean has = c.getInt(0) > 0;
		c.close();
		return has;
	}

	/**
	 * The user's settings, or the defaults when none were saved.
	 */
	public Settings getSettings(User user) {
		// Defaults are returned as is when the user has no row.
		Settings settings = new Settings();
		Cursor c = getDatabase().query("settings", COLUMNS, "user_id = ?", args(user.userID), null, null, null);
		if (c.moveToFirst()) {
			// Arguments follow COLUMNS by index; enum columns map back through values()[stored
			// ordinal], e.g. a stored distance_unit of 1 gives DistanceUnit.values()[1]. Null sync
			// date and date format come back as null, null emergency fields as empty strings.
			settings = new Settings(Settings.TimeFormat.values()[c.getInt(0)], Settings.DistanceUnit.values()[c.getInt(1)],
					Settings.WeightUnit.values()[c.getInt(2)], Settings.HeightUnit.values()[c.getInt(3)],
					c.isNull(4) ? null : new Date(c.getLong(4)), c.getLong(5), c.getLong(6), c.getLong(7), c.getInt(8), c.getInt(9),
					c.getInt(10), c.getInt(11), c.getInt(12), c.getLong(13), c.getInt(14) != 0, c.getInt(15) != 0, c.getInt(16) != 0,
					c.isNull(17) ? null : Settings.DateFormat.values()[c.getInt(17)], c.getLong(18), c.getInt(19), c.getInt(20) != 0,
					c.getLong(21), c.getLong(22), Settings.Location.values()[c.getInt(23)], Settings.Language.values()[c.getInt(24)],
					c.getInt(25), c.getFloat(26), c.isNull(27) ? "" : c.getString(27), c.isNull(28) ? "" : c.getString(28));
		}
		c.close();
		return settings;
	}

	/**
	 * The user's saved strides, or null when none were saved.
	 */
	public Calibration getCalibration(User user) {
		Calibration calibration = null;
		// The IS NOT NULL filter skips a row that holds settings but no strides yet, so such a
		// user gets null.
		Cursor c = getDatabase().rawQuery("SELECT walk_stride, run_stride FROM settings WHERE user_id = ? AND walk_stride IS NOT NULL",
				args(user.userID));
		if (c.moveToFirst()) {
			calibration = new Calibration(c.getInt(0), c.getInt(1));
		}
		c.close();
		return calibration;
	}
}
