package com.cynerix.goup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SettingsManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.standin.Band;
import com.cynerix.goup.util.AndUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gives each test a fresh app: the singletons the app keeps for its process are dropped, then the
 * session is set up on the test's application. Also the users, bands and screens tests start from.
 */
public class AppState {
	public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin");
	public static final String BAND_ADDRESS = "AA:BB:CC:00:11:22";
	/**
	 * Each class holds its process-wide instance in a static field of its own type. A manager left
	 * out of this list carries its state into the next test.
	 */
	private static final String[] SINGLETONS = { "db.GoUpDB", "manager.Session", "manager.UserManager", "manager.SettingsManager",
			"manager.DeviceInfoManager", "manager.ActivityManager", "manager.SleepManager", "manager.RunManager",
			"manager.ReminderManager", "manager.NotificationInfoManager", "manager.FtpManager", "manager.EmergencyManager",
			"manager.HostLocationManager", "manager.DeviceManager", "manager.ConnectionManager" };

	public static Session reset() throws Exception {
		dropSingletons();
		Session session = Session.getInstance();
		// A fixed zone, so the days tests compute match what the app shows whatever the host's
		// zone is.
		session.appTimeZone = TIME_ZONE;
		session.setUp(RuntimeEnvironment.getApplication());
		return session;
	}

	public static void dropSingletons() throws Exception {
		for (String name : SINGLETONS) {
			// Names are relative to com.cynerix.goup.
			Class<?> type = Class.forName("com.cynerix.goup." + name);
			for (Field field : type.getDeclaredFields()) {
				// Only a static field typed as the class itself is cleared; other statics keep
				// their values.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					// The open database is closed before its reference is dropped, so the next
					// getInstance opens the file again.
					if (field.get(null) instanceof GoUpDB) {
						((GoUpDB) field.get(null)).close();
					}
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * The app's today, as the screens see it.
	 */
	public static Date today() {
		// Now is shifted into the app's zone, then normalized to that day, as the screens do it.
		return AndUtils.getNormalizedDate(AndUtils.getAppDateFromSystemDate(new Date(), TIME_ZONE), TIME_ZONE);
	}

	/**
	 * A user with default settings, made the current user.
	 */
	public static User addUser(String firstName) {
		User user = new User();
		user.firstName = firstName;
		user.lastName = "Lee";
		// The user is saved first so it has a userID for its settings and the stored preference.
		UserManager.getInstance().save(user);
		SettingsManager.getInstance().save(new Settings(), user);
		Session.getInstance().setPreferenceUserID(user.userID);
		// The session reads the user back through the stored id, as it does at start.
		Session.getInstance().loadUser();
		return user;
	}

	/**
	 * A band in range, linked to the current user.
	 */
	public static Band linkBand(String name) {
		Band band = Band.appear(name, BAND_ADDRESS);
		DeviceInfo deviceInfo = new DeviceInfo(band.address, band.name, band.model, band.version, new Date(), band.serial);
		DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, Session.getInstance().user);
		// Reload so the session picks up the newly linked device.
		Session.getInstance().loadUser();
		return band;
	}

	public static TabActivity startTabs() {
		return startTabsController().get();
	}

	/** Home's tabs as the launcher opens them, with the controller that can recreate them. */
	public static ActivityController<TabActivity> startTabsController() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
		// The launcher opens the tabs on Home, passed as the enum's ordinal.
		intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
		return Robolectric.buildActivity(TabActivity.class, intent).setup();
	}

	public static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		// One second of main-looper time runs whatever the click posted.
		idle(1);
	}
}
