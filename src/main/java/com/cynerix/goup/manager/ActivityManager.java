package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The band's daily activity (steps, distance in metres, calories, active seconds) and its hourly
 * steps.
 */
public class ActivityManager extends RecordManager {
	public static final String TAG = "ActivityManager";
	private static ActivityManager instance;

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void saveDailyActivity(Date day, int steps, int distance, int calories, long activeTime) {
		ContentValues v = new ContentValues();
		v.put("user_id", getUserID());
		v.put("date", day.getTime());
		v.put("steps", steps);
		v.put("distance", distance);
		v.put("calories", calories);
		v.put("active_time", activeTime);
		// CONFLICT_REPLACE overwrites a row that clashes with the table's unique keys, so saving
		// the same day again replaces the row rather than adding one.
		getDatabase().insertWithOnConflict("activity", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveHourlySteps(Date hour, int steps) {
		ContentValues v = new ContentValues();
		v.put("user_id", getUserID());
		v.put("time", hour.getTime());
		v.put("steps", steps);
		getDatabase().insertWithOnConflict("activity_detail", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ActivityInfo getDailyActivityInfo(Date day, int days) {
		// The end is exclusive, so day with 1 covers just that day.
		return getActivityInfo(day, offset(day, Calendar.DATE, days));
	}

	public ActivityInfo getMonthlyActivityInfo(Date day, int months) {
		return getActivityInfo(day, offset(day, Calendar.MONTH, months));
	}

	/**
	 * Totals from..to; the goals are the percentages of the steps and calorie goals for those days.
	 */
	private ActivityInfo getActivityInfo(Date from, Date to) {
		int steps = 0, distance = 0, calories = 0;
		long activeTime = 0;
		Cursor c = getDatabase().rawQuery("SELECT SUM(steps), SUM(distance), SUM(calories), SUM(active_time) FROM activity"
				+ " WHERE user_id = ? AND date >= ? AND date < ?", args(getUserID(), from, to));
		// SUM over no rows gives one row of NULLs, which read as 0, so an empty range totals zero.
		if (c.moveToFirst()) {
			steps = c.getInt(0);
			distance = c.getInt(1);
			calories = c.getInt(2);
			activeTime = c.getLong(3);
		}
		c.close();
		int days = AndUtils.daysBetween(from, to);
		Settings settings = getSettings();
		// Goals are multiplied as long so a large goal over many days cannot overflow int. Idle
		// time is the range's seconds less the active ones: one day with 3600 active gives 82800.
		return new ActivityInfo(percentage(steps, (long) settings.goalSteps * days), percentage(calories, (long) settings.goalCalories * days),
				steps, distance, activeTime, calories, days * 86400L - activeTime);
	}

	/**
	 * Steps per day.
	 */
	@Override
	protected float getValue(Date from, Date to) {
		// Averaged per day: 70000 steps over a 7-day range gives 10000.
		return getActivityInfo(from, to).steps / (float) AndUtils.daysBetween(from, to);
	}

	public List<Float> getDailyActivityValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 1);
	}

	public List<Float> getWeeklyActivityValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 7);
	}

	public List<Float> getMonthlyActivityValues(Date begin, int count) {
		return getValues(begin, count, Calendar.MONTH, 1);
	}

	/**
	 * The steps of each hour of the day.
	 */
	public List<Float> getCurrentDayActivityValues(Date day, int hours) {
		List<Float> values = new ArrayList<Float>();
		for (int i = 0; i < hours; i++) {
			values.add(0f);
		}
		Cursor c = getDatabase().rawQuery("SELECT time, steps FROM activity_detail WHERE user_id = ? AND time >= ? AND time < ?",
				args(getUserID(), day, offset(day, Calendar.HOUR_OF_DAY, hours)));
		while (c.moveToNext()) {
			// Hour index counted from the start of day: a row at day + 5400000 ms falls in hour 1.
			// The check keeps the index inside the list.
			int hour = (int) ((c.getLong(0) - day.getTime()) / 3600000L);
			if (hour < hours) {
				values.set(hour, values.get(hour) + c.getInt(1));
			}
		}
		c.close();
		return values;
	}

	/**
	 * The first day with activity, or null.
	 */
	public Date getFirstDate() {
		long first = queryLong("SELECT MIN(date) FROM activity WHERE user_id = ?", getUserID());
		// MIN over no rows is NULL, which reads as 0, so 0 means there is no activity.
		return first == 0 ? null : new Date(first);
	}

	public void clearActivityData(User user) {
		clear("activity", user);
		clear("activity_detail", user);
	}

	/**
	 * The day file: the day's totals, then the steps of each hour; empty without activity that day.
	 */
	public byte[] getBytes(Date day) {
		// An exact match on the stored timestamp, so day must be the same instant the activity was
		// saved under.
		if (queryLong("SELECT COUNT(*) FROM activity WHERE user_id = ? AND date = ?", getUserID(), day) == 0) {
			return new byte[0];
		}
		ActivityInfo info = getDailyActivityInfo(day, 1);
		// Two CSV blocks: one line of totals, then one hour,steps line per hour, such as 7,512.
		StringBuilder sb = new StringBuilder("steps,distance,calories,active_time\n");
		sb.append(info.steps).append(',').append(info.distance).append(',').append(info.calories).append(',').append(info.activeTime).append('\n');
		sb.append("hour,steps\n");
		List<Float> hours = getCurrentDayActivityValues(day, 24);
		for (int i = 0; i < hours.size(); i++) {
			sb.append(i).append(',').append(hours.get(i).intValue()).append('\n');
		}
		return sb.toString().getBytes();
	}
}
