/*
 * Drives whole user journeys through real activities under Robolectric, with a band simulated
 * through the Band.Gatt shadow. One test follows a first launch from the start screen, through the
 * band's sync dialogs, sign-up, first-time settings and profile, back to Home, and checks that
 * Home shows the band's recorded day. The other opens every tab and menu screen in turn and then
 * quits. Each test starts from dropped singletons, and the screen being checked is the fragment
 * tagged "TAG".
 */
package com.cynerix.goup.activity;

import static com.cynerix.goup.AppState.click;
import static com.cynerix.goup.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.AppState;
import com.cynerix.goup.fragment.AboutFragment;
import com.cynerix.goup.fragment.ActivityFragment;
import com.cynerix.goup.fragment.CalibrateHomeFragment;
import com.cynerix.goup.fragment.ExerciseFragment;
import com.cynerix.goup.fragment.HeartRateFragment;
import com.cynerix.goup.fragment.HomeFragment;
import com.cynerix.goup.fragment.RecordFragment;
import com.cynerix.goup.fragment.ReminderFragment;
import com.cynerix.goup.fragment.SettingsCrackerFragment;
import com.cynerix.goup.fragment.SettingsFragment;
import com.cynerix.goup.fragment.SleepFragment;
import com.cynerix.goup.fragment.UserFragment;
import com.cynerix.goup.fragment.UserListFragment;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.standin.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = Band.Gatt.class)
public class AppFlowTest {

	/**
	 * Fresh singletons keep one test's users and bands out of the next. The session time zone is
	 * set to AppState.TIME_ZONE, the zone the helpers build dates in, so saved days and shown days
	 * share the same boundaries.
	 */
	@Before
	public void setUp() throws Exception {
		AppState.dropSingletons();
		Session.getInstance().appTimeZone = AppState.TIME_ZONE;
	}

	/**
	 * TabActivity swaps each screen into the fragment tagged "TAG", so this returns whichever
	 * screen is showing, or null if none is.
	 */
	private Fragment content(android.app.Activity activity) {
		return activity.getFragmentManager().findFragmentByTag("TAG");
	}

	/**
	 * Clicks the given button of the most recent alert dialog, then idles one step so the
	 * handler's work lands before the caller asserts.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(1);
	}

	@Test
	public void firstRunSyncsSignsUpAndSetsUpThenHomeShowsTheBandsDay() {
		// The band carries a record for today with 6543 steps, which Home later shows grouped as
		// "6,543".
		Band band = Band.appear("Cracker", AppState.BAND_ADDRESS);
		band.addDay(AppState.today(), 6543, 4800, 1500, 50);

		// StartActivity only hands off: the tab screen is built from the intent it started, and it
		// opens on Home.
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup();
		assertTrue(content(tabs.get()) instanceof HomeFragment);
		// The idle lets the first-run sync raise its dialogs. The positive answer and the first
		// list item are the choices that lead to sign-up, as the next assertion checks.
		idle(5);
		answer(DialogInterface.BUTTON_POSITIVE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(2);

		Intent signUpIntent = shadowOf(tabs.get()).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
		// The tab screen is paused and stopped, as it would be while sign-up covers it.
		tabs.pause().stop();
		ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup();
		((EditText) signUp.get().findViewById(R.id.firstNameEditText)).setText("Ann");
		((EditText) signUp.get().findViewById(R.id.lastNameEditText)).setText("Lee");
		// Next saves the new user and links it to the band's address, which the lookup by device
		// ID confirms.
		signUp.get().findViewById(R.id.nextButton).performClick();
		assertEquals("Ann", DeviceInfoManager.getInstance().getUserByDeviceID(band.address).firstName);

		Intent settingsIntent = shadowOf(signUp.get()).getNextStartedActivity();
		// A default of -1 makes a missing extra fail instead of matching a real ordinal.
		assertEquals(TabActivity.StartFragment.FIRST_TIME_SETTINGS.ordinal(), settingsIntent.getIntExtra("startFragment", -1));
		// The old tab screen is destroyed first, so only one tab screen is live when the
		// first-time flow starts.
		tabs.destroy();
		TabActivity firstTime = Robolectric.buildActivity(TabActivity.class, settingsIntent).setup().get();
		assertTrue(content(firstTime) instanceof SettingsCrackerFragment);
		// The first-time flow steps from settings to profile to Home, each step on its next
		// button.
		click(content(firstTime).getView(), R.id.nextButton);
		assertTrue(content(firstTime) instanceof UserFragment);
		click(content(firstTime).getView(), R.id.nextButton);
		assertTrue(content(firstTime) instanceof HomeFragment);
		// Home needs several idle steps to sync the band before its fields fill.
		idle(5);

		View home = content(firstTime).getView();
		assertEquals("6,543", ((TextView) home.findViewById(R.id.T_step)).getText().toString());
		assertEquals(band.battery + "%", ((TextView) home.findViewById(R.id.batteryValue)).getText().toString());
		assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.userNameTextView)).getText().toString());
	}

	@Test
	public void tabsAndMenuEntriesOpenTheirScreens() throws Exception {
		// One user is linked to a band, so the menu has a current user to show.
		AppState.reset();
		AppState.addUser("Ann");
		AppState.linkBand("Smart Gear");
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup().get();
		assertTrue(content(tabs) instanceof HomeFragment);

		// Tabs are visited 1, 2, 3 and then 0. The last press therefore returns to Home from
		// another tab, instead of pressing the tab that is already shown.
		Class<?>[] tabScreens = { ActivityFragment.class, SleepFragment.class, ExerciseFragment.class, HomeFragment.class };
		int[] tabButtons = { R.id.tabButton1, R.id.tabButton2, R.id.tabButton3, R.id.tabButton0 };
		for (int i = 0; i < tabButtons.length; i++) {
			tabs.findViewById(tabButtons[i]).performClick();
			idle(1);
			assertEquals(tabScreens[i], content(tabs).getClass());
			assertTrue(tabs.findViewById(tabButtons[i]).isSelected());
		}

		// Index i is the screen of onButton i. Entry 6 is null because that button quits; quitting
		// is tested on its own at the end.
		Class<?>[] menuScreens = { HomeFragment.class, UserListFragment.class, SettingsFragment.class, CalibrateHomeFragment.class,
				AboutFragment.class, RecordFragment.class, null, HeartRateFragment.class, ReminderFragment.class };
		for (int i = 0; i < menuScreens.length; i++) {
			if (menuScreens[i] != null) {
				// The handlers are public methods onButton0 to onButton8 that take a View; null is
				// passed as the clicked view, and these handlers accept it.
				TabActivity.class.getMethod("onButton" + i, View.class).invoke(tabs, (View) null);
				idle(1);
				assertEquals(menuScreens[i], content(tabs).getClass());
			}
		}

		// Opening the menu fills in the current user's full name and makes it visible.
		tabs.onShowMenu();
		TextView name = (TextView) tabs.findViewById(R.id.userNameTextView);
		assertEquals("Ann Lee", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());

		// The quit entry asks first, and the activity is finishing only after the positive answer.
		tabs.onButton6(null);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
	}
}
