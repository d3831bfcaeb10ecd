/*
 * Checks the database upgrade path. It writes a file with the version-13 schema, plus one user,
 * one settings row and one device, using raw SQL, then lets Session open that file. It then checks
 * that the stored version preference reads 20, that the old rows load with the newer columns
 * defaulting to empty, and that the tables added along the way exist and are empty.
 */
package com.cynerix.goup.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.AppState;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GoUpDBTest {
	/** The tables of a version-13 database that the upgrade chain changes. */
	private static final String[] VERSION_13 = {
			"CREATE TABLE user (user_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, email TEXT, password TEXT,"
					+ " picture_path TEXT, gender INTEGER, height INTEGER, weight INTEGER, date_of_birth INTEGER, device_age INTEGER)",
			"CREATE TABLE settings (user_id INTEGER PRIMARY KEY, time_format INTEGER, date_format INTEGER, distance_unit INTEGER,"
					+ " weight_unit INTEGER, height_unit INTEGER, last_sync_date INTEGER, time_to_bed INTEGER, wake_up_time INTEGER,"
					+ " sleep_window INTEGER, sleep_auto INTEGER, alarm_on INTEGER, vibration_on INTEGER, goal_sleep INTEGER,"
					+ " goal_steps INTEGER, goal_calories INTEGER, goal_exercise_time INTEGER, goal_distance INTEGER, display INTEGER,"
					+ " idle_time_on INTEGER, idle_time INTEGER, hourly_alert_on INTEGER, phone_alert_start_time INTEGER,"
					+ " phone_alert_end_time INTEGER, location INTEGER, walk_stride INTEGER, run_stride INTEGER)",
			"CREATE TABLE device (device_id TEXT PRIMARY KEY, name TEXT, model TEXT, version INTEGER, date INTEGER, serial_no TEXT,"
					+ " user_id INTEGER, battery_level INTEGER)",
			"INSERT INTO user VALUES (1, 'Old', 'User', '', '', '', 0, 170, 60, 0, 30)",
			"INSERT INTO settings (user_id, time_format, distance_unit, weight_unit, height_unit, goal_steps, location)"
					+ " VALUES (1, 1, 1, 0, 0, 8000, 0)",
			"INSERT INTO device VALUES ('AA:13', 'Cracker', 'M1', 44, 0, '13', 1, 80)" };

	@Test
	public void upgradeChainTakesAVersion13FileTo20() throws Exception {
		// Dropped singletons make Session and GoUpDB open the file afresh, instead of reusing a
		// database opened by an earlier test.
		AppState.dropSingletons();
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("goUp.sqlite");
		// The databases folder may not exist yet in a fresh app, and the file cannot be created
		// without it.
		file.getParentFile().mkdirs();
		// The old file is written and closed before Session.setUp, so the upgrade runs against it
		// when the file is first opened.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String sql : VERSION_13) {
			old.execSQL(sql);
		}
		old.close();

		Session session = Session.getInstance();
		session.setUp(context);
		// A default of 0 makes a missing version key fail.
		assertEquals(20, context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("goUpDBVersion", 0));

		// User 1 is the row inserted above, and its settings goal of 8000 must survive the
		// upgrade.
		session.setPreferenceUserID(1);
		session.loadUser();
		assertEquals("Old", session.user.firstName);
		assertEquals(8000, session.settings.goalSteps);
		// Columns that version 13 lacked come back as empty strings, and SMS alerts default to
		// OFF.
		assertEquals("", session.settings.emergencyCountryCode);
		assertEquals("", session.deviceInfo.bleVersion);
		assertEquals(NotificationInfo.NotificationMode.OFF, session.notificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS));
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		// A COUNT on a missing table would throw, so each query also proves the table was created.
		for (String table : new String[] { "cloud", "notification", "reminder" }) {
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
			c.close();
		}
	}
}
