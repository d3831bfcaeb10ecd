/*
 * Holds the user's sleep, alarm, goal, alert, display, unit, location, language and
 * emergency-contact settings as public mutable fields. One constructor fills defaults, one takes
 * every value, and one duplicates another instance; the latter two wrap the emergency strings in
 * new String objects, so a null code or number throws NullPointerException. setUnit switches all
 * three measurement units together, and print logs a subset through DLog.
 */
package com.cynerix.goup.model;

import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

public class Settings {
	public static final String TAG = "Settings";

	public int sleepAuto;
	public long timeToBed;
	public boolean alarmOn;
	public long wakeUpTime;
	public int window;
	public boolean vibrationOn;
	public int goalSteps;
	public int goalCalories;
	public long goalSleep;
	public long goalExerciseTime;
	public int goalDistance;
	public Date lastSyncDate;

	public boolean idleTimeOn;
	public long idleTime;

	public DateFormat dateFormat;
	public TimeFormat timeFormat;
	public long phoneAlertStartTime;
	public long phoneAlertEndTime;
	public boolean hourlyAlertOn;
	public int display;

	public DistanceUnit distanceUnit;
	public WeightUnit weightUnit;
	public HeightUnit heightUnit;
	public Location location;
	public Language language;
	public int goalDailyDistanceM;
	public float goalDailyDistanceMile;
	public String emergencyCountryCode;
	public String emergencyPhoneNumber;

	public static enum DateFormat {
		FORMAT_MMDD, FORMAT_DDMM
	}

	public static enum TimeFormat {
		FORMAT_12, FORMAT_24
	}

	public static enum DistanceUnit {
		MILE, KM
	}

	public static enum WeightUnit {
		KG, LB
	}

	public static enum HeightUnit {
		CM, INCH
	}

	/**
	 * Unit is not stored in any field; it only selects the unit set in setUnit.
	 */
	public static enum Unit {
		UK, US
	}

	public static enum Location {
		LEFT_HAND, RIGHT_HAND, WAIST
	}

	public static enum Language {
		ENGLISH, FRENCH, SPANISH, ITALIAN, GERMAN, DUTCH, PORTUGUESE, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE
	}

	public static enum Sex {
		FEMALE, MALE
	}

	/**
	 * dateFormat is not set here, so it stays null, and idleTime and display stay 0; code reading
	 * dateFormat from a default instance must handle null.
	 */
	public Settings() {
		sleepAuto = 0;
		timeToBed = 84600;
		alarmOn = false;
		wakeUpTime = 21600;
		window = 10;
		vibrationOn = false;
		goalSteps = 10000;
		goalCalories = 2006;
		goalSleep = 28800;
		lastSyncDate = null;

		distanceUnit = DistanceUnit.KM;
		weightUnit = WeightUnit.KG;

		timeFormat = TimeFormat.FORMAT_12;
		idleTimeOn = false;

		heightUnit = HeightUnit.CM;

		goalDistance = 5000;
		goalExerciseTime = 3600;
		hourlyAlertOn = false;
		phoneAlertStartTime = 23400;
		phoneAlertEndTime = 82800;
		location = Location.LEFT_HAND;
		goalDailyDistanceM = 5000;
		// The mile goal is derived from the 5000 m default through AndUtils; nothing in this class
		// recomputes it when goalDailyDistanceM changes later.
		goalDailyDistanceMile = AndUtils.mCovertToMile(goalDailyDistanceM);

		language = Language.ENGLISH;

		emergencyCountryCode = "";
		emergencyPhoneNumber = "";
	}

	/**
	 * Parameter order differs from field order and auto maps to sleepAuto; goalDailyDistanceMile
	 * is taken as given, not derived from the meter value, so the two can disagree.
	 */
	public Settings(TimeFormat timeFormat, DistanceUnit distanceUnit, WeightUnit weightUnit, HeightUnit heightUnit, Date lastSyncDate,
			long timeToBed, long wakeUpTime, long goalSleep, int goalSteps, int goalCalories, int window, int auto, int display, long idleTime, boolean mAlarmOn,
			boolean isIdleTimeOn, boolean mVibrationOn, DateFormat dateFormat, long goalExerciseTime, int goalDistance, boolean hourlyAlertOn, long phoneAlertStartTime, long phoneAlertEndTime,
			Location location, Language language, int goalDailyDistanceM, float goalDailyDistanceMile, String code, String number) {
		this.timeFormat = timeFormat;
		this.distanceUnit = distanceUnit;
		this.weightUnit = weightUnit;
		this.lastSyncDate = lastSyncDate;
		this.timeToBed = timeToBed;
		this.wakeUpTime = wakeUpTime;
		this.goalSleep = goalSleep;
		this.goalSteps = goalSteps;
		this.goalCalories = goalCalories;
		this.window = window;
		this.sleepAuto = auto;
		this.display = display;
		this.idleTime = idleTime;
		this.alarmOn = mAlarmOn;
		this.idleTimeOn = isIdleTimeOn;
		this.vibrationOn = mVibrationOn;
		this.dateFormat = dateFormat;

		this.goalExerciseTime = goalExerciseTime;
		this.goalDistance = goalDistance;
		this.heightUnit = heightUnit;
		this.hourlyAlertOn = hourlyAlertOn;
		this.phoneAlertStartTime = phoneAlertStartTime;
		this.phoneAlertEndTime = phoneAlertEndTime;
		this.location = location;
		this.language = language;
		this.goalDailyDistanceM = goalDailyDistanceM;
		this.goalDailyDistanceMile = goalDailyDistanceMile;
		this.emergencyCountryCode = new String(code);
		this.emergencyPhoneNumber = new String(number);
	}

	/**
	 * Field-by-field copy; lastSyncDate is assigned by reference, so both instances share one
	 * mutable Date and a change to it through either shows in both.
	 */
	public Settings(Settings userSettings) {
		this.sleepAuto = userSettings.sleepAuto;
		this.timeToBed = userSettings.timeToBed;
		this.alarmOn = userSettings.alarmOn;
		this.wakeUpTime = userSettings.wakeUpTime;
		this.window = userSettings.window;
		this.vibrationOn = userSettings.vibrationOn;
		this.goalSteps = userSettings.goalSteps;
		this.goalCalories = userSettings.goalCalories;
		this.goalSleep = userSettings.goalSleep;

		this.goalExerciseTime = userSettings.goalExerciseTime;
		this.goalDistance = userSettings.goalDistance;

		this.lastSyncDate = userSettings.lastSyncDate;

		this.idleTimeOn = userSettings.idleTimeOn;
		this.idleTime = userSettings.idleTime;

		this.dateFormat = userSettings.dateFormat;
		this.timeFormat = userSettings.timeFormat;
		this.phoneAlertStartTime = userSettings.phoneAlertStartTime;
		this.phoneAlertEndTime = userSettings.phoneAlertEndTime;
		this.hourlyAlertOn = userSettings.hourlyAlertOn;
		this.display = userSettings.display;

		this.distanceUnit = userSettings.distanceUnit;
		this.weightUnit = userSettings.weightUnit;
		this.heightUnit = userSettings.heightUnit;

		this.location = userSettings.location;
		this.language = userSettings.language;
		this.goalDailyDistanceM = userSettings.goalDailyDistanceM;
		this.goalDailyDistanceMile = userSettings.goalDailyDistanceMile;
		this.emergencyCountryCode = new String(userSettings.emergencyCountryCode);
		this.emergencyPhoneNumber = new String(userSettings.emergencyPhoneNumber);

	}

	/**
	 * Logs thirteen fields through DLog.e under TAG; alert, location, language, height unit, date
	 * format, exercise, distance goals and emergency fields are not printed.
	 */
	public void print() {
		DLog.e(TAG, "timeFormat:" + timeFormat);
		DLog.e(TAG, "distanceUnit:" + distanceUnit);
		DLog.e(TAG, "weightUnit:" + weightUnit);
		DLog.e(TAG, "lastSyncDate:" + lastSyncDate);
		DLog.e(TAG, "timeToBed:" + timeToBed);
		DLog.e(TAG, "wakeUpTime:" + wakeUpTime);
		DLog.e(TAG, "goalSteps:" + goalSteps);
		DLog.e(TAG, "goalCalories:" + goalCalories);
		DLog.e(TAG, "goalSleep:" + goalSleep);
		DLog.e(TAG, "window:" + window);
		DLog.e(TAG, "sleepAuto:" + sleepAuto);
		DLog.e(TAG, "display:" + display);
		DLog.e(TAG, "idleTime:" + idleTime);
	}

	/**
	 * Anything other than US, including null, selects metric; stored distance goals are not
	 * converted, so only the unit choices change.
	 */
	public void setUnit(Unit unit) {
		if (unit == Unit.US) {
			weightUnit = WeightUnit.LB;
			distanceUnit = DistanceUnit.MILE;
			heightUnit = HeightUnit.INCH;
		} else {
			weightUnit = WeightUnit.KG;
			distanceUnit = DistanceUnit.KM;
			heightUnit = HeightUnit.CM;
		}
	}
}
