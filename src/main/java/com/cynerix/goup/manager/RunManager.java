package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The band's runs: a start, the steps and calories, and the metres covered in each minute.
 */
public class RunManager extends RecordManager {
	public static final String TAG = "RunManager";
	private static RunManager instance;

	public static synchronized RunManager getInstance() {
		if (instance == null) {
			instance = new RunManager();
		}
		return instance;
	}

	/**
	 * A run as the band keeps it.
	 */
	private static class Run {
		Date startTime;
		int steps;
		int calories;
		/**
		 * Metres per minute of the run; its size is the run's length in minutes.
		 */
		List<Integer> distances = new ArrayList<Integer>();
	}

	public void saveRun(Date startTime, int steps, int calories, List<Integer> distances) {
		StringBuilder sb = new StringBuilder();
		for (Integer distance : distances) {
			// Kept as one comma list: 120, 0, 95 becomes "120,0,95".
			sb.append(sb.length() > 0 ? "," : "").append(distance);
		}
		ContentValues v = new ContentValues();
		v.put("user_id", getUserID());
		v.put("start_time", startTime.getTime());
		v.put("steps", steps);
		v.put("calories", calories);
		v.put("distances", sb.toString());
		// A row clashing with a unique constraint is replaced instead of the insert failing.
		getDatabase().insertWithOnConflict("run", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private List<Run> getRuns(String where, Object... values) {
		List<Run> runs = new ArrayList<Run>();
		// where follows the user filter, so it must start with AND or ORDER. The first value binds
		// user_id.
		Cursor c = getDatabase().rawQuery("SELECT start_time, steps, calories, distances FROM run WHERE user_id = ? " + where, args(values));
		while (c.moveToNext()) {
			Run run = new Run();
			run.startTime = new Date(c.getLong(0));
			run.steps = c.getInt(1);
			run.calories = c.getInt(2);
			for (String distance : c.getString(3).split(",")) {
				if (distance.length() > 0) {
					run.distances.add(Integer.parseInt(distance));
				}
			}
			runs.add(run);
		}
		c.close();
		return runs;
	}

	private List<Run> getRuns(Date from, Date to) {
		return getRuns("AND start_time >= ? AND start_time < ? ORDER BY start_time", getUserID(), from, to);
	}

	private List<Run> getRuns(Date day) {
		return getRuns(day, offset(day, Calendar.DATE, 1));
	}

	private Date getEndTime(Run run) {
		// One minute per entry: 30 entries end 30 minutes after the start.
		return offset(run.startTime, Calendar.MINUTE, run.distances.size());
	}

	/**
	 * The runs summed, with the distance and exercise goals of that many days.
	 */
	private RunInfo getRunInfo(List<Run> runs, int days) {
		int distance = 0, steps = 0, calories = 0;
		long exerciseTime = 0;
		for (Run run : runs) {
			for (Integer metres : run.distances) {
				distance += metres;
			}
			exerciseTime += run.distances.size() * 60;
			steps += run.steps;
			calories += run.calories;
		}
		Settings settings = getSettings();
		int goalDistance = getGoalDistanceInM(settings);
		Date start = runs.isEmpty() ? null : runs.get(0).startTime;
		Date end = runs.isEmpty() ? null : getEndTime(runs.get(runs.size() - 1));
		// Goals scale with days: 5000 m over 7 days makes 35000 m the full mark. The long cast
		// keeps the product from overflowing int.
		return new RunInfo(start, end, distance, exerciseTime, calories, steps, percentage(distance, (long) goalDistance * days),
				percentage(exerciseTime, settings.goalExerciseTime * days));
	}

	/**
	 * The run distance goal in metres; the settings keep metres, or hundredths of a mile.
	 */
	public static int getGoalDistanceInM(Settings settings) {
		// 250 hundredths is 2.5 miles, converted to metres and truncated to int.
		return settings.distanceUnit == Settings.DistanceUnit.KM ? settings.goalDistance : (int) AndUtils.mFromMile(settings.goalDistance / 100f);
	}

	public RunInfo getDailyRunInfo(Date day, int days) {
		return getRunInfo(getRuns(day, offset(day, Calendar.DATE, days)), days);
	}

	public RunInfo getMonthlyRunInfo(Date day, int months) {
		Date to = offset(day, Calendar.MONTH, months);
		// Goals count the days between, so a month's goal follows its length.
		return getRunInfo(getRuns(day, to), AndUtils.daysBetween(day, to));
	}

	/**
	 * The index-th run of the day alone; nothing run when there is no such run.
	 */
	public RunInfo getDailyRunInfoByIndex(Date day, int index) {
		List<Run> runs = getRuns(day);
		// An index past the last run gives an empty list: zero totals, and null start and end.
		return getRunInfo(index < runs.size() ? runs.subList(index, index + 1) : runs.subList(0, 0), 1);
	}

	public int getNoOfRunRecords(Date day) {
		return getRuns(day).size();
	}

	/**
	 * The latest runs, newest first, each on its own.
	 */
	public List<RunInfo> getRunList(int maxCount) {
		List<RunInfo> list = new ArrayList<RunInfo>();
		for (Run run : getRuns("ORDER BY start_time DESC LIMIT ?", getUserID(), maxCount)) {
			List<Run> one = new ArrayList<Run>();
			one.add(run);
			list.add(getRunInfo(one, 1));
		}
		return list;
	}

	/**
	 * The run's pace in minutes per km and its speed in km per minute, minute by minute; 0 while
	 * standing.
	 */
	private RunRecord getRunRecord(Date startTime, List<Integer> distances) {
		List<Float> paces = new ArrayList<Float>();
		List<Float> speeds = new ArrayList<Float>();
		for (Integer metres : distances) {
			// 200 m in a minute is 5.0 minutes per km and 0.2 km per minute. A still minute gives
			// pace 0, not infinity.
			paces.add(metres > 0 ? 1000f / metres : 0f);
			speeds.add(metres / 1000f);
		}
		return new RunRecord(startTime, paces, speeds);
	}

	public RunRecord getCurrentDayRunRecord(Date day, int index) {
		List<Run> runs = getRuns(day);
		if (index < runs.size()) {
			return getRunRecord(runs.get(index).startTime, runs.get(index).distances);
		}
		return getRunRecord(day, new ArrayList<Integer>());
	}

	/**
	 * The day's runs joined into one, standing between them.
	 */
	public RunRecord getCurrentDayRunRecord(Date day) {
		List<Run> runs = getRuns(day);
		if (runs.isEmpty()) {
			return getRunRecord(day, new ArrayList<Integer>());
		}
		Date start = runs.get(0).startTime;
		List<Integer> distances = new ArrayList<Integer>();
		for (Run run : runs) {
			// Zero-metre minutes fill the gap up to this run's start, and a start inside a minute
			// waits until the next. Overlapping runs follow straight on.
			while (offset(start, Calendar.MINUTE, distances.size()).before(run.startTime)) {
				distances.add(0);
			}
			distances.addAll(run.distances);
		}
		return getRunRecord(start, distances);
	}

	/**
	 * Pace over the span in minutes per km, 0 without distance.
	 */
	@Override
	protected float getValue(Date from, Date to) {
		// Only the pace is used, so the days passed do not matter.
		return getRunInfo(getRuns(from, to), 1).pace;
	}

	public List<Float> getDailyRunValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 1);
	}

	public List<Float> getWeeklyRunValues(Date begin, int count) {
		return getValues(begin, count, Calendar.DATE, 7);
	}

	public List<Float> getMonthlyRunValues(Date begin, int count) {
		return getValues(begin, count, Calendar.MONTH, 1);
	}

	public void clearRunData(User user) {
		clear("run", user);
	}

	/**
	 * The day file: one line per run with its start, steps, calories and metres per minute; empty
	 * without runs that day.
	 */
	public byte[] getBytes(Date day) {
		StringBuilder sb = new StringBuilder();
		for (Run run : getRuns(day)) {
			// start,steps,calories, then one field per minute; the field count gives the run's
			// length.
			sb.append(AndUtils.stringFromDate(run.startTime)).append(',').append(run.steps).append(',').append(run.calories);
			for (Integer metres : run.distances) {
				sb.append(',').append(metres);
			}
			sb.append('\n');
		}
		return sb.toString().getBytes();
	}
}
