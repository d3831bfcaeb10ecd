package com.cynerix.goup.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.util.AndUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the Activity, Sleep and Exercise tabs: a bar chart of seven days, weeks or months, and
 * the pop-up chart of one day. The period buttons pick the state, the date buttons or a touch on a
 * bar pick the period shown below the chart, the arrows move the chart by seven periods (or the
 * day by one), and a touch on a day's bar opens that day's pop-up chart.
 */
public abstract class GraphFragment extends BaseFragment {

	public enum State {
		DAILY, WEEKLY, MONTHLY, CURRENT_DAY
	}

	/**
	 * Matched to State by position: the i-th button's tag is State.values()[i].
	 */
	private static final int[] STATE_BUTTONS = { R.id.groupButton0, R.id.groupButton1, R.id.groupButton2, R.id.groupButton3 };
	private static final int[] DATE_BUTTONS = { R.id.dateButton0, R.id.dateButton1, R.id.dateButton2, R.id.dateButton3, R.id.dateButton4,
			R.id.dateButton5, R.id.dateButton6 };
	/**
	 * One period per date button; DATE_BUTTONS must have this many entries.
	 */
	private static final int PERIODS = 7;

	protected XYMultipleSeriesRenderer renderer;
	protected XYMultipleSeriesDataset dataset;
	protected XYMultipleSeriesRenderer popUpRenderer;
	protected XYMultipleSeriesDataset popUpDataset;
	protected GraphicalView graphView;
	protected GraphicalView popUpGraphView;
	protected CustomBarChart customBarChart;
	protected CustomBarChart customPopUpBarChart;

	protected List<Float> values;
	protected State state = State.DAILY;
	/** The period picked among the seven charted. */
	protected int dateIndex;
	/** The day's record shown in CURRENT_DAY; the last of several is the whole day. */
	protected int currentDayIndex;
	protected int noOfCurrentDayRecords;
	/** The start of the first charted period, or the day shown in CURRENT_DAY. */
	protected Date beginSelectedDate;
	/** The day of the pop-up chart. */
	protected Date oneDayDate;
	protected Boolean isCracker = false;

	protected View graphLayout;
	protected View popUpGraphLayout;
	protected TextView graphRightTextView;
	protected View popUpGraphLeftButton;
	protected View popUpGraphRightButton;
	private TextView graphLeftTextView;

	private Date today;
	/** How many times seven periods back the chart is. */
	private int page;

	// hooks
	protected abstract void setUpDate();

	protected abstract void setUpRenderer();

	protected abstract void setUpDataset();

	protected abstract void setUpPopUpRenderer();

	protected abstract void setUpPopUpDataset();

	protected abstract void setUpTextViews();

	protected abstract void setUpCrackerElements();

	protected abstract void updateTextViews();

	protected abstract void updateDataset();

	protected abstract void updateRenderer();

	protected abstract void updateGraphView();

	protected abstract void updatePopUpDataset();

	protected abstract void updatePopUpRenderer();

	protected abstract void updatePopUpGraphView();

	protected abstract void setLastDateToOneDayDate();

	protected abstract void showCrackerElements(Boolean show);

	protected void updateCrackerElements() {
	}

	protected void updateCrackerElements(Date date) {
	}

	protected void setUpForMile() {
	}

	protected void setupRadioButton() {
	}

	/**
	 * Opens the pop-up chart of a day at one of its records.
	 */
	protected void popUpGraphOnDaily(Date date, int index) {
		// Switches the whole fragment to CURRENT_DAY, not just the pop-up.
		state = State.CURRENT_DAY;
		oneDayDate = date;
		currentDayIndex = index;
		update();
	}

	protected void setUpGraphView() {
		graphLayout = findViewById(R.id.graphLayout);
		graphLeftTextView = (TextView) findViewById(R.id.graphLeftTextView);
		graphRightTextView = (TextView) findViewById(R.id.graphRightTextView);
	}

	protected void setUpPopUpGraphView() {
		popUpGraphLayout = findViewById(R.id.popUpGraphLayout);
		popUpGraphLeftButton = findViewById(R.id.popUpGraphLeftButton);
		popUpGraphRightButton = findViewById(R.id.popUpGraphRightButton);
	}

	/**
	 * Shows the arrows that lead to the day's other records.
	 */
	protected void updatePopUpGraphButtons() {
		if (popUpGraphLeftButton != null && popUpGraphRightButton != null) {
			// Left appears only after the first record and right only before the last.
			popUpGraphLeftButton.setVisibility(currentDayIndex > 0 ? View.VISIBLE : View.INVISIBLE);
			popUpGraphRightButton.setVisibility(currentDayIndex < noOfCurrentDayRecords - 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Starts on the day given, charting the seven days up to it.
	 */
	protected void setUpDate(Date date) {
		today = date;
		oneDayDate = date;
		state = State.DAILY;
		page = 0;
		// The last period, which holds the given day, is picked.
		dateIndex = PERIODS - 1;
	}

	protected void setUp() {
		context = getActivity();
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// No band in the session counts as not a CRACKER.
		isCracker = deviceInfo != null && deviceInfo.getDeviceType() == DeviceInfo.DeviceType.CRACKER;

		// The hooks run in order and fill the fields used below. graphView must be set by one of
		// them before the touch listener is added.
		setUpDate();
		setUpRenderer();
		setUpDataset();
		setUpGraphView();
		setUpPopUpRenderer();
		setUpPopUpDataset();
		setUpPopUpGraphView();
		setUpTextViews();
		setUpCrackerElements();
		setupRadioButton();
		setUpForMile();

		graphView.setOnTouchListener(graphTouchListener);
		for (int i = 0; i < STATE_BUTTONS.length; i++) {
			findViewById(STATE_BUTTONS[i]).setTag(State.values()[i]);
			findViewById(STATE_BUTTONS[i]).setOnClickListener(stateButtonClickListener);
		}
		for (int i = 0; i < DATE_BUTTONS.length; i++) {
			findViewById(DATE_BUTTONS[i]).setTag(i);
			findViewById(DATE_BUTTONS[i]).setOnClickListener(dateButtonClickListener);
		}
		findViewById(R.id.graphLeftButton).setOnClickListener(moveClickListener);
		findViewById(R.id.graphRightButton).setOnClickListener(moveClickListener);
		popUpGraphLeftButton.setOnClickListener(recordClickListener);
		popUpGraphRightButton.setOnClickListener(recordClickListener);
	}

	protected void update() {
		// The dates come first because the dataset and labels read beginSelectedDate.
		updateDate();
		updateDataset();
		updateRenderer();
		updateGraphView();
		updateTextViews();
		updateGraphTextViews();
		updatePopUpDataset();
		updatePopUpRenderer();
		updatePopUpGraphView();
		updatePopUpGraphButtons();
	}

	/**
	 * The start of the k-th charted period.
	 */
	private Date getPeriodStart(int k) {
		// k may be 7, one past the chart, to find where the last period ends.
		switch (state) {
		case WEEKLY:
			return AndUtils.getDateOffsetDay(beginSelectedDate, 7 * k, timeZone);
		case MONTHLY:
			return AndUtils.getDateOffsetMonth(beginSelectedDate, k, timeZone);
		default:
			return AndUtils.getDateOffsetDay(beginSelectedDate, k, timeZone);
		}
	}

	private String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	/**
	 * Sets the first charted period for the state, and the date buttons' labels.
	 */
	protected void updateDate() {
		switch (state) {
		case DAILY:
			// Page 0 starts 6 days before today, so the seven days end on today. Page 1 starts 13
			// days back.
			beginSelectedDate = AndUtils.getDateOffsetDay(today, -(PERIODS - 1) - PERIODS * page, timeZone);
			break;
		case WEEKLY:
			// Page 0 starts 48 days back, so seven weeks end on today. Each page moves 49 days.
			beginSelectedDate = AndUtils.getDateOffsetDay(today, -(7 * PERIODS - 1) - 7 * PERIODS * page, timeZone);
			break;
		case MONTHLY:
			// Counted seven months back from tomorrow, so the last month ends on today. With today
			// on March 10, page 0 starts August 11 and its last period runs February 11 to March
			// 10.
			beginSelectedDate = AndUtils.getDateOffsetMonth(AndUtils.getDateOffsetDay(today, 1, timeZone), -PERIODS * (page + 1), timeZone);
			break;
		case CURRENT_DAY:
			beginSelectedDate = oneDayDate;
			// CURRENT_DAY has no date-button labels to set.
			return;
		}
		for (int k = 0; k < DATE_BUTTONS.length; k++) {
			((Button) findViewById(DATE_BUTTONS[k])).setText(format(state == State.MONTHLY ? "MMM" : "M/d", getPeriodStart(k)));
		}
	}

	/**
	 * Names the period or day shown; the tabs put their average on the right.
	 */
	protected void updateGraphTextViews() {
		String text;
		if (state == State.CURRENT_DAY || state == State.DAILY) {
			text = format("yyyy-MM-dd", state == State.CURRENT_DAY ? oneDayDate : getPeriodStart(dateIndex));
		} else {
			// A period ends the day before the next one starts. For dateIndex 6 that is the period
			// one past the chart.
			Date last = AndUtils.getDateOffsetDay(getPeriodStart(dateIndex + 1), -1, timeZone);
			text = format("M/d", getPeriodStart(dateIndex)) + " - " + format("M/d", last);
		}
		graphLeftTextView.setText(text);
		graphRightTextView.setText("");
	}

	/**
	 * Shows the view and lets its bars grow from the bottom.
	 */
	protected void graphStartAnimation(GraphicalView view) {
		// Y scales from 0 to 1 about the bottom edge, so the bars rise over 1000 ms.
		ScaleAnimation grow = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
		grow.setDuration(1000);
		view.setAnimation(grow);
		view.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener stateButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			state = (State) v.getTag();
			// Any period button returns to the latest seven periods with the last one picked.
			page = 0;
			dateIndex = PERIODS - 1;
			if (state == State.CURRENT_DAY) {
				// CURRENT_DAY opens at the first record of the day that the hook sets.
				setLastDateToOneDayDate();
				currentDayIndex = 0;
			}
			update();
		}
	};

	private View.OnClickListener dateButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateIndex = (Integer) v.getTag();
			update();
		}
	};

	private View.OnClickListener moveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Left goes back in time.
			int step = v.getId() == R.id.graphLeftButton ? -1 : 1;
			if (state == State.CURRENT_DAY) {
				oneDayDate = AndUtils.getDateOffsetDay(oneDayDate, step, timeZone);
				// A new day starts at its first record.
				currentDayIndex = 0;
			} else {
				// page never drops below 0, so the chart cannot move past the latest periods. Left
				// raises page.
				page = Math.max(0, page - step);
			}
			update();
		}
	};

	private View.OnClickListener recordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int step = v == popUpGraphLeftButton ? -1 : 1;
			// Kept within 0 to records - 1. With no records, max makes it 0.
			currentDayIndex = Math.max(0, Math.min(noOfCurrentDayRecords - 1, currentDayIndex + step));
			update();
		}
	};

	/**
	 * A touch on a bar picks its period; on a day's bar it opens that day's pop-up chart.
	 */
	private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only when the finger lifts. Returning true below consumes every touch on the
			// chart.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				SeriesSelection selection = graphView.getCurrentSeriesAndPoint(new Point(event.getX(), event.getY()));
				if (selection != null) {
					dateIndex = selection.getPointIndex();
					// The picked period is redrawn first. popUpGraphOnDaily then switches to
					// CURRENT_DAY and updates again.
					update();
					if (state == State.DAILY) {
						popUpGraphLayout.setVisibility(View.VISIBLE);
						popUpGraphOnDaily(getPeriodStart(dateIndex), 0);
					}
				}
			}
			return true;
		}
	};
}
