/*
 * Exercises the menu screens and Home's sync against a simulated band. Each test sets up a user,
 * often links a band, opens a screen through TabActivity's onButton handlers, and works its views
 * and dialogs. It then checks what reached the band, the database or the session. Tests call idle
 * between steps so band replies and dialogs land before the assertions. The tab screen is started
 * lazily by open, or afresh by syncOnHome, so a band linked beforehand is seen by the new
 * activity.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.AppState.click;
import static com.cynerix.goup.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.AppState;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.ReminderManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SettingsManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo.NotificationMode;
import com.cynerix.goup.model.NotificationInfo.NotificationType;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.standin.Band;
import com.cynerix.goup.util.AndUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Band.Gatt.class)
public class ScreensTest {
	private Session session;
	private User user;
	private Date today;
	/**
	 * Set by setUp, except tabs, which stays null until a test first opens a screen.
	 */
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Each test begins from reset state with one user, and that user object is what tests
		// compare against.
		session = AppState.reset();
		user = AppState.addUser("Ann");
		today = AppState.today();
	}

	/** Opens the screen of menu entry n, as its button does. */
	private View open(int n) throws Exception {
		// The tab screen is started only once; later calls reuse it, so a screen's state carries
		// over between opens.
		if (tabs == null) {
			tabs = AppState.startTabs();
		}
		TabActivity.class.getMethod("onButton" + n, View.class).invoke(tabs, (View) null);
		idle(1);
		// The fragment tagged "TAG" after the handler runs is the opened screen, and its root view
		// is returned.
		return content().getView();
	}

	private android.app.Fragment content() {
		return tabs.getFragmentManager().findFragmentByTag("TAG");
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(int button) {
		dialog().getButton(button).performClick();
		idle(1);
	}

	/** Presses Sync on Home, which finds and connects the user's band. */
	private void syncOnHome() {
		// A new tab screen is started each time, so the band just linked is the one Home uses;
		// five idle steps let the sync finish before callers assert.
		tabs = AppState.startTabs();
		click(content().getView(), R.id.syncButton);
		idle(5);
	}

	@Test
	public void homeSyncSendsTheAlertModesToABandWithoutCalibration() throws Exception {
		Band band = AppState.linkBand("Cracker");
		band.version = 40;
		// The SMS mode is set in the session before syncing, and the band stores modes at the
		// index of each alert type's ordinal.
		session.notificationInfo.parseWithType(NotificationType.SMS, NotificationMode.VIBRATION_ONLY);
		syncOnHome();
		assertEquals(NotificationMode.VIBRATION_ONLY.ordinal(), band.alertModes[NotificationType.SMS.ordinal()]);
		// The battery level the band reports is stored on the user's device record.
		assertEquals(band.battery, DeviceInfoManager.getInstance().getDeviceInfoByUser(user).batteryLevel);
	}

	@Test
	public void homeSyncForAnotherUserDropsTheConnectedBandAndLooksAgain() throws Exception {
		AppState.linkBand("Smart Gear");
		syncOnHome();
		// Adding a second user and pressing sync again brings up the search dialog. No idle runs,
		// so the dialog is still showing.
		AppState.addUser("Bob");
		click(content().getView(), R.id.syncButton);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Looking for your band...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void aboutShowsTheLinkedBand() throws Exception {
		Band band = AppState.linkBand("Smart Gear");
		View about = open(4);
		assertTrue(text(about, R.id.infoTextView).contains("Model:" + band.model));
		assertEquals("Serial: " + band.serial, text(about, R.id.serialTextView));
		// No sync has run, so the band shows as disconnected.
		assertEquals("Status: Disconnected", text(about, R.id.statusTextView));
	}

	@Test
	public void resetCalibrationSendsTheStridesOfTheUsersHeight() throws Exception {
		Band band = AppState.linkBand("Smart Gear");
		View calibrate = open(3);
		click(calibrate, R.id.resetCalibrationButton);
		idle(3);
		// Both strides sent to the band match AndUtils' stride formulas for the stored height, and
		// the walk stride is also kept in the session's calibration.
		assertEquals(AndUtils.calculateWalkStride(user.height), band.walkStride);
		assertEquals(AndUtils.calculateRunStride(user.height), band.runStride);
		assertEquals(band.walkStride, session.calibration.walkStride);
	}

	@Test
	public void aPickedRunGivesAStrideThatSyncs() throws Exception {
		Band band = AppState.linkBand("Smart Gear");
		// Starting strides of 60 and 90 are saved and then reloaded, so the session holds them
		// before calibration.
		SettingsManager.getInstance().save(new Calibration(60, 90), user);
		session.loadUser();
		// The run is an hour into today: 1000 steps and ten minutes at 80 m each, 800 m in all.
		RunManager.getInstance().saveRun(AndUtils.getDateOffsetMinute(today, 60, AppState.TIME_ZONE), 1000, 40,
				Arrays.asList(80, 80, 80, 80, 80, 80, 80, 80, 80, 80));
		click(open(3), R.id.startCalibrationButton);
		ListView runs = (ListView) content().getView().findViewById(R.id.runListView);
		shadowOf(runs).populateItems();
		assertEquals("1000 steps", text(runs.getChildAt(0), R.id.stepsTextView));
		shadowOf(runs).performItemClick(0);
		((EditText) shadowOf(dialog()).getView()).setText("800");
		answer(DialogInterface.BUTTON_POSITIVE);

		View result = content().getView();
		assertEquals("80cm", text(result, R.id.strideTextView));
		// Syncing sends the new walk stride and leaves the run stride at 90.
		click(result, R.id.syncButton);
		idle(3);
		assertEquals(80, band.walkStride);
		assertEquals(90, band.runStride);
	}

	@Test
	public void recordClearsTheUsersData() throws Exception {
		ActivityManager.getInstance().saveDailyActivity(today, 5000, 4000, 300, 30);
		// Clearing asks first; the positive answer wipes today's activity, so a fresh read returns
		// zero steps.
		click(open(5), R.id.clearAllMyDataDatautton);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ActivityManager.getInstance().getDailyActivityInfo(today, 1).steps);
	}

	@Test
	public void heartRateShowsTheBandsReadingsAndAlertsOnItsContext() throws Exception {
		Band band = AppState.linkBand("Smart Gear");
		syncOnHome();
		View heartRate = open(7);
		// A reading pushed by the band shows on screen once the main thread idles.
		band.sendHeartRate(168);
		idle(1);
		assertEquals("168", text(heartRate, R.id.heartRateTextView));

		// Dropping the link while this screen is shown raises a disconnect alert.
		band.drop();
		idle(1);
		assertEquals("The band was disconnected.", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void aReminderAddedAfterHomesSyncReachesTheBandAndTheDialogEnds() throws Exception {
		Band band = AppState.linkBand("Smart Gear");
		syncOnHome();
		// Home's sync has already sent settings, so the reminder sync follows a completed
		// connection.
		assertTrue(band.settings[0] != null);
		View reminders = open(8);
		// Add creates the list's first row, and tapping its name opens a text dialog.
		click(reminders, R.id.addButton);
		ListView list = (ListView) reminders.findViewById(R.id.reminderListView);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		click(row, R.id.eventNameTextView);
		((EditText) shadowOf(dialog()).getView()).setText("Pills");
		answer(DialogInterface.BUTTON_POSITIVE);
		shadowOf(list).populateItems();
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox2)).setChecked(true);
		click(reminders, R.id.syncButton);
		idle(2);

		// The band gets the name and, in entry 11 of the first reminder's times, bit 2 for the
		// checked day. Afterwards the band is unlinked and the progress dialog is closed.
		assertEquals(Arrays.asList("Pills"), band.reminderNames);
		assertEquals(1 << 2, band.reminderTimes.get(0)[11]);
		assertFalse(band.linked);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ReminderManager.getInstance().load(user);
		assertTrue(ReminderManager.getInstance().reminders.get(0).days[2]);
	}

	@Test
	public void aReminderSyncWithNoBandOfTheUsersInRangeEndsItsDialog() throws Exception {
		// The user's device record names BAND_ADDRESS, but the only band in range answers at
		// another address, so the search never matches it.
		Band other = Band.appear("Smart Gear", "AA:BB:CC:99:99:99");
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(AppState.BAND_ADDRESS, other.name, other.model, other.version, today, other.serial), user);
		session.loadUser();
		View reminders = open(8);
		click(reminders, R.id.addButton);
		click(reminders, R.id.syncButton);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// After ten idle steps, the search has given up and closed its dialog without sending
		// anything.
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(other.reminderNames.isEmpty());
	}

	@Test
	public void settingsShowAndSaveAPickedLocationAndWeight() throws Exception {
		AppState.linkBand("Smart Gear");
		View settings = open(2);
		click(settings, R.id.locationTextView);
		// Item 1 of the location list is the right hand, and the row shows it at once.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Right hand", text(settings, R.id.locationTextView));

		click(settings, R.id.weightTextView);
		NumberPicker kg = (NumberPicker) shadowOf(dialog()).getView().findViewById(R.id.kgNumberPicker);
		EditText kgInput = null;
		// The NumberPicker keeps its text field as a child. The value is entered by typing into
		// that field, focused first as a tap would.
		for (int i = 0; i < kg.getChildCount(); i++) {
			if (kg.getChildAt(i) instanceof EditText) {
				kgInput = (EditText) kg.getChildAt(i);
			}
		}
		kgInput.requestFocus();
		kgInput.setText("72");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("72 kg", text(settings, R.id.weightTextView));

		// Leaving for Home saves the settings. 72 kg is stored along with its pound value: 72
		// times about 2.2046 is 158.7, cut to 158.
		open(0);
		assertEquals(72, UserManager.getInstance().getUser(user.userID).weight);
		assertEquals(158, UserManager.getInstance().getUser(user.userID).weightLB);
		assertEquals(Settings.Location.RIGHT_HAND, SettingsManager.getInstance().getSettings(user).location);
	}

	@Test
	public void aTwoColumnPickerKeepsItsRangesAndValuesWhenRecreated() throws Exception {
		AppState.linkBand("Smart Gear");
		// An idle time of 1 h 30 min, which the picker must split into hours and minutes.
		session.settings.idleTime = AndUtils.intervalFromTimes(1, 30);
		ActivityController<TabActivity> controller = AppState.startTabsController();
		tabs = controller.get();
		click(open(2), R.id.timeTextView);
		// Recreating the activity while the dialog is open checks that the dialog is rebuilt with
		// the same ranges, values and unit label.
		controller.recreate();
		idle(1);
		View pickers = shadowOf(dialog()).getView();
		NumberPicker hours = (NumberPicker) pickers.findViewById(R.id.lbNumberPicker);
		NumberPicker minutes = (NumberPicker) pickers.findViewById(R.id.kgNumberPicker);
		assertEquals(SettingsFragment.MAX_MOVE_TIME_HOURS.intValue(), hours.getMaxValue());
		assertEquals(1, hours.getValue());
		assertEquals(59, minutes.getMaxValue());
		assertEquals(30, minutes.getValue());
		assertEquals("hr", text(pickers, R.id.leftTextView));
	}

	@Test
	public void crackerSettingsHideTheVibrationAlertAndSyncToTheBand() throws Exception {
		Band band = AppState.linkBand("Cracker");
		View settings = open(2);
		assertTrue(content() instanceof SettingsCrackerFragment);
		// The vibration row is the third parent of its label, and it is hidden for this band.
		assertEquals(View.GONE, ((View) settings.findViewById(R.id.vibrationTextView).getParent().getParent().getParent()).getVisibility());
		click(settings, R.id.syncButton);
		idle(3);
		assertEquals(3, band.settings[2][1]);
	}

	@Test
	public void pickingAUserMakesItCurrent() throws Exception {
		// A second user is added, so the list has two rows and row 0 is the first user added.
		AppState.addUser("Bob");
		View users = open(1);
		ListView list = (ListView) users.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		assertEquals("Ann Lee", text(list.getChildAt(0), R.id.userName));
		shadowOf(list).performItemClick(0);
		assertEquals("Ann", session.user.firstName);
		assertEquals("Ann Lee", text(users, R.id.userNameTextView));
	}
}
