/*
 * Stores the band's sleep records, each a start time plus one digit per minute, and turns them
 * into totals, minute-by-minute timelines, goal percentages, chart values and day files. Every row
 * also keeps a date derived from its end time, and all reads select by that date, so a night from
 * 23:00 to 07:00 is found under the second day. Summaries count each minute as 60 seconds, deep
 * and light together making the sleep time. Chart series come from getValues in RecordManager,
 * which calls getValue once per span.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The band's sleep records, one SleepRecord.State per minute. A record belongs to the day it ends
 * on, so last night counts for today.
 */
public class SleepManager extends RecordManager {
	public static final String TAG = "SleepManager";
	private static SleepManager instance;

	public static synchronized SleepManager getInstance() {
		if (instance == null) {
			instance = new SleepManager();
		}
		return instance;
	}

	/**
	 * States are appended as their decimal text with no separator, and getRecords reads back one
	 * character per minute, so the round trip holds for states 0 to 9.
	 */
	public void saveSleep(Date startTime, List<Integer> states) {
		StringBuilder sb = new StringBuilder();
		for (Integer state : states) {
			sb.append(state);
		}
		// The end is the start plus one minute per state: 480 states from 23:30 end at 07:30 the
		// next day.
		Date endTime = offset(startTime, Calendar.MINUTE, states.size());
		ContentValues v = new ContentValues();
		v.put("user_id", getUserID());
		v.put("start_time", startTime.getTime());
		// The query key is the end time normalized in the app time zone, not the start, which
		// places a night on the day it ends.
		v.put("date", AndUtils.getNormalizedDate(endTime, Session.getInstance().appTimeZone).getTime());
		v.put("states", sb.toString());
		// A row clashing with a stored one on a table constraint replaces it instead of failing,
		// so resending a record does not abort the save.
		getDatabase().insertWithOnConflict("sleep", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private List<SleepRecord> getRecords(Date from, Date to) {
		List<SleepRecord> records = new ArrayList<SleepRecord>();
		// Half-open range on the end-day column, from included and to excluded, ordered by start
		// so records and their minutes come out in time order.
		Cursor c = getDatabase().rawQuery("SELECT start_time, states FROM sleep WHERE user_id = ? AND date >= ? AND date < ? ORDER BY start_time",
				args(getUserID(), from, to));
		while (c.moveToNext()) {
			List<Integer> values = new ArrayList<Integer>();
			for (char state : c.getString(1).toCharArray()) {
				// Each character minus '0' gives back its digit, one per minute.
				values.add(state - '0');
			}
			records.add(new SleepRecord(new Date(c.getLong(0)), values));
		}
		c.close();
		return records;
	}

	private List<SleepRecord> getRecords(Date day) {
		return getRecords(day, offset(day, Calendar.DATE, 1));
	}

	private Date getEndTime(SleepRecord record) {
		return offset(record.startTime, Calendar.MINUTE, record.values.size());
	}

	private SleepInfo getSleepInfo(List<SleepRecord> records) {
		long deep = 0, light = 0, wake = 0;
		for (SleepRecord record : records) {
			for (Integer value : record.values) {
				// Any value that is neither deep nor light sleep, including an unknown digit,
				// counts as awake.
				if (value == SleepRecord.State.DEEP_SLEEP.ordinal()) deep += 60;
				else if (value == SleepRecord.State.LIGHT_SLEEP.ordinal()) light += 60;
				else wake += 60;
			}
		}
		Date start = records.isEmpty() ? null : records.get(0).startTime;
		Date end = records.isEmpty() ? null : getEndTime(records.get(records.size() - 1));
		// Sleep time is deep plus light, wake left out: 300 deep and 120 light minutes give 18000
		// + 7200 = 25200 seconds.
		return new SleepInfo(deep + light, deep, light, wake, start, end);
	}

	public int getNoOfSleepRecords(Date day) {
		return getRecords(day).size();
	}

	public SleepInfo getDailySleepInfo(Date day, int days) {
		return getSleepInfo(getRecords(day, offset(day, Calendar.DATE, days)));
	}

	public SleepInfo getMonthlySleepInfo(Date day, int months) {
		return getSleepInfo(getRecords(day, offset(day, Calendar.MONTH, months)));
	}

	/**
	 * The index-th record of the day alone; nothing recorded when there is no such record.
	 */
	public SleepInfo getDailySleepInfoByIndex(Date day, int index) {
		List<SleepRecord> records = getRecords(day);
		// An index past the end yields an empty list, which gives zero totals and null start and
		// end.
		return getSleepInfo(index < records.size() ? records.subList(index, index + 1) : records.subList(0, 0));
	}

	public SleepRecord getCurrentDaySleepRecord(Date day, int index) {
		List<SleepRecord> records = getRecords(day);
		// With no such record, an empty record starting at the day itself is returned.
		return index < records.size() ? records.get(index) : new SleepRecord(day, new ArrayList<Integer>());
	}

	/**
	 * The day's records joined into one, awake between them.
	 */
	public SleepRecord getCurrentDaySleepRecord(Date day) {
		List<SleepRecord> records = getRecords(day);
		if (records.isEmpty()) {
			return new SleepRecord(day, new ArrayList<Integer>());
		}
		// The joined timeline starts where the day's first record starts and grows as minutes are
		// appended.
		SleepRecord combined = new SleepRecord(records.get(0).startTime, new ArrayList<Integer>());
		for (SleepRecord record : records) {
			// Pads with awake minutes until the joined end reaches the next start: a record ending
			// at 01:00 followed by one starting at 01:20 adds 20 awake minutes. An overlapping
			// record is appended with no padding.
			while (getEndTime(combined).before(record.startTime)) {
				combined.values.add(SleepRecord.State.WAKE_UP.ordinal());
			}
			combined.values.addAll(record.values);
		}
		return combined;
	}

	/**
	 * Sleep over the days as a percentage of the sleep goal.
	 */
	public float getGoalPercentage(Date day, int days) {
		// The goal is scaled by the number of days; percentage gives 0 for a goal of 0, and 25200
		// against a goal of 28800 gives 87.
		return percentage(getDailySleepInfo(day, days).sleepTime, getSettings().goalSleep * days);
	}

	/**
	 * Hours of sleep per day.
	 */
	@Override
	protected float getValue(Date from, Date to) {
		// Divides by the span's day count so longer spans chart a daily average: 176400 seconds
		// over a 7-day span is 49 hours, charted as 7.0.
		return getSleepInfo(getRecords(from, to)).sleepTime / 3600f / AndUtils.daysBetween(from, to);
	}

	public List<Float> getDailySleepValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 1);
	}

	/**
	 * Each value covers seven days counted from begin.
	 */
	public List<Float> getWeeklySleepValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 7);
	}

	public List<Float> getMonthlySleepValues(Date begin, int count) {
		return getValues(begin, count, Calendar.MONTH, 1);
	}

	public void clearSleepData(User user) {
		clear("sleep", user);
	}

	/**
	 * The day file: one line per record with its start and its states; empty without sleep that day.
	 */
	public byte[] getBytes(Date day) {
		StringBuilder sb = new StringBuilder();
		for (SleepRecord record : getRecords(day)) {
			// The start is formatted by AndUtils.stringFromDate, then the minute digits follow
			// with no separator between them.
			sb.append(AndUtils.stringFromDate(record.startTime)).append(',');
			for (Integer value : record.values) {
				sb.append(value);
			}
			sb.append('\n');
		}
		// Encoded with the platform's default charset.
		return sb.toString().getBytes();
	}
}
