package com.cynerix.goup;

import com.cynerix.goup.manager.Session;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimeZone;

/**
 * Gives each test a fresh app: the singletons the app keeps for its process are dropped, then the
 * session is set up on the test's application.
 */
public class AppState {
	public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Europe/Berlin");
	private static final String[] SINGLETONS = { "db.GoUpDB", "manager.Session", "manager.UserManager", "manager.SettingsManager",
			"manager.DeviceInfoManager", "manager.ActivityManager", "manager.SleepManager", "manager.RunManager",
			"manager.ReminderManager", "manager.NotificationInfoManager", "manager.FtpManager", "manager.EmergencyManager",
			"manager.HostLocationManager", "manager.DeviceManager", "manager.ConnectionManager" };

	public static Session reset() throws Exception {
		dropSingletons();
		Session session = Session.getInstance();
		session.appTimeZone = TIME_ZONE;
		session.setUp(RuntimeEnvironment.getApplication());
		return session;
	}

	public static void dropSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type;
			try {
				type = Class.forName("com.cynerix.goup." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
