package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.cynerix.goup.AppState;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.standin.Band;
import com.cynerix.goup.util.AndUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Band.Gatt.class)
public class DeviceManagerTest {
	private Session session;
	private DeviceManager manager;
	/**
	 * Shared by every recorder callback and cleared by a test before the part it checks, so
	 * earlier events from linking don't leak into the assertion.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Each callback appends its label and, where one is given, the success flag, so
	 * events.toString() reads like "[discover true]".
	 */
	private final DeviceManagerListener recorder = new DeviceManagerListener() {
		@Override
		public void onDeviceDiscover(boolean succeed, BluetoothDevice device) {
			events.add("discover " + succeed);
		}

		@Override
		public void onServiceDiscover(boolean succeed) {
			events.add("services " + succeed);
		}

		@Override
		public void onDeviceLink(boolean succeed, BluetoothDevice device) {
			events.add("link " + succeed);
		}

		@Override
		public void onDeviceTimeout() {
			events.add("timeout");
		}

		@Override
		public void onDeviceDisconected() {
			events.add("disconnected");
		}
	};

	@Before
	public void setUp() throws Exception {
		session = AppState.reset();
		User user = new User();
		user.firstName = "Ann";
		user.lastName = "Lee";
		// The user is saved through UserManager before it becomes the session user, so managers
		// that look data up by user can find it.
		UserManager.getInstance().save(user);
		session.user = user;
		session.settings = new Settings();
		// DeviceManager is a singleton that outlives a test, so the listener is set again each
		// time; otherwise a listener set by an earlier test, such as the sync chain's, would still
		// receive callbacks.
		manager = DeviceManager.getInstance();
		manager.setListener(recorder);
	}

	private void idle(int seconds) {
		// idleFor moves the looper clock forward and runs every task due in that span, which is
		// how delayed scans and timeouts get to fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Finds the band, connects and links. */
	private Band linkedBand() {
		Band band = Band.appear("Cracker", "AA:BB:CC:00:11:22");
		manager.discoverAll();
		idle(1);
		// Takes the first listed device, which assumes one second of idle was enough for the scan
		// to list the band.
		manager.connectDevice(manager.getDeviceList().get(0));
		idle(1);
		manager.makeDataLink();
		idle(1);
		return band;
	}

	@Test
	public void discoveryListsTheBandAndFailsWithoutOne() {
		manager.discoverAll();
		// With no band present, only a failed discovery is reported within 11 seconds, so the scan
		// gives up inside that span.
		idle(11);
		assertEquals("[discover false]", events.toString());

		events.clear();
		Band band = Band.appear("Cracker", "AA:BB:CC:00:11:22");
		manager.discoverAll();
		idle(11);
		assertEquals("[discover true]", events.toString());
		assertEquals(band.address, manager.getDeviceList().get(0).getAddress());
	}

	@Test
	public void syncChainStoresTheBandsRecordsBatteryAndVersion() {
		// Midnight of today in the app's time zone, the day that the managers queried below key
		// their records by.
		Date day = AndUtils.getNormalizedDate(new Date(), session.appTimeZone);
		// The second value, 105, is what the band ends up holding as runStride after the
		// calibration step.
		session.calibration = new Calibration(70, 105);
		Band band = Band.appear("Cracker", "AA:BB:CC:00:11:22");
		band.addDay(day, 8500, 6100, 320, 95);
		band.addHour(AndUtils.getDateOffsetMinute(day, 9 * 60, session.appTimeZone), 1200);
		// Sleep starting 30 minutes after midnight; 22 entries with two zeros leave 20 non-zero
		// ones, matching the 20 * 60 seconds of sleepTime asserted below.
		band.addSleep(AndUtils.getDateOffsetMinute(day, 30, session.appTimeZone), new int[] { 1, 2, 2, 2, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 0 });
		// The eleven values sum to 1970, the run distance asserted below.
		band.addRun(AndUtils.getDateOffsetMinute(day, 7 * 60, session.appTimeZone), 2400, 150,
				new int[] { 180, 190, 200, 210, 200, 190, 180, 170, 160, 150, 140 });
		final List<String> chain = new ArrayList<String>();
		// Replaces the recorder; each callback issues the next manager call, so a single connect
		// drives the whole sequence and chain shows the order it ran in.
		manager.setListener(new DeviceManagerListener() {
			@Override
			public void onServiceDiscover(boolean succeed) {
				chain.add("services");
				manager.makeDataLink();
			}

			@Override
			public void onDeviceLink(boolean succeed, BluetoothDevice device) {
				chain.add("link");
				manager.syncSettings();
			}

			@Override
			public void onSettingsSync(boolean succeed) {
				chain.add("settings");
				manager.syncCalibration();
			}

			@Override
			public void onCalibrationSync(boolean succeed) {
				chain.add("calibration");
				manager.syncUsername();
			}

			@Override
			public void onUsernameSync(boolean succeed) {
				chain.add("username");
				manager.sendVibrationControl();
			}

			@Override
			public void onSendVibration(boolean succeed) {
				chain.add("vibration");
				manager.syncData();
			}

			@Override
			public void onDataSync(boolean succeed) {
				chain.add("data");
				// getDeviceInfo is only requested once the device info service is confirmed
				// present.
				assertTrue(manager.hasDeviceInfoService());
				manager.getDeviceInfo();
			}

			@Override
			public void onBleVersionUpdate(String bleVersion) {
				chain.add("version " + bleVersion);
				manager.getBatteryLevel();
			}

			@Override
			public void onBatteryLevelUpdate(int batteryLevel) {
				chain.add("battery " + batteryLevel);
				// Closing the link is the last step and produces the unlink callback that ends the
				// chain.
				manager.closeDataLinkIfNeeded();
			}

			@Override
			public void onDeviceUnlink(boolean isOk) {
				chain.add("unlink");
			}
		});
		// Only discovery and connect are called directly; onServiceDiscover starts everything
		// after that.
		manager.discoverAll();
		idle(1);
		manager.connectDevice(manager.getDeviceList().get(0));
		idle(1);

		assertEquals("[services, link, settings, calibration, username, vibration, data, version 4.1, battery 76, unlink]", chain.toString());
		assertEquals("M14-728", session.deviceInfo.model);
		assertEquals("A00042", session.deviceInfo.serialNo);
		assertEquals(8500, ActivityManager.getInstance().getDailyActivityInfo(day, 1).steps);
		assertEquals(1200f, ActivityManager.getInstance().getCurrentDayActivityValues(day, 24).get(9), 0);
		assertEquals(20 * 60, SleepManager.getInstance().getDailySleepInfo(day, 1).sleepTime);
		assertEquals(1970, RunManager.getInstance().getDailyRunInfo(day, 1).distance);
		assertTrue(session.settings.lastSyncDate != null);
		assertEquals(105, band.runStride);
		assertEquals("Ann Lee", band.userName);
		// Reads the number packed at that position of the first settings packet the band received;
		// 10000 is expected for a fresh Settings.
		assertEquals(10000, BLEService.getInt(band.settings[0], 14, 3));
		assertFalse(band.linked);
	}

	@Test
	public void unansweredRequestEndsInTimeout() {
		Band band = linkedBand();
		// With answering off the band ignores requests, so the manager's timeout is the only way
		// the request can end.
		band.answering = false;
		events.clear();
		manager.syncSettings();
		// Nothing by 9 seconds and a timeout by 11 pins the timeout between those two points.
		idle(9);
		assertTrue(events.isEmpty());
		idle(2);
		assertEquals("[timeout]", events.toString());
	}

	@Test
	public void droppedConnectionEndsInDisconnected() {
		Band band = linkedBand();
		events.clear();
		// Drops the link from the band side; the manager must report it and also clear its
		// connected state.
		band.drop();
		idle(1);
		assertEquals("[disconnected]", events.toString());
		assertFalse(manager.isConnected());
	}

	@Test
	public void onlyTheUsersLinkedBandCountsAsCurrent() {
		// This band's address differs from any stored device info (none is stored yet), so the
		// connection check refuses it.
		Band.appear("Cracker", "AA:BB:CC:00:11:33");
		manager.discoverAll();
		idle(1);
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		assertFalse(connectionManager.connectIfMatchCurrentUser());

		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo("AA:BB:CC:00:11:22", "Cracker", "M1", 50, null, "1"), session.user);
		session.deviceInfo = DeviceInfoManager.getInstance().getDeviceInfoByUser(session.user);
		// No second discoverAll is called; the test relies on the band being picked up within one
		// second of idle.
		Band.appear("Cracker", "AA:BB:CC:00:11:22");
		idle(1);
		assertTrue(connectionManager.connectIfMatchCurrentUser());
		idle(1);
		assertTrue(connectionManager.isCurrentDeivceConnected());
		// With no session user, even the connected band no longer counts as current.
		session.user = null;
		assertFalse(connectionManager.isCurrentDeivceConnected());
	}

	@Test
	public void relayedCallsAndMessagesReachTheBand() {
		Band band = linkedBand();
		manager.sendTelephone("Bob Smith");
		// The band receives the message as sender and text joined by a newline.
		manager.sendMessage("Bob Smith", "Running late, see you at the gym");
		idle(1);
		assertEquals("Bob Smith", band.lastCall);
		assertTrue(band.ringing);
		assertEquals("Bob Smith\nRunning late, see you at the gym", band.lastSms);

		// The same name check as above, sent through the GB2312 variant and expected back
		// unchanged; sendEndCall then stops the ringing.
		manager.sendTelephoneGB2312("\u674e\u96f7");
		manager.sendEndCall();
		idle(1);
		assertEquals("\u674e\u96f7", band.lastCall);
		assertFalse(band.ringing);
	}
}
