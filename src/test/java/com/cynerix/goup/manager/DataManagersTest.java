/*
 * Checks the data managers against the database, with no screens involved. It covers saving and
 * reloading a user's profile, settings, calibration, alerts, band and reminders through
 * Session.loadUser; linking bands; and how activity, sleep and run records are summed into days,
 * weeks, months, goals and chart values. The managers write and read for whichever user is in
 * session.user, so tests set that field to choose whose data they touch. All dates are built in
 * AppState.TIME_ZONE from one fixed day, and later days come from positive offsets.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.AppState;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Reminder;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {
	private Session session;
	private Date day;

	@Before
	public void setUp() throws Exception {
		// A fresh Settings leaves the default goals in place, and the percentage checks depend on
		// them.
		session = AppState.reset();
		day = AndUtils.getDateByInt(2026, 3, 2, AppState.TIME_ZONE);
		session.user = newUser("Ann");
		session.settings = new Settings();
	}

	/**
	 * Saved at once, so the user has a row the managers can attach records to.
	 */
	private User newUser(String name) {
		User user = new User();
		user.firstName = name;
		UserManager.getInstance().save(user);
		return user;
	}

	private Date dayAt(int offset) {
		return AndUtils.getDateOffsetDay(day, offset, AppState.TIME_ZONE);
	}

	private Date minute(Date date, int minutes) {
		return AndUtils.getDateOffsetMinute(date, minutes, AppState.TIME_ZONE);
	}

	@Test
	public void savedUserComesBackThroughLoadUser() {
		User user = session.user;
		user.lastName = "Lee";
		user.height = 70;
		Settings settings = new Settings();
		settings.setUnit(Settings.Unit.US);
		settings.goalSteps = 12000;
		settings.dateFormat = Settings.DateFormat.FORMAT_DDMM;
		settings.emergencyPhoneNumber = "5551234";
		session.settings = settings;
		UserManager.getInstance().save(user);
		SettingsManager.getInstance().save(settings, user);
		SettingsManager.getInstance().save(new Calibration(70, 110), user);
		NotificationInfo info = new NotificationInfo();
		info.parseWithType(NotificationInfo.NotificationType.SMS, NotificationInfo.NotificationMode.VIBRATION_ONLY);
		NotificationInfoManager.getInstance().save(info, user);
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo("AA:00", "Cracker", "M1", 50, day, "77"), user);
		ReminderManager.getInstance().reminders.add(new Reminder("water"));
		ReminderManager.getInstance().save(user);

		// Clearing session.user before loadUser proves that everything comes back from storage by
		// the stored user ID.
		session.setPreferenceUserID(user.userID);
		session.user = null;
		session.loadUser();

		assertEquals("Lee", session.user.lastName);
		assertEquals(70, session.user.height);
		// A height of 70 with US units is in inches: 70 times 2.54 is 177.8, stored as 177 cm.
		assertEquals(177, session.user.heightCM);
		assertEquals(177f, UserManager.getInstance().getHeightInCM(session.user), 1);
		// Choosing US units also switches the distance unit to miles.
		assertEquals(Settings.DistanceUnit.MILE, session.settings.distanceUnit);
		assertEquals(12000, session.settings.goalSteps);
		assertEquals(Settings.DateFormat.FORMAT_DDMM, session.settings.dateFormat);
		assertEquals("5551234", session.settings.emergencyPhoneNumber);
		assertEquals(110, session.calibration.runStride);
		assertEquals(NotificationInfo.NotificationMode.VIBRATION_ONLY, session.notificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS));
		assertEquals("77", session.deviceInfo.serialNo);
		assertEquals("water", ReminderManager.getInstance().reminders.get(0).name);
		assertEquals(user.userID, DeviceInfoManager.getInstance().getUserByDeviceID("AA:00").userID);

		// A user ID of 0 loads nobody, and the session's device and reminders are emptied along
		// with the user.
		session.setPreferenceUserID(0);
		session.loadUser();
		assertNull(session.user);
		assertNull(session.deviceInfo);
		assertTrue(ReminderManager.getInstance().reminders.isEmpty());
	}

	@Test
	public void linkingABandUnlinksTheUsersOldOne() {
		User user = session.user;
		// Linking a second band to the same user frees the first, leaving AA:02 as the user's
		// band.
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo("AA:01", "Cracker", "M1", 50, day, "1"), user);
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo("AA:02", "Cracker", "M1", 50, day, "2"), user);
		assertNull(DeviceInfoManager.getInstance().getUserByDeviceID("AA:01"));
		assertEquals("AA:02", DeviceInfoManager.getInstance().getDeviceInfoByUser(user).deviceID);
		// Unlinking removes the user's only band record.
		DeviceInfoManager.getInstance().unlinkDevice(DeviceInfoManager.getInstance().getDeviceInfoByUser(user));
		assertNull(DeviceInfoManager.getInstance().getDeviceInfoByUser(user));
	}

	@Test
	public void activityIsSummedIntoPeriodsAndGoals() {
		ActivityManager manager = ActivityManager.getInstance();
		for (int i = 0; i < 14; i++) {
			// Day i holds 1000(i+1) steps and 3600 s of active time, starting at the fixed day and
			// going forward.
			manager.saveDailyActivity(dayAt(i), 1000 * (i + 1), 700 * (i + 1), 100, 3600);
		}
		manager.saveHourlySteps(minute(dayAt(1), 9 * 60), 1500);
		manager.saveHourlySteps(minute(dayAt(1), 23 * 60), 500);

		// Day 1 has 2000 steps, which is 20% of the goal, and 86400 - 3600 = 82800 s not active.
		ActivityInfo oneDay = manager.getDailyActivityInfo(dayAt(1), 1);
		assertEquals(2000, oneDay.steps);
		assertEquals(20, oneDay.goal);
		assertEquals(82800, oneDay.noActiveTime);
		// The seven days from the start sum to 1000 times 1 to 7, 28000, which is 40% of seven
		// days' goal; the time not active is seven times 82800.
		ActivityInfo week = manager.getDailyActivityInfo(day, 7);
		assertEquals(28000, week.steps);
		assertEquals(40, week.goal);
		assertEquals(7 * 82800, week.noActiveTime);
		// The month from the fixed day holds all fourteen days, 105000 steps.
		assertEquals(105000, manager.getMonthlyActivityInfo(day, 1).steps);

		// Daily values run forward from the start date. Weekly values are 7-day averages: 28000/7
		// = 4000, then the days holding 8000 to 14000, 77000/7 = 11000, then an empty week.
		assertEquals(Arrays.asList(1000f, 2000f, 3000f), manager.getDailyActivityValues(day, 3));
		assertEquals(Arrays.asList(4000f, 11000f, 0f), manager.getWeeklyActivityValues(day, 3));
		// Monthly values are averaged over the month's 31 days.
		assertEquals(105000f / 31, manager.getMonthlyActivityValues(AndUtils.getDateByInt(2026, 3, 1, AppState.TIME_ZONE), 1).get(0), 0.01);
		// Hourly steps land in the slot of their hour, here 9 and 23.
		List<Float> hours = manager.getCurrentDayActivityValues(dayAt(1), 24);
		assertEquals(1500f, hours.get(9), 0);
		assertEquals(500f, hours.get(23), 0);
		// The first date is the earliest saved day.
		assertEquals(day, manager.getFirstDate());
	}

	@Test
	public void sleepCountsForTheDayItEndsOn() {
		SleepManager manager = SleepManager.getInstance();
		List<Integer> night = new ArrayList<Integer>();
		night.addAll(Collections.nCopies(60, SleepRecord.State.LIGHT_SLEEP.ordinal()));
		night.addAll(Collections.nCopies(300, SleepRecord.State.DEEP_SLEEP.ordinal()));
		night.addAll(Collections.nCopies(30, SleepRecord.State.WAKE_UP.ordinal()));
		// A 390-minute night starting an hour before midnight (60 light, 300 deep, 30 awake), plus
		// a 60-minute nap at 14:00; both count for the day.
		manager.saveSleep(minute(day, -60), night);
		manager.saveSleep(minute(day, 14 * 60), Collections.nCopies(60, SleepRecord.State.LIGHT_SLEEP.ordinal()));

		assertEquals(2, manager.getNoOfSleepRecords(day));
		SleepInfo info = manager.getDailySleepInfo(day, 1);
		// Sleep is 60 + 300 + 60 = 420 minutes, with awake time counted apart, and the span runs
		// from 23:00 the evening before to 15:00.
		assertEquals(420 * 60, info.sleepTime);
		assertEquals(300 * 60, info.deepSleepTime);
		assertEquals(30 * 60, info.wakeUpTime);
		assertEquals(minute(day, -60), info.startTime);
		assertEquals(minute(day, 15 * 60), info.endTime);
		// Index 0 is the night alone, 360 minutes of sleep. Index 2 is past the two records and
		// comes back with no start time.
		assertEquals(360 * 60, manager.getDailySleepInfoByIndex(day, 0).sleepTime);
		assertNull(manager.getDailySleepInfoByIndex(day, 2).startTime);
		// 420 minutes give 87, as 87.5% of an eight-hour goal would after being cut to a whole
		// number.
		assertEquals(87, (int) manager.getGoalPercentage(day, 1));
		// Seven hours on the day and none on the next; spread over a week, the same 7 hours
		// average 1 per day.
		assertEquals(Arrays.asList(7f, 0f), manager.getDailySleepValues(day, 2));
		assertEquals(1f, manager.getWeeklySleepValues(day, 1).get(0), 1e-4);

		// Merged, the day's record covers 23:00 to 15:00, 960 minutes. Minute 500 falls between
		// the night's end at 05:30 and the nap, and is filled as awake.
		SleepRecord combined = manager.getCurrentDaySleepRecord(day);
		assertEquals(16 * 60, combined.values.size());
		assertEquals(SleepRecord.State.WAKE_UP.ordinal(), (int) combined.values.get(500));
		// The per-index form returns only the nap, and the next day has no record 0, so its values
		// are empty.
		assertEquals(60, manager.getCurrentDaySleepRecord(day, 1).values.size());
		assertTrue(manager.getCurrentDaySleepRecord(dayAt(1), 0).values.isEmpty());
	}

	@Test
	public void runsGivePaceDistanceAndGoals() {
		RunManager manager = RunManager.getInstance();
		session.settings.goalDistance = 5000;
		session.settings.goalExerciseTime = 3600;
		// Run values are metres per minute: 20 minutes at 150 m make 3000 m, and 100, 0, 200 make
		// 300 m over 3 minutes.
		manager.saveRun(minute(day, 8 * 60), 3000, 200, Collections.nCopies(20, 150));
		manager.saveRun(minute(day, 18 * 60), 2000, 100, Arrays.asList(100, 0, 200));

		RunInfo info = manager.getDailyRunInfo(day, 1);
		// Totals are 3300 m, 23 minutes and 5000 steps. 3300 of 5000 is 66%, 1380 of 3600 s is
		// 38%, and pace is 23 minutes over 3.3 km.
		assertEquals(3300, info.distance);
		assertEquals(23 * 60, info.exerciseTime);
		assertEquals(5000, info.steps);
		assertEquals(66, info.goalDistancePercentage);
		assertEquals(38, info.goalExercisePercentage);
		assertEquals(23f / 3.3f, info.pace, 1e-3);
		// The end is the evening run's start plus its 3 minutes; by index, runs go in start order,
		// so index 1 is the 300 m run.
		assertEquals(minute(day, 18 * 60 + 3), info.endTime);
		assertEquals(2, manager.getNoOfRunRecords(day));
		assertEquals(300, manager.getDailyRunInfoByIndex(day, 1).distance);
		assertEquals(23f / 3.3f, manager.getDailyRunValues(day, 1).get(0), 1e-3);
		// Seven days on, the week holds no runs, so its value is 0.
		assertEquals(0f, manager.getWeeklyRunValues(dayAt(7), 1).get(0), 0);

		// Each minute becomes a pace in min/km: 100 m is 10, 200 m is 5, and a zero minute stays
		// 0.
		RunRecord record = manager.getCurrentDayRunRecord(day, 1);
		assertEquals(Arrays.asList(10f, 0f, 5f), record.values);
		// The whole day's record spans from the morning start to the evening end, 10 h 3 min.
		assertEquals(10 * 60 + 3, manager.getCurrentDayRunRecord(day).values.size());
		// The run list puts the latest run first.
		List<RunInfo> list = manager.getRunList(10);
		assertEquals(minute(day, 18 * 60), list.get(0).startTime);
		assertEquals(3000, list.get(1).steps);

		// 3300 m is about 2.05 miles, which against a goal value of 200 gives 102.
		session.settings.distanceUnit = Settings.DistanceUnit.MILE;
		session.settings.goalDistance = 200;
		assertEquals(102, manager.getDailyRunInfo(day, 1).goalDistancePercentage);
	}

	@Test
	public void dayFilesHoldTheDaysRecordsOnly() {
		ActivityManager.getInstance().saveDailyActivity(day, 4321, 3000, 150, 1800);
		SleepManager.getInstance().saveSleep(minute(day, 30), Arrays.asList(1, 2, 2));
		RunManager.getInstance().saveRun(minute(day, 60), 800, 40, Arrays.asList(120, 130));

		// A day's export is text, with the saved activity values comma separated in the order they
		// were saved.
		String daily = new String(ActivityManager.getInstance().getBytes(day));
		assertTrue(daily.contains("4321,3000,150,1800"));
		// Sleep states are written as one run of digits, so 1, 2, 2 ends the line as 122. The run
		// line ends with its steps, its second number and then the per-minute values.
		assertTrue(new String(SleepManager.getInstance().getBytes(day)).endsWith(",122\n"));
		assertTrue(new String(RunManager.getInstance().getBytes(day)).endsWith(",800,40,120,130\n"));
		// A day with nothing saved exports zero bytes.
		assertEquals(0, ActivityManager.getInstance().getBytes(dayAt(1)).length);
		assertEquals(0, SleepManager.getInstance().getBytes(dayAt(1)).length);
		assertEquals(0, RunManager.getInstance().getBytes(dayAt(1)).length);
		// The session export includes the user's fields as key=value text.
		assertNotNull(session.getBytes());
		assertTrue(new String(session.getBytes()).contains("first_name=Ann"));
	}

	@Test
	public void clearingOneUsersDataLeavesAnothers() {
		User ann = session.user;
		// ann's records are saved while she is current, and bob's on the same day after he becomes
		// current.
		ActivityManager.getInstance().saveDailyActivity(day, 100, 80, 5, 60);
		SleepManager.getInstance().saveSleep(day, Arrays.asList(2));
		RunManager.getInstance().saveRun(day, 10, 1, Arrays.asList(10));
		User bob = newUser("Bob");
		session.user = bob;
		ActivityManager.getInstance().saveDailyActivity(day, 200, 160, 10, 120);
		SleepManager.getInstance().saveSleep(day, Arrays.asList(2, 2));
		RunManager.getInstance().saveRun(day, 20, 2, Arrays.asList(20));

		ActivityManager.getInstance().clearActivityData(ann);
		SleepManager.getInstance().clearSleepData(ann);
		RunManager.getInstance().clearRunData(ann);

		// bob's records survive: 200 steps, two minutes of state 2 read as 120 s of sleep, and one
		// 20 m minute.
		assertEquals(200, ActivityManager.getInstance().getDailyActivityInfo(day, 1).steps);
		assertEquals(120, SleepManager.getInstance().getDailySleepInfo(day, 1).sleepTime);
		assertEquals(20, RunManager.getInstance().getDailyRunInfo(day, 1).distance);
		// Switched back to ann, her day reads empty in all three stores.
		session.user = ann;
		assertEquals(0, ActivityManager.getInstance().getDailyActivityInfo(day, 1).steps);
		assertEquals(0, SleepManager.getInstance().getNoOfSleepRecords(day));
		assertEquals(0, RunManager.getInstance().getNoOfRunRecords(day));
	}
}
