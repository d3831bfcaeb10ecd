/*
 * Shows sleep statistics for a selected period. For daily, weekly or monthly views it draws a
 * seven-bar chart of sleep values; for the current-day view it draws a per-minute chart of one
 * sleep record, with bars colored by sleep state. It fills in the setUp and update hooks it
 * overrides from GraphFragment and shares state with that base class, such as state, dateIndex,
 * currentDayIndex, noOfCurrentDayRecords, values and beginSelectedDate. Text fields come from a
 * SleepInfo fetched from SleepManager, and when isCracker is set a goal percentage drives a circle
 * image. Touching the per-minute chart moves an indicator showing the clock time of the touched
 * minute, counted from the record's start.
 */
package com.cynerix.goup.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepFragment extends GraphFragment {

	public final static String TAG = "SleepFragment";
	/**
	 * Number of bar series in both charts; each dataset builder loops this many times, and each
	 * renderer adds one series renderer to match.
	 */
	private static final int SERIES_NR = 1;

	private TextView yLabelTextView;
	private TextView popUpYLabelView;

	private TextView sleepTimeTextView;
	private TextView deepSleepTextView;
	private TextView lightSleepTextView;
	private TextView wakeUpTextView;
	private TextView toBedTextView;
	private TextView wakeUpSecondTextView;
	private TextView textView_sleep_values;
	private TextView textView_ddeepsleep_values;
	private TextView textView_lightsleep_values;
	private TextView textView_wakwup_values;
	private TextView textView_tobed_values;
	private TextView textView_wakeupsecond_values;
	private TextView grid_titile_text;
	private TextView textView_sleeptime;
	private TextView textView_waketime;
	private TextView indicatorTextView;

	/**
	 * Record behind the per-minute chart; set by updatePopUpDataset and popUpGraphOnDaily, and
	 * read by the popup renderer and the touch listener to anchor times at its startTime.
	 */
	protected SleepRecord sleepRecord;
	/**
	 * One entry per minute of sleepRecord, each an ordinal of SleepRecord.State; it starts empty,
	 * so updatePopUpRenderer does nothing before a record is loaded.
	 */
	protected List<Integer> popUpValues = new ArrayList<Integer>();

	private RelativeLayout popUpGraphContentLayout;
	private View indicator;
	/**
	 * Fallback start time for touch labels when no sleepRecord is loaded; refreshed from each
	 * SleepInfo found in updateTextViews.
	 */
	private Date startTimeForIndicator;
	private ImageView sleep_iv;
	private TextView sleepValue;
	private TextView sleepTitle;
	

	@Override
	protected void setUpDate() {

		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		Date date = AndUtils.getNormalizedDate(today, timeZone);
		setUpDate(date);
	}

	@Override
	protected void setUpRenderer() {

		renderer = new XYMultipleSeriesRenderer();

		// Margins are converted from dp to pixels so the left gutter holding the right-aligned y
		// labels keeps one physical size across screen densities; the right margin is zero.
		float left = AndUtils.convertDpToPixels(60.75f, context);
		float right = 0;
		float top = AndUtils.convertDpToPixels(15f, context);
		float bottom = AndUtils.convertDpToPixels(24f, context);
		DLog.e("", "x:"+left +" bottom:"+bottom);
		// achartengine takes margins in the order top, left, bottom, right.
		renderer.setMargins(new int[] { (int) top, (int) left, (int) bottom, (int) right });

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.GREEN);
		renderer.addSeriesRenderer(r);

		// set some properties on the main renderer
		renderer.setChartTitle("");
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Only text labels mark the x axis, since setXLabels(0) below turns off the numeric ones;
		// this one puts "00:00" at x = 0.
		renderer.addXTextLabel(0, "00:00");

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 14sp is converted to pixels so label text follows the user's font scale.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics);
		renderer.setLabelsTextSize(px);

		// set the bar spacing
		renderer.setBarSpacing(.2d);

		renderer.setXTitle("");
		renderer.setYTitle("");

		renderer.setShowGrid(true); // we show the grid

		renderer.addYTextLabel(0, "");

		renderer.setGridColor(Color.GRAY);

		renderer.setXLabels(0);
		// Placeholder range; once values exist, updateRenderer replaces it with 0.5–7.5 on x and 0
		// to the largest value plus one on y.
		renderer.setRange(new double[] { 0, 100, 0, 100 });
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setYAxisColor(Color.TRANSPARENT); // disable y axis line
		renderer.setYLabelsColor(0, Color.WHITE);

		float y_label_padding = AndUtils.convertDpToPixels(20f, context);
		renderer.setYLabelsPadding(y_label_padding);

		// Alpha 0 makes the margins fully transparent, so the layout background shows around the
		// plot.
		renderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));

	}

	@Override
	protected void setUpDataset() {

		dataset = new XYMultipleSeriesDataset();

		// Seeds one series holding a single zero, so the chart has data to draw before
		// updateDataset rebuilds it with real values.
		for (int series = 0; series < SERIES_NR; series++) {
			CategorySeries seriesDataset = new CategorySeries("");
			for (int k = 0; k < 1; k++) {
				seriesDataset.add(0);
			}
			dataset.addSeries(seriesDataset.toXYSeries());
		}

	}

	@Override
	protected void setUpGraphView() {

		super.setUpGraphView();

		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.graphContentLayout);

		// The bar chart view is bound to the dataset and renderer fields; later updates change
		// those same objects and call repaint rather than building a new view.
		graphView = ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);

		contentLayout.addView(graphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void setUpPopUpRenderer() {

		XYMultipleSeriesRenderer customRenderer = new XYMultipleSeriesRenderer();

		float left = AndUtils.convertDpToPixels(30f, context);
		float right = AndUtils.convertDpToPixels(30f, context);
		float top = AndUtils.convertDpToPixels(15f, context);
		// The bottom margin goes through AndUtils.dirtyAChartEngineFixBottom before the dp
		// conversion, so its size comes from that helper rather than a fixed 28dp.
		float bottom = AndUtils.convertDpToPixels(AndUtils.dirtyAChartEngineFixBottom(context,28f), context);
		DLog.e("", "left:"+left +" bottom:"+bottom);

		// [top int, left int, bottom int, right int]
		int[] margins = { (int) top, (int) left, (int) bottom, (int) right };
		customRenderer.setMargins(margins);

		XYSeriesRenderer r = new XYSeriesRenderer();
		// Base series color; in the current-day view, per-bar colors from makeColorList are also
		// passed to customPopUpBarChart.
		r.setColor(Color.parseColor("#ffff0000"));
		customRenderer.addSeriesRenderer(r);

		// set some properties on the main renderer
		customRenderer.setChartTitle("");
		customRenderer.setBackgroundColor(Color.TRANSPARENT);
		customRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		// set text size
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics);
		customRenderer.setLabelsTextSize(px);

		customRenderer.setXTitle("");
		customRenderer.setYTitle("");

		customRenderer.setShowGrid(true); // we show the grid

		customRenderer.setGridColor(Color.GRAY);

		customRenderer.setXLabels(0);
		// Both numeric label sets are off; updatePopUpRenderer adds start and end time text labels
		// instead.
		customRenderer.setYLabels(0);
		customRenderer.setYAxisColor(Color.TRANSPARENT); // disable y axis line
		customRenderer.setXAxisColor(Color.TRANSPARENT); // disable x axis line
		customRenderer.setXLabelsColor(Color.GRAY);
		customRenderer.setRange(new double[] { 0, 100, 0, 100 });
		customRenderer.setZoomEnabled(false, false);
		customRenderer.setPanEnabled(false, false);
		customRenderer.setShowLegend(false);

		customRenderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));

		popUpRenderer = customRenderer;

	}

	@Override
	protected void setUpPopUpDataset() {

		XYMultipleSeriesDataset customDataset = new XYMultipleSeriesDataset();

		for (int series = 0; series < SERIES_NR; series++) {
			CategorySeries seriesDataset = new CategorySeries("");
			for (int k = 0; k < 1; k++) {
				seriesDataset.add(0);
			}
			customDataset.addSeries(seriesDataset.toXYSeries());
		}

		popUpDataset = customDataset;

	}

	@Override
	protected void setUpPopUpGraphView() {

		super.setUpPopUpGraphView();

		popUpGraphContentLayout = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);

		popUpGraphView = ChartFactory
				.getBarChartView(context, popUpDataset, popUpRenderer, BarChart.Type.DEFAULT);

		// A GraphicalView wrapping a CustomBarChart over the same popup dataset and renderer is
		// the view that gets added and touched; customPopUpBarChart keeps a handle to it so colors
		// can be set per bar.
		customPopUpBarChart = new CustomBarChart(popUpDataset, popUpRenderer,
				BarChart.Type.DEFAULT);
		popUpGraphView = new GraphicalView(context, customPopUpBarChart);

		// Inflated without a parent; the touch listener adds it to popUpGraphContentLayout on
		// press and removes it on release or cancel.
		indicator = View.inflate(context, R.layout.graph_indicator, null);
		indicatorTextView = (TextView) indicator.findViewById(R.id.indicatorTextView);

		popUpGraphView.setOnTouchListener(graphTouchListener);

		// add the graph content view to the graph layout
		popUpGraphContentLayout.addView(popUpGraphView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		popUpYLabelView = (TextView) findViewById(R.id.popUpYLabelTextView);
		popUpYLabelView.setVisibility(View.VISIBLE);

		yLabelTextView = (TextView) findViewById(R.id.yLabelTextView);

		final Typeface ProximaNova = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/ProximaNova-Light.ttf");

		popUpYLabelView.setTypeface(ProximaNova);
		yLabelTextView.setTypeface(ProximaNova);

		yLabelTextView.setVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DLog.e("", "onCreateView");
		// The layout is inflated and stored in view before setUp() and update() run, and that same
		// view is returned to the framework.
		view = inflater.inflate(R.layout.sc_sleep, container, false);

		setUp();
		update();

		return view;
	}

	@Override
	public void onResume() {

		DLog.e("", "onResume");
		super.onResume();
	}

	@Override
	protected void setUpTextViews() {

		sleepTimeTextView = (TextView) findViewById(R.id.sleepTimeTextView);
		deepSleepTextView = (TextView) findViewById(R.id.deepSleepTextView);
		lightSleepTextView = (TextView) findViewById(R.id.lightSleepTextView);
		wakeUpTextView = (TextView) findViewById(R.id.wakeUpTextView);
		toBedTextView = (TextView) findViewById(R.id.toBedTextView);
		wakeUpSecondTextView = (TextView) findViewById(R.id.wakeUpSecondTextView);
		textView_sleep_values = (TextView) findViewById(R.id.textView_sleep_values);
		textView_ddeepsleep_values = (TextView) findViewById(R.id.textView_ddeepsleep_values);
		textView_lightsleep_values = (TextView) findViewById(R.id.textView_lightsleep_values);
		textView_wakwup_values = (TextView) findViewById(R.id.textView_wakwup_values);
		textView_tobed_values = (TextView) findViewById(R.id.textView_tobed_values);
		textView_wakeupsecond_values = (TextView) findViewById(R.id.textView_wakeupsecond_values);
		grid_titile_text = (TextView) findViewById(R.id.grid_titile_text);
		textView_sleeptime = (TextView) findViewById(R.id.textView_sleeptime);
		textView_waketime = (TextView) findViewById(R.id.textView_waketime);

		// Avenir goes on the value fields and ProximaNova on the labels; each createFromAsset call
		// loads the font file from assets again.
		Typeface Avenir = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir.ttc");// 字體檔路徑

		Typeface ProximaNova = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/ProximaNova-Light.ttf");

		sleepTimeTextView.setTypeface(Avenir);
		deepSleepTextView.setTypeface(Avenir);
		lightSleepTextView.setTypeface(Avenir);
		wakeUpTextView.setTypeface(Avenir);
		toBedTextView.setTypeface(Avenir);
		wakeUpSecondTextView.setTypeface(Avenir);

		textView_sleep_values.setTypeface(Avenir);
		textView_ddeepsleep_values.setTypeface(Avenir);
		textView_lightsleep_values.setTypeface(Avenir);
		textView_wakwup_values.setTypeface(Avenir);
		textView_tobed_values.setTypeface(Avenir);
		textView_wakeupsecond_values.setTypeface(Avenir);
		grid_titile_text.setTypeface(ProximaNova);
		textView_sleeptime.setTypeface(ProximaNova);
		textView_waketime.setTypeface(ProximaNova);

	}

	@Override
	protected void updateTextViews() {

		// Defaults apply when beginSelectedDate is null or no SleepInfo is found: zero durations,
		// and the current time for both clock fields. The N/A text appears only when a found
		// SleepInfo carries a null start or end time.
		long totalSleepTime = 0;
		long deepSleepTime = 0;
		long lightSleepTime = 0;
		long wakeUpTime = 0;
		Date sleepDate = new Date();
		Date wakeUpDate = new Date();

		// 24-hour text is set first and overwritten below when the settings ask for the 12-hour
		// format.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		sdf.setTimeZone(timeZone);

		if (beginSelectedDate != null) {

			SleepInfo sleepInfo = null;

			if (state == State.MONTHLY) {
				// In the monthly view, dateIndex counts months from beginSelectedDate and one
				// month of info is fetched.
				Date monthlySelectedDate = AndUtils.getDateOffsetMonth(beginSelectedDate, dateIndex,
						timeZone);

				sleepInfo = SleepManager.getInstance().getMonthlySleepInfo(monthlySelectedDate, 1);

			} else if (state == State.CURRENT_DAY) {

				// In the current-day view, currentDayIndex picks one of the day's records.
				sleepInfo = SleepManager.getInstance().getDailySleepInfoByIndex(beginSelectedDate,
						currentDayIndex);

				// The extra last index that updateDate adds (only with two or more records)
				// selects the combined info for the whole day; e.g. with 3 records
				// noOfCurrentDayRecords is 4, and index 3 takes this branch.
				if (currentDayIndex == noOfCurrentDayRecords - 1 && noOfCurrentDayRecords > 1) {
					sleepInfo = SleepManager.getInstance().getDailySleepInfo(beginSelectedDate, 1);
				}

				showCrackerElements(isCracker);

			} else if (state == State.DAILY || state == State.WEEKLY) {

				// Daily and weekly views step by dateIndex times the period length; e.g. weekly
				// with dateIndex 2 starts 14 days after beginSelectedDate and asks for 7 days of
				// info.
				int n = 1;
				if (state == State.WEEKLY) {
					n = 7;
				}

				Date resultDate = AndUtils.getDateOffsetDay(beginSelectedDate, dateIndex * n,
						timeZone);
				sleepInfo = SleepManager.getInstance().getDailySleepInfo(resultDate, n);

			}

			if (sleepInfo != null) {

				totalSleepTime = sleepInfo.sleepTime;
				deepSleepTime = sleepInfo.deepSleepTime;
				lightSleepTime = sleepInfo.lightSleepTime;
				wakeUpTime = sleepInfo.wakeUpTime;
				sleepDate = sleepInfo.startTime;
				wakeUpDate = sleepInfo.endTime;
				startTimeForIndicator = sleepInfo.startTime;
			}
		}

		sleepTimeTextView.setText(AndUtils.stringFromTimeInterval(totalSleepTime));
		deepSleepTextView.setText(AndUtils.stringFromTimeInterval(deepSleepTime));
		lightSleepTextView.setText(AndUtils.stringFromTimeInterval(lightSleepTime));
		wakeUpTextView.setText(AndUtils.stringFromTimeInterval(wakeUpTime));

		if (sleepDate != null) {
			toBedTextView.setText(sdf.format(sleepDate));
		} else {
			toBedTextView.setText("" + getResources().getText(R.string.na_in_upper));
		}

		if (wakeUpDate != null) {
			wakeUpSecondTextView.setText(sdf.format(wakeUpDate));
		} else {
			wakeUpSecondTextView.setText("" + getResources().getText(R.string.na_in_upper));
		}

		int sleepPercentage = 0;

		Settings settings = Session.getInstance().settings;

		if (settings != null) {

			if (settings.goalSleep > 0) {
				// The fraction of the goal is truncated to a whole percent; e.g. totalSleepTime
				// 27000 with goalSleep 36000 gives 0.75, so 75. Values above 100 are kept, and a
				// goal of zero or less leaves the percentage at 0.
				float result = (totalSleepTime * 1f) / settings.goalSleep;
				sleepPercentage = (int) (result * 100);
			}

			if (settings.timeFormat == Settings.TimeFormat.FORMAT_12) {

				if (sleepDate != null) {
					toBedTextView.setText(AndUtils.dateStringFromCustomFormat(sleepDate, timeZone));
				} else {
					toBedTextView.setText("" + getResources().getText(R.string.na_in_upper));
				}

				if (wakeUpDate != null) {
					wakeUpSecondTextView.setText(AndUtils.dateStringFromCustomFormat(wakeUpDate,
							timeZone));
				} else {
					wakeUpSecondTextView.setText(""
							+ getResources().getText(R.string.na_in_upper));
				}
			}

		}

		if (isCracker) {
			updateCrackerElements(sleepPercentage);
		}

		updateTitle();
	}
	
	@Override
	protected void updateDataset() {

		// Only the three period views rebuild values, each as 7 entries from beginSelectedDate; in
		// any other state, such as CURRENT_DAY, values keeps its previous contents and the chart
		// is rebuilt from them.
		switch (state) {

		case DAILY:
			values = SleepManager.getInstance().getDailySleepValues(this.beginSelectedDate, 7);
			break;
		case WEEKLY:
			values = SleepManager.getInstance().getWeeklySleepValues(this.beginSelectedDate, 7);
			break;
		case MONTHLY:
			values = SleepManager.getInstance().getMonthlySleepValues(this.beginSelectedDate, 7);
			break;
		default:
			break;

		}

		// The dataset is cleared and refilled rather than replaced, because graphView was created
		// bound to this instance.
		dataset.clear();

		for (int series = 0; series < SERIES_NR; series++) {
			CategorySeries seriesDataset = new CategorySeries("");
			for (int k = 0; k < values.size(); k++) {
				seriesDataset.add(values.get(k));
			}
			dataset.addSeries(seriesDataset.toXYSeries());
		}

		graphStartAnimation(graphView);
	}

	@Override
	protected void updateRenderer() {

		// An x range of 0.5 to 7.5 centres the seven bars at 1 through 7; y runs from 0 to the
		// tallest value plus one, so a maximum of 8.2 gives a top of 9.2. With no values, the
		// previous range stays.
		if (values.size() > 0) {
			// set the ranges
			Float f = Collections.max(values);
			DLog.e("", "f:" + f);
			float floatValue = f + 1;
			renderer.setRange(new double[] { 0.5, 7.5, 0, floatValue });
		}
	}

	
	@Override
	protected void updateGraphView() {

		if (state == State.CURRENT_DAY) {
			// The current-day view hides the period chart; updatePopUpGraphView shows the
			// per-minute chart in its place.
			graphLayout.setVisibility(View.INVISIBLE);
		} else {
			graphView.repaint();
			graphLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void updatePopUpDataset() {

		if (state == State.CURRENT_DAY) {

			popUpDataset.clear();

			DLog.e(TAG, "on updatePopUpDataset, current:" + currentDayIndex + ", total:"
					+ noOfCurrentDayRecords
					+ ", bool is "
					+ (noOfCurrentDayRecords > 1 && currentDayIndex == noOfCurrentDayRecords - 1));

			// Same rule as in updateTextViews: the extra last index loads the whole day's record
			// through the overload without an index, and any other index loads that single record.
			if (noOfCurrentDayRecords > 1 && currentDayIndex == noOfCurrentDayRecords - 1) {
				sleepRecord = SleepManager.getInstance().getCurrentDaySleepRecord(oneDayDate);

			} else {
				sleepRecord = SleepManager.getInstance().getCurrentDaySleepRecord(oneDayDate,
						currentDayIndex);
			}

			// sleepRecord must be non-null here; its values become the bars, one per minute.
			popUpValues = sleepRecord.values;

			CategorySeries seriesDataset = new CategorySeries("");

			for (int k = 0; k < popUpValues.size(); k++) {
				seriesDataset.add(popUpValues.get(k));
			}

			popUpDataset.addSeries(seriesDataset.toXYSeries());
		}

		graphStartAnimation(popUpGraphView);
	}

	@Override
	protected void updatePopUpRenderer() {

		if (popUpValues.size() > 0) {

			if (sleepRecord != null) {

				// There is one point per minute, so the point count is also the record's length in
				// minutes.
				int noOfMinutes = popUpValues.size();
				
				popUpRenderer.clearXTextLabels();

				// The 12-hour pattern is switched to "H:mm" when the settings ask for 24-hour
				// time; both patterns use timeZone so labels match the record's times.
				SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
				sdf.setTimeZone(timeZone);

				if (Session.getInstance().settings != null) {
					if (Session.getInstance().settings.timeFormat == Settings.TimeFormat.FORMAT_24) {
						sdf = new SimpleDateFormat("H:mm", Locale.US);
						sdf.setTimeZone(timeZone);
					}
				}

				// The end label is the start plus one minute per point; e.g. 480 points starting
				// at 23:00 put the end label at 07:00.
				Date endTime = AndUtils.getDateOffsetMinute(sleepRecord.startTime, noOfMinutes,
						timeZone);

				// Labels sit half a unit beyond the edge bars; with 480 points they go at 0.5 and
				// 480.5.
				popUpRenderer.addXTextLabel(0.5, sdf.format(sleepRecord.startTime));
				popUpRenderer.addXTextLabel(popUpValues.size() + 0.5, sdf.format(endTime));

				// Blank labels every 60 points (while i is below noOfMinutes − 1) add hour marks
				// without text; 480 points give marks at 60 through 420.
				for (int i = 60; i < noOfMinutes - 1; i += 60) {
					popUpRenderer.addXTextLabel(i, "");
				}

				int seriesCount = popUpRenderer.getSeriesRendererCount();
				// Applies to every series renderer in the popup; setUpPopUpRenderer adds one.
				for (int i = 0; i < seriesCount; i++) {
					XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) popUpRenderer
							.getSeriesRendererAt(i);
					seriesRenderer.setLineWidth(30);
				}
			}

			// x spans 0 to size + 1 so both edge labels fit; y is fixed at 0 to 3 for the
			// per-minute state values.
			popUpRenderer.setRange(new double[] { 0, popUpValues.size() + 1, 0, 3 });
		}
	}

	/**
	 * Builds one color per popUpValues entry, in the same order, by treating each value as an
	 * ordinal of SleepRecord.State. A value outside that enum's range throws
	 * ArrayIndexOutOfBoundsException, and states other than the three listed get black.
	 */
	private List<Integer> makeColorList() {

		List<Integer> list = new ArrayList<Integer>();

		int i = 0;
		for (Integer value : popUpValues) {

			SleepRecord.State state = SleepRecord.State.values()[value];

			switch (state) {

			case WAKE_UP:
				list.add(Color.parseColor("#f75e08"));
				break;

			case LIGHT_SLEEP:
				list.add(Color.parseColor("#f11414"));
				break;

			case DEEP_SLEEP:
				list.add(Color.parseColor("#7aec21"));
				break;

			default:
				list.add(Color.parseColor("#000000"));
				break;
			}

			i++;
		}

		return list;
	}

	@Override
	protected void updatePopUpGraphView() {

		if (state == State.CURRENT_DAY) {

			// Colors are recomputed on each update so they stay one-to-one with the bars just
			// loaded by updatePopUpDataset.
			customPopUpBarChart.setColors(makeColorList());

			popUpGraphView.repaint();
			popUpGraphLayout.setVisibility(View.VISIBLE);

		} else {
			popUpGraphLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void updateGraphTextViews() {

		super.updateGraphTextViews();

		if (values == null) {
			return;
		}

		// dateIndex must fall within values; otherwise the right text stays as the base class set
		// it.
		if (dateIndex < values.size()) {

			float valueFloat = values.get(dateIndex);
			// Each value is taken as hours; e.g. 7.5 becomes 27000 seconds before formatting.
			long seconds = Math.round(valueFloat * 60 * 60);

			graphRightTextView.setText(getResources().getText(R.string.avg_sleep) + ":"
					+ AndUtils.stringFromTimeInterval(seconds));

		}

	}

	@Override
	protected void updateDate() {

		super.updateDate();

		noOfCurrentDayRecords = SleepManager.getInstance().getNoOfSleepRecords(beginSelectedDate);
		// With two or more records, one extra index is reserved for the whole-day view that
		// updateTextViews and updatePopUpDataset read; with one record or none, no extra slot is
		// added.
		if (noOfCurrentDayRecords > 1) {
			noOfCurrentDayRecords++; // 因為我們會多增加一個profile為nightsleep
		}
	}

	@Override
	protected void popUpGraphOnDaily(Date date, int dateIndex) {

		// Hides graphView and loads the record at dateIndex for date. It then runs the same
		// renderer and color steps as the update path, so labels and colors match the new values
		// before the repaint.
		graphView.setVisibility(View.INVISIBLE);

		popUpDataset.clear();

		sleepRecord = SleepManager.getInstance().getCurrentDaySleepRecord(date, dateIndex);

		popUpValues = sleepRecord.values;

		CategorySeries seriesDataset = new CategorySeries("");

		for (int k = 0; k < popUpValues.size(); k++) {
			seriesDataset.add(popUpValues.get(k));
		}

		popUpDataset.addSeries(seriesDataset.toXYSeries());

		updatePopUpRenderer();

		customPopUpBarChart.setColors(makeColorList());

		popUpGraphView.repaint();

		graphStartAnimation(popUpGraphView);

		popUpGraphView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void setLastDateToOneDayDate() {

		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		// Resets oneDayDate to today; the count stored here is the plain record count, without the
		// extra whole-day slot that updateDate adds.
		oneDayDate = AndUtils.getNormalizedDate(today, timeZone);

		if (oneDayDate != null) {
			noOfCurrentDayRecords = SleepManager.getInstance().getNoOfSleepRecords(oneDayDate);
		}

	}

	
	@Override
	protected void setUpCrackerElements() {
		sleep_iv = (ImageView) findViewById(R.id.sleepImageView);
		sleepValue = (TextView) findViewById(R.id.sleepValue);
		sleepTitle = (TextView) findViewById(R.id.sleepTitle);

		final Typeface boombox2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/boombox2.ttf");

		sleepValue.setTypeface(boombox2);
		sleepValue.setShadowLayer(3, 1, 1, Color.BLACK);
		sleepTitle.setTypeface(boombox2);
		sleepTitle.setShadowLayer(3, 1, 1, Color.BLACK);
		
		// The cracker widgets start hidden; showCrackerElements shows either them or
		// popUpGraphContentLayout, never both.
		sleep_iv.setVisibility(View.INVISIBLE);
		sleepValue.setVisibility(View.INVISIBLE);
		sleepTitle.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void showCrackerElements(Boolean showCracker) {
		
		if (showCracker) {
			sleep_iv.setVisibility(View.VISIBLE);
			sleepValue.setVisibility(View.VISIBLE);
			sleepTitle.setVisibility(View.VISIBLE);

			popUpGraphContentLayout.setVisibility(View.INVISIBLE);

		} else {
			sleep_iv.setVisibility(View.INVISIBLE);
			sleepValue.setVisibility(View.INVISIBLE);
			sleepTitle.setVisibility(View.INVISIBLE);

			popUpGraphContentLayout.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void updateCrackerElements() {
		if (oneDayDate != null)
			updateCrackerElements(oneDayDate);
	}
	
	
	@Override
	protected void updateCrackerElements(Date date) {
		
		// Goal percentage for the single day starting at date, cut to a whole number.
		int sleepPercentage = (int)SleepManager.getInstance().getGoalPercentage(date, 1);
		
		sleepValue.setText(sleepPercentage + "%");

		int sleepPercentage2 = 0;
		
		// two animation frames: the percentage and the one just below it
		if(sleepPercentage >0  && sleepPercentage <= 100){
			// Post-decrement: sleepPercentage2 keeps the value and sleepPercentage drops by one,
			// so the first frame shows one below and the second the value itself; e.g. 80 gives
			// circle_79, then circle_80.
			sleepPercentage2 = sleepPercentage--;
		}
		else if(sleepPercentage > 100){
			sleepPercentage = 100;
			sleepPercentage2 = sleepPercentage;
		} else if(sleepPercentage < 0){
			sleepPercentage = 0;
			sleepPercentage2 = sleepPercentage;
		}
		
		// Drawables are looked up by name, and the names used here span circle_0 to circle_100.
		int sleepPercentage_id1 = context.getResources().getIdentifier("circle_" + sleepPercentage, "drawable", context.getPackageName());
		int sleepPercentage_id2 = context.getResources().getIdentifier("circle_" + sleepPercentage2, "drawable", context.getPackageName());

		Drawable sleepPercentage_drawable = context.getResources().getDrawable(
				sleepPercentage_id1);

		Drawable sleepPercentage_drawable2 = context.getResources().getDrawable(
				sleepPercentage_id2);

		AnimationDrawable sleepPercentage_ad = new AnimationDrawable();
		// Loops forever at 500 ms per frame, flipping between the two images.
		sleepPercentage_ad.setOneShot(false);
		sleepPercentage_ad.addFrame(sleepPercentage_drawable, 500);
		sleepPercentage_ad.addFrame(sleepPercentage_drawable2, 500);

		sleep_iv.setImageDrawable(sleepPercentage_ad);
		
		sleepPercentage_ad.start();
		
	}
	
	protected void updateCrackerElements(int percentage) {

		// The given percentage is shown without clamping; the circle image comes from
		// UIUtils.updateCircle, whose returned view is kept, and the image update is skipped when
		// context is null.
		sleepValue.setText(percentage + "%");

		if (context != null) {
			sleep_iv = UIUtils.updateCircle(context, sleep_iv, percentage);
		}
	}
	
	
	/**
	 * Maps a touch on the per-minute chart to a clock time and moves the indicator with the
	 * finger.
	 */
	private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float indicatorX = event.getX();
			float indicatorY = event.getY();
			Point screenPoint = new Point(indicatorX, indicatorY);

			// The pattern is chosen from the settings, and timeZone is applied to whichever one is
			// used.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

			Settings settings = Session.getInstance().settings;
			if (settings != null) {
				if (settings.timeFormat == Settings.TimeFormat.FORMAT_12) {
					sdf = new SimpleDateFormat("hh:mma", Locale.US);
				}
			}

			sdf.setTimeZone(timeZone);

			// Times count from the start of the record the popup chart shows.
			Date currentDate = sleepRecord != null ? sleepRecord.startTime : startTimeForIndicator;
			Calendar cal = Calendar.getInstance();

			SeriesSelection ss = popUpGraphView.getCurrentSeriesAndPoint(screenPoint);
			if (ss != null) {

				// The last fallback is today's normalized date, used when neither sleepRecord nor
				// startTimeForIndicator gives a start time.
				if (currentDate == null) {
					Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
					currentDate = AndUtils.getNormalizedDate(today, timeZone);
				}

				// e.g. point 90 lands 5,400,000 ms, i.e. one and a half hours, after the start.
				int pointIndex = ss.getPointIndex();

				// each point is one minute after the start time
				long timeMillis = currentDate.getTime() + (pointIndex * 60 * 1000);
				cal.setTimeInMillis(timeMillis);

				currentDate = cal.getTime();

				indicatorTextView.setText(sdf.format(currentDate));
			}

			// The indicator is added on ACTION_DOWN only when a bar is under the finger, centred
			// on the touch x using its own width, moved on ACTION_MOVE, and removed on ACTION_UP
			// or ACTION_CANCEL.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {

				popUpGraphContentLayout.removeView(indicator);

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (ss != null) {
					popUpGraphContentLayout.addView(indicator);

					float offsetX = indicator.getWidth();
					indicator.setX(indicatorX - (offsetX / 2));
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (ss != null) {
					float offsetX = indicator.getWidth();
					indicator.setX(indicatorX - (offsetX / 2));
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				popUpGraphContentLayout.removeView(indicator);

			}

			// Returning true for every event keeps the move and up events of the gesture coming to
			// this listener.
			return true;
		}
	};

}
