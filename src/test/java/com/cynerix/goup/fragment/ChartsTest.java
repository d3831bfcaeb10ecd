/*
 * Checks the three graph tabs over saved records: the totals shown, the bar heights by day, week
 * and month, and the one-day popup that a bar tap opens. Bars run from oldest to newest, with
 * index 6 the latest, so bar 5 is the day or week before it. Each test opens its tab through the
 * activity's own button, then reads the fragment's dataset and renderer fields directly.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.AppState.click;
import static com.cynerix.goup.AppState.idle;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.AppState;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.util.AndUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;

/**
 * The tabs over fourteen days of records, today's day 0 and yesterday's day 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Each test starts with one user and the tab screen showing Home.
		AppState.reset();
		AppState.addUser("Ann");
		tabs = AppState.startTabs();
	}

	/**
	 * Counts back from today in the helpers' time zone, so day(1) is yesterday.
	 */
	private Date day(int daysAgo) {
		return AndUtils.getDateOffsetDay(AppState.today(), -daysAgo, AppState.TIME_ZONE);
	}

	/**
	 * Minutes run from that day's midnight, so a negative count lands on the evening before.
	 */
	private Date at(int daysAgo, int minutes) {
		return AndUtils.getDateOffsetMinute(day(daysAgo), minutes, AppState.TIME_ZONE);
	}

	private GraphFragment openTab(int button) {
		// The tab buttons sit in the activity's layout, not the fragment's, so the click searches
		// the decor view.
		click(tabs.getWindow().getDecorView(), button);
		return (GraphFragment) tabs.getFragmentManager().findFragmentByTag("TAG");
	}

	private String text(GraphFragment tab, int id) {
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	private double y(XYMultipleSeriesDataset dataset, int index) {
		return dataset.getSeriesAt(0).getY(index);
	}

	/** Touches the middle of a bar's foot, as a finger does. */
	private void touchBar(GraphFragment tab, int index) {
		// Renderer margins are top, left, bottom, right. The x position is the centre of slot
		// index among seven slots across the plot, so index 5 falls 5.5/7, about 79%, of the way
		// across.
		View view = tab.graphView;
		int[] margins = tab.renderer.getMargins();
		float x = margins[1] + (index + 0.5f) / 7 * (view.getWidth() - margins[1] - margins[3]);
		// Two pixels above the bottom margin is just inside the plot, at the foot of any nonzero
		// bar.
		float y = view.getHeight() - margins[2] - 2;
		long now = SystemClock.uptimeMillis();
		// A down followed by an up 50 ms later reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1);
	}

	@Test
	public void activityTabChartsStepsByDayWeekAndMonthAndOpensADaysHours() {
		// The day d days ago gets 1000(d+1) steps and 700(d+1) distance. Today therefore has 1000
		// steps, and six days ago, the first bar, has 7000.
		for (int d = 0; d < 14; d++) {
			ActivityManager.getInstance().saveDailyActivity(day(d), 1000 * (d + 1), 700 * (d + 1), 100, 1800);
		}
		ActivityManager.getInstance().saveHourlySteps(at(1, 9 * 60), 700);
		GraphFragment tab = openTab(R.id.tabButton1);

		assertEquals("1,000", text(tab, R.id.stepsTextView));
		assertEquals(7000, y(tab.dataset, 0), 0);
		assertEquals("Avg:1,000 steps", text(tab, R.id.graphRightTextView));
		// Date button 5 picks yesterday: 2000 steps and 1400 distance, shown as 1.40.
		click(tab.getView(), R.id.dateButton5);
		assertEquals("2,000", text(tab, R.id.stepsTextView));
		assertEquals("1.40", text(tab, R.id.distanceTextView));

		click(tab.getView(), R.id.groupButton1);
		// The week totals today and the six days before it, 1000 times 1 to 7, which is 28000. Bar
		// 5 is the week before, whose days hold 8000 to 14000 and average 11000.
		assertEquals("28,000", text(tab, R.id.stepsTextView));
		assertEquals(11000, y(tab.dataset, 5), 0);
		click(tab.getView(), R.id.groupButton2);
		// The month view includes all fourteen days: 1000 times 1 to 14 is 105000.
		assertEquals("105,000", text(tab, R.id.stepsTextView));

		click(tab.getView(), R.id.groupButton0);
		// Tapping yesterday's bar opens its 24 hourly bars, with the 700 saved at 9:00 in slot 9,
		// and leaves the day total unchanged.
		touchBar(tab, 5);
		assertEquals(GraphFragment.State.CURRENT_DAY, tab.state);
		assertEquals(View.VISIBLE, tab.popUpGraphLayout.getVisibility());
		assertEquals(24, tab.popUpDataset.getSeriesAt(0).getItemCount());
		assertEquals(700, y(tab.popUpDataset, 9), 0);
		assertEquals("2,000", text(tab, R.id.stepsTextView));
	}

	@Test
	public void sleepTabChartsHoursByDayWeekAndMonthAndOpensANight() {
		for (int d = 0; d < 14; d++) {
			// Each night starts an hour before its day's midnight and counts for that day. Each
			// lasts 360 minutes, except yesterday's, which lasts 480.
			List<Integer> night = new ArrayList<Integer>(Collections.nCopies(d == 1 ? 480 : 360, 1));
			SleepManager.getInstance().saveSleep(at(d, -60), night);
		}
		GraphFragment tab = openTab(R.id.tabButton2);

		assertEquals("06:00", text(tab, R.id.sleepTimeTextView));
		assertEquals(8, y(tab.dataset, 5), 1e-4);
		click(tab.getView(), R.id.dateButton5);
		assertEquals("08:00", text(tab, R.id.sleepTimeTextView));
		click(tab.getView(), R.id.groupButton1);
		// The week is six 6-hour nights plus one 8-hour night, 44 hours, and the week bar shows
		// the average per night, 44/7. The month is thirteen 6-hour nights plus 8 hours, 86 hours.
		assertEquals("44:00", text(tab, R.id.sleepTimeTextView));
		assertEquals(44 / 7.0, y(tab.dataset, 6), 1e-4);
		click(tab.getView(), R.id.groupButton2);
		assertEquals("86:00", text(tab, R.id.sleepTimeTextView));

		click(tab.getView(), R.id.groupButton0);
		touchBar(tab, 5);
		assertEquals(View.VISIBLE, tab.popUpGraphView.getVisibility());
		// The night popup has one point per minute, 480 points for yesterday.
		assertEquals(480, tab.popUpDataset.getSeriesAt(0).getItemCount());
	}

	@Test
	public void exerciseTabChartsPaceOrSpeedByDayWeekAndMonthAndOpensARun() {
		for (int d = 0; d < 14; d++) {
			// Each run is ten per-minute values of 200 m, or 250 m yesterday. 2000 m in 10 minutes
			// is a 05:00 pace, and yesterday's 2500 m gives a bar of 4.
			RunManager.getInstance().saveRun(at(d, 18 * 60), 1500, 90, Collections.nCopies(10, d == 1 ? 250 : 200));
		}
		GraphFragment tab = openTab(R.id.tabButton3);

		assertEquals("05:00", text(tab, R.id.averagePaceTextView));
		assertEquals(4, y(tab.dataset, 5), 1e-4);
		click(tab.getView(), R.id.groupButton1);
		// The week is 14500 m in 70 minutes, 4.83 min/km, shown with seconds cut to 04:49. The
		// month is 28500 m in 140 minutes, which gives 04:54.
		assertEquals("04:49", text(tab, R.id.averagePaceTextView));
		click(tab.getView(), R.id.groupButton2);
		assertEquals("04:54", text(tab, R.id.averagePaceTextView));

		click(tab.getView(), R.id.groupButton0);
		// In speed mode, 200 m a minute reads as 12 km/h, and 250 m makes the popup's first point
		// for yesterday 15.
		click(tab.getView(), R.id.speed);
		assertEquals(12, y(tab.dataset, 6), 1e-4);
		assertEquals("12.00", text(tab, R.id.speedTextView));

		touchBar(tab, 5);
		assertEquals(GraphFragment.State.CURRENT_DAY, tab.state);
		assertEquals(10, tab.popUpDataset.getSeriesAt(0).getItemCount());
		assertEquals(15, y(tab.popUpDataset, 0), 1e-4);
	}
}
