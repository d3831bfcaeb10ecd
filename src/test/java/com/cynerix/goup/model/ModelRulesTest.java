/*
 * Checks model rules that need no device: device type and feature flags derived from name, model
 * and version, the unit switch in Settings, NotificationInfo defaults and copying, and the
 * inactive time ActivityInfo keeps.
 */
package com.cynerix.goup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.model.NotificationInfo.NotificationMode;
import com.cynerix.goup.model.NotificationInfo.NotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	private DeviceInfo device(String name, String model, int version) {
		// Only name, model and version vary; address and the other arguments stay fixed so they
		// can't affect the rules under test.
		return new DeviceInfo("AA:BB:CC:DD:EE:FF", name, model, version, null, "1");
	}

	@Test
	public void deviceTypeAndCapabilitiesFollowNameModelAndVersion() {
		assertEquals(DeviceInfo.DeviceType.CRACKER, device("Cracker", null, 1).getDeviceType());
		assertEquals(DeviceInfo.DeviceType.FIT_GEAR, device("Led watch", null, 1).getDeviceType());
		assertEquals(DeviceInfo.DeviceType.SMART_GEAR, device("Some band", null, 1).getDeviceType());
		// An empty name gives UNKNOWN, while a name matching neither "Cracker" nor "Led watch"
		// gives SMART_GEAR.
		assertEquals(DeviceInfo.DeviceType.UNKNOWN, device("", null, 1).getDeviceType());

		// For a Cracker, calibration support starts at version 43; version 42 is still refused.
		assertFalse(device("Cracker", null, 42).supportCalibration());
		assertTrue(device("Cracker", null, 43).supportCalibration());
		assertTrue(device("Smart Gear", null, 1).supportCalibration());
		assertTrue(device("Smart Gear", "M14-728", 1).supportNotification());
		assertTrue(device("Smart Gear", "M14-728", 1).isAnalog());
		// Notification support depends on the model, so a Smart Gear with a null model has none.
		assertFalse(device("Smart Gear", null, 1).supportNotification());
		assertTrue(device("Smart Gear", "M14-690D", 1).supportGB2312());
		assertTrue(device("Smart Gear", "M13-1521", 1).supportUsername());
		assertFalse(device("Some band", null, 1).alwaysChangeStride());
	}

	@Test
	public void unitSwitchMovesAllThreeUnits() {
		Settings settings = new Settings();
		settings.setUnit(Settings.Unit.US);
		assertEquals(Settings.DistanceUnit.MILE, settings.distanceUnit);
		assertEquals(Settings.WeightUnit.LB, settings.weightUnit);
		assertEquals(Settings.HeightUnit.INCH, settings.heightUnit);
		// A null unit falls back to metric for distance and height.
		settings.setUnit(null);
		assertEquals(Settings.DistanceUnit.KM, settings.distanceUnit);
		assertEquals(Settings.HeightUnit.CM, settings.heightUnit);
		// The mile goal still holds its value, to within 0.001, after switching back.
		assertEquals(3.107f, settings.goalDailyDistanceMile, 1e-3);
	}

	@Test
	public void notificationInfoStartsOffForEveryTypeAndCopiesApart() {
		NotificationInfo info = new NotificationInfo();
		assertEquals(NotificationType.values().length, info.notifications.size());
		for (NotificationType type : NotificationType.values()) {
			assertEquals(NotificationMode.OFF, info.getDBWithType(type));
		}
		info.parseWithType(NotificationType.SMS, NotificationMode.SOUND_ONLY);
		// The copy constructor gives an independent map, so changing SMS on the copy leaves the
		// original at SOUND_ONLY.
		NotificationInfo copy = new NotificationInfo(info);
		copy.parseWithType(NotificationType.SMS, NotificationMode.OFF);
		assertEquals(NotificationMode.SOUND_ONLY, info.getDBWithType(NotificationType.SMS));
		assertEquals(NotificationMode.OFF, copy.getDBWithType(NotificationType.SMS));
	}

	@Test
	public void activityInfoKeepsTheGivenInactiveTime() {
		// The last argument, 7 * 66400 = 464800 seconds for a week, is stored as noActiveTime
		// unchanged.
		ActivityInfo week = new ActivityInfo(50, 40, 70000, 50000, 7 * 20000, 14000, 7 * 66400);
		assertEquals(7 * 66400, week.noActiveTime);
	}
}
