/*
 * Shows a daily activity screen: totals for steps, distance, active and exercise time and calories
 * over a selected period, a bar chart of seven step values for the daily, weekly or monthly view,
 * and an hourly pop-up bar chart for the current day. The setUp overrides build the renderers,
 * placeholder datasets and chart views. The update overrides read ActivityManager, RunManager and
 * SleepManager data into the shared values and popUpValues lists, then size axes and labels from
 * those lists and repaint. The behaviour of each step depends on state and on whether Session has
 * a signed-in user. A touch listener on the pop-up chart shows an hour indicator. Two looping goal
 * rings for steps and calories can take the pop-up chart's place.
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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ActivityFragment extends GraphFragment{

	/**
	 * Number of series each dataset loop builds; each renderer adds exactly one XYSeriesRenderer,
	 * so the two counts stay matched at one.
	 */
	private static final int SERIES_NR = 1;

	/**
	 * Hourly bar values for the pop-up chart. Only updatePopUpDataset in CURRENT_DAY state refills
	 * it. updatePopUpRenderer and makeColorList read it. It starts empty, so size checks before
	 * the first fill see zero.
	 */
	protected List<Float> popUpValues = new ArrayList<Float>();
	
	// UI Elements
	private TextView stepsTextView;
	private TextView distanceTextView;
	private TextView activeTimeTextView;
	private TextView exerciseTimeTextView;
	private TextView totalBurnTextView;
	private TextView exerciseBurnTextView;
	private TextView stepsGoalTextView;
	private TextView caloriesGoalTextView;
	
	/**
	 * Caption and unit labels for the numeric views above. setUpTextViews gives both groups the
	 * same typeface, and updateTextViews later gives only the numeric group another one.
	 */
	private TextView textView_steps_values;
	private TextView textView_distance_values;
	private TextView textView_activeTime_values;
	private TextView textView_exerciseTim_values;
	private TextView textView_totalBurn_values;
	private TextView textView_exerciseBurn_values;
	private TextView textView_caloriesGoal_values;
	private TextView textView_goal_values;
	private TextView grid_titile_text;
	
	/**
	 * Inflated once in setUpPopUpGraphView and attached to or detached from layoutForPop by
	 * graphTouchListener; indicatorTextView is its hour text.
	 */
	private View indicator;
	private TextView indicatorTextView;
	
	// CRACKER
	private ImageView goalStep_iv;
	private ImageView goalCalories_iv;
	/**
	 * Uses the same layout id as layoutForPop; showCrackerElements hides it while the goal rings
	 * are visible.
	 */
	private RelativeLayout popUpGraphContentLayout;
	private TextView step;
	private TextView stepValue;
	private TextView calories;
	private TextView caloriesValue;
	private TextView popUpYLabelView;
	private TextView yLabelTextView;
	
	/**
	 * layout holds the main chart view and layoutForPop holds the pop-up chart and the touch
	 * indicator.
	 */
	private RelativeLayout layout;
	private RelativeLayout layoutForPop;
	

	// DATA
	protected RunRecord runRecord;

	/**
	 * Takes the current time in the app time zone, normalizes it through AndUtils and hands it to
	 * the inherited setUpDate(Date).
	 */
	@Override
	protected void setUpDate() {
		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		Date date = AndUtils.getNormalizedDate(today, timeZone);
		setUpDate(date);
	}
	
	@Override
	protected void setUpRenderer() {
		
		renderer = new XYMultipleSeriesRenderer();
		
		// Margins follow achartengine's {top, left, bottom, right} order. The left margin is 45 +
		// 15.75 = 60.75 dp, and each pixel value is truncated by the int cast.
		float x = AndUtils.convertDpToPixels(45 + 15.75f, context);
		float bottom = AndUtils.convertDpToPixels(24, context);
		DLog.e("", "x:"+x+" bottom:"+bottom);
		float top = AndUtils.convertDpToPixels(15, context);
		renderer.setMargins(new int[]{(int) top, (int) x,  (int) bottom , 0});
		
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#7aec21"));	
		renderer.addSeriesRenderer(r);
		
		renderer.setChartTitle("");
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		// setXLabels(0) below turns off numeric x labels, so only text labels like this one can
		// appear on the x axis.
		renderer.addXTextLabel(0, "0:00");
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 14 sp is converted with the display metrics, so label size follows the user's font scale
		// as well as screen density.
		float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);		
		renderer.setLabelsTextSize(val);
		
		renderer.setBarSpacing(0.2);
		renderer.setXTitle("");
		renderer.setYTitle("");
			
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);
		renderer.addYTextLabel(0, "");			
		renderer.setXLabels(0);
		
		// Placeholder range of 0 to 100 on both axes until updateRenderer sets one from real
		// values.
		renderer.setRange(new double[]{0,100,0,100});
		
		// Zoom and pan are off on both axes so touches never move the fixed ranges.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		
		renderer.setShowLegend(false);	
		
		renderer.setYAxisColor(Color.TRANSPARENT);
		renderer.setYLabelsColor(0,Color.parseColor("#ffffff"));
		

		float padding = AndUtils.convertDpToPixels(20, context);
		renderer.setYLabelsPadding(padding);
		// Alpha 0 makes the margin area fully transparent.
		renderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
	}

	@Override
	protected void setUpDataset() {
		
		// Starts with one series holding a single zero bar, so the chart has data to draw before
		// updateDataset replaces it.
		dataset = new XYMultipleSeriesDataset();
		
		for (int i = 0; i < SERIES_NR; i++) {
			CategorySeries series = new CategorySeries("");
			for (int k = 0; k < 1; k++) {
				series.add(0);
			}
			dataset.addSeries(series.toXYSeries());
		}
	}
	
	@Override
	protected void setUpGraphView(){
		// The view wraps a CustomBarChart instance kept in customBarChart, so updateGraphView can
		// set bar colors on it and repaint.
		super.setUpGraphView();
		
		layout = (RelativeLayout) findViewById(R.id.graphContentLayout);
		customBarChart = new CustomBarChart(dataset, renderer, BarChart.Type.DEFAULT);
		graphView = new GraphicalView(context, customBarChart);
		
		layout.addView(graphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void setUpPopUpRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// The pop-up chart uses a 60 dp left margin, a 30 dp right margin and a 15 dp top margin.
		// Its bottom margin is computed through AndUtils before conversion.
		float left = AndUtils.convertDpToPixels(60, context);
		float right = AndUtils.convertDpToPixels(30, context);
		float bottom = AndUtils.convertDpToPixels(AndUtils.dirtyAChartEngineFixBottom(context, 28), context);
		DLog.e("", "left:"+left+" bottom:"+bottom);
		float top = AndUtils.convertDpToPixels(15, context);
		renderer.setMargins(new int[]{(int) top, (int) left,  (int) bottom , (int) right});
		
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#7aec21"));	
		renderer.addSeriesRenderer(r);
		
		renderer.setChartTitle("");
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		renderer.addXTextLabel(0, "00:00");
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);		
		renderer.setLabelsTextSize(val);
		
		renderer.setBarSpacing(0.2);
		renderer.setXTitle("");
		renderer.setYTitle("");
			
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);			
		renderer.setXLabels(0);
		renderer.addYTextLabel(0, "");
		renderer.setYAxisColor(Color.TRANSPARENT);
		// Both axis lines are transparent here, while x labels stay gray and y labels white.
		renderer.setXAxisColor(Color.TRANSPARENT);
		
		renderer.setRange(new double[]{0,100,0,100});
		
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		
		renderer.setShowLegend(false);
		
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0,Color.parseColor("#ffffff"));
		renderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
		
		float padding = AndUtils.convertDpToPixels(20, context);
		renderer.setYLabelsPadding(padding);
		
		// Built in a local and then published to popUpRenderer, which updatePopUpRenderer later
		// relabels and re-ranges.
		popUpRenderer = renderer;
	}

	@Override
	protected void setUpPopUpDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		for (int i = 0; i < SERIES_NR; i++) {
			CategorySeries series = new CategorySeries("");
			for (int k = 0; k < 1; k++) {
				series.add(0);
			}
			dataset.addSeries(series.toXYSeries());
		}
		
		// Same single-zero placeholder as the main dataset, stored in popUpDataset.
		popUpDataset = dataset;
	}
	
	@Override
	protected void setUpPopUpGraphView(){
		super.setUpPopUpGraphView();
		
		layoutForPop = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
		popUpGraphView = ChartFactory.getBarChartView(context, popUpDataset,popUpRenderer, BarChart.Type.DEFAULT);
		// The view shown on screen wraps customPopUpBarChart, so updatePopUpGraphView can recolor
		// its bars.
		customPopUpBarChart = new CustomBarChart(popUpDataset, popUpRenderer, BarChart.Type.DEFAULT);
		popUpGraphView = new GraphicalView(context, customPopUpBarChart);
		// Inflated without a parent; it joins the layout only while a touch is over a bar.
		indicator = View.inflate(context, R.layout.graph_indicator, null);
		indicatorTextView = (TextView) indicator.findViewById(R.id.indicatorTextView);
		popUpGraphView.setOnTouchListener(graphTouchListener);
		layoutForPop.addView(popUpGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		popUpYLabelView = (TextView) findViewById(R.id.popUpYLabelTextView);
		yLabelTextView = (TextView) findViewById(R.id.yLabelTextView);
		// Hidden at first; updatePopUpGraphView and showCrackerElements decide when it shows.
		popUpYLabelView.setVisibility(View.INVISIBLE);
		
		// Typeface.createFromAsset throws if the asset is missing, so the font file must ship in
		// assets.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
		popUpYLabelView.setTypeface(font);
		yLabelTextView.setTypeface(font);
		
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With attachToRoot false, the container adds the returned view itself. setUp() runs
		// before update() because the update overrides dereference views, datasets and renderers
		// that the setUp overrides assign.
		view = inflater.inflate(R.layout.sc_activity, container, false);

		setUp();
		update();
		
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void setUpTextViews() {
		
		stepsTextView = (TextView) findViewById(R.id.stepsTextView);
		distanceTextView = (TextView) findViewById(R.id.distanceTextView);
		activeTimeTextView = (TextView) findViewById(R.id.activeTimeTextView);
		exerciseTimeTextView = (TextView) findViewById(R.id.exerciseTimeTextView);
		totalBurnTextView = (TextView) findViewById(R.id.totalBurnTextView);
		exerciseBurnTextView = (TextView) findViewById(R.id.exerciseBurnTextView);
		stepsGoalTextView = (TextView) findViewById(R.id.stepsGoalTextView);
		caloriesGoalTextView = (TextView) findViewById(R.id.caloriesGoalTextView);
		
		textView_steps_values = (TextView) findViewById(R.id.textView_steps_values);
		textView_distance_values = (TextView) findViewById(R.id.textView_distance_values);
		textView_activeTime_values = (TextView) findViewById(R.id.textView_active_values);
		textView_exerciseTim_values = (TextView) findViewById(R.id.textView_exercisetime_values);
		textView_totalBurn_values = (TextView) findViewById(R.id.textView_totalburn_values);
		textView_exerciseBurn_values = (TextView) findViewById(R.id.textView_exerciseburn_values);
		textView_caloriesGoal_values = (TextView) findViewById(R.id.textView_calorisegoal_valuse);
		textView_goal_values = (TextView) findViewById(R.id.textView_stepgoal_values);
		grid_titile_text= (TextView) findViewById(R.id.grid_titile_text);
		
        // Two asset fonts: the first for all value and caption views, the second only for the grid
        // title.
        String path = "fonts/Avenir.ttc";    
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), path);
		
        String path2 = "fonts/ProximaNova-Light.ttf";    
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), path2);
		
        stepsTextView.setTypeface(font);
        distanceTextView.setTypeface(font);
        activeTimeTextView.setTypeface(font);
        exerciseTimeTextView.setTypeface(font);
        totalBurnTextView.setTypeface(font);
        exerciseBurnTextView.setTypeface(font);
        stepsGoalTextView.setTypeface(font);
        caloriesGoalTextView.setTypeface(font);
    
        
		textView_steps_values.setTypeface(font);
		textView_distance_values.setTypeface(font);
		textView_activeTime_values.setTypeface(font);
		textView_exerciseTim_values.setTypeface(font);
		textView_totalBurn_values.setTypeface(font);
		textView_exerciseBurn_values.setTypeface(font);
		textView_caloriesGoal_values.setTypeface(font);
		textView_goal_values.setTypeface(font);
		
		grid_titile_text.setTypeface(font2);
	}

	/**
	 * Every figure defaults to zero and stays zero when no date is selected or a manager returns
	 * null. The period comes from state. MONTHLY shifts beginSelectedDate by dateIndex months and
	 * asks for one month. CURRENT_DAY asks for one day at beginSelectedDate. DAILY and WEEKLY
	 * shift by dateIndex times 1 or 7 days and ask for that many days. For example, WEEKLY with
	 * dateIndex 2 asks for the 7 days starting 14 days after beginSelectedDate.
	 */
	@Override
	protected void updateTextViews() {
		
		// Default values
		int steps = 0;
		int goal = 0;
		int goalCalories = 0;
		int distancePM = 0;
		long activeTimeTime = 0;
		long exerciseTime = 0;
		int calories = 0;
		int exerciseCalories = 0;
		
		// Kilometres are the fallback when Session holds no settings.
		Settings.DistanceUnit du = Settings.DistanceUnit.KM;
		Settings settings = Session.getInstance().settings;
		if(settings != null) {
			du = settings.distanceUnit;
		}
		
		if(beginSelectedDate != null) {
			
			RunInfo runInfo = null;
			ActivityInfo actInfo = null;

			if(state == State.MONTHLY) {
				
				Date date = AndUtils.getDateOffsetMonth(beginSelectedDate, dateIndex, timeZone);
				runInfo = RunManager.getInstance().getMonthlyRunInfo(date, 1);
				actInfo = ActivityManager.getInstance().getMonthlyActivityInfo(date, 1);
			}
			else if(state == State.CURRENT_DAY){
				
				runInfo = RunManager.getInstance().getDailyRunInfo(beginSelectedDate, 1);
				actInfo = ActivityManager.getInstance().getDailyActivityInfo(beginSelectedDate, 1);
			}
			else if(state == State.DAILY || state == State.WEEKLY) {
				
				int noOfDays = 1;
				if(state == State.WEEKLY) {
					noOfDays = 7;
				}
				Date date = AndUtils.getDateOffsetDay(beginSelectedDate, dateIndex * noOfDays, timeZone);
				runInfo = RunManager.getInstance().getDailyRunInfo(date, noOfDays);
				actInfo = ActivityManager.getInstance().getDailyActivityInfo(date, noOfDays);
			}
			
			// Exercise time and exercise calories come from RunManager; steps, distance, active
			// time, total calories and both goal percentages come from ActivityManager.
			if(runInfo != null) {
				exerciseTime = runInfo.exerciseTime;
				exerciseCalories = runInfo.calories;
			}
			if(actInfo != null) {
				steps = actInfo.steps;
				goal = actInfo.goal;
				distancePM = actInfo.distance;
				activeTimeTime = actInfo.activeTime;
				calories = actInfo.calories;
				goalCalories = actInfo.goalCalories;
			}
		}
		
		// Distance is forced to zero whenever steps are zero or negative, so distance never shows
		// without steps.
		if(steps <= 0) {
			distancePM = 0;
		}
		
		// Divided by 1000 and formatted with exactly two decimals. For example, 1500 becomes 1.5
		// and is shown as "1.50", or converted to miles first when the unit is not KM.
		float distanceInKM = distancePM * 1.0f / 1000.0f;
		
		// Locale.US fixes the decimal point and comma grouping whatever the device locale is.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		if(du == Settings.DistanceUnit.KM ) {
			distanceTextView.setText(nf.format(distanceInKM));
			textView_distance_values.setText(R.string.Distance_km);
		} else{
			distanceTextView.setText(nf.format(AndUtils.kmCovertToMile(distanceInKM)));
			textView_distance_values.setText(R.string.Distance_mi);
		}
		
		// Only the last pair takes effect, so calories and steps below print as whole numbers with
		// grouping, for example 12345 as "12,345".
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);
		
		
		activeTimeTextView.setText(AndUtils.stringFromTimeInterval(activeTimeTime));
		exerciseTimeTextView.setText(AndUtils.stringFromTimeIntervalWithSecNoPad(exerciseTime));
		
		totalBurnTextView.setText(nf.format(calories));
		exerciseBurnTextView.setText(nf.format(exerciseCalories));
		stepsTextView.setText(nf.format(steps));
		
		// Goal percentages are shown as given, with no clamping, so 130 shows "130%".
		stepsGoalTextView.setText(String.valueOf(goal) + "%");
		caloriesGoalTextView.setText(String.valueOf(goalCalories) + "%");
		updateTitle();
        // This font is loaded from assets on every call and replaces the one setUpTextViews gave
        // the numeric views.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Light.ttf");
        
        stepsTextView.setTypeface(font);
        distanceTextView.setTypeface(font);
        activeTimeTextView.setTypeface(font);
        exerciseTimeTextView.setTypeface(font);
        totalBurnTextView.setTypeface(font);
        exerciseBurnTextView.setTypeface(font);
        stepsGoalTextView.setTypeface(font);
        caloriesGoalTextView.setTypeface(font); 
	}
	
	/**
	 * DAILY, WEEKLY and MONTHLY each fetch seven values starting at beginSelectedDate. CURRENT_DAY
	 * fetches nothing, so values keeps its previous contents; updateGraphView hides the main chart
	 * in that state. The dataset is then cleared and rebuilt as one series with one bar per value.
	 * This needs values to be non-null. The chart animation starts afterwards.
	 */
	@Override
	protected void updateDataset()
	{
		
		switch(state){
		case DAILY:
			values = ActivityManager.getInstance().getDailyActivityValues(beginSelectedDate, 7);
			break;
		case WEEKLY:
			values = ActivityManager.getInstance().getWeeklyActivityValues(beginSelectedDate, 7);
			break;
		case MONTHLY:
			values = ActivityManager.getInstance().getMonthlyActivityValues(beginSelectedDate, 7);
			break;
		case CURRENT_DAY:
			break;
		}
		
		dataset.clear();
		
		for (int i = 0; i < SERIES_NR; i++) {
			CategorySeries series = new CategorySeries("");
			for (int k = 0; k < values.size(); k++) {
				series.add(values.get(k));
			}
			dataset.addSeries(series.toXYSeries());
		}
		
		graphStartAnimation(graphView);
	}
	
	@Override
	protected void updateRenderer(){
		
		// An empty list leaves the previous range. Otherwise x runs from 0.5 to 7.5, which frames
		// seven bars that toXYSeries places at x = 1 to 7. The y top is 20% above the largest
		// value, for example 10000 giving 12000.
		int dataVolume = values.size();
		
		if(dataVolume > 0){
			Float f = Collections.max(values);
			DLog.e("", "f:"+f);
			float max = (float)f;
			renderer.setRange(new double[]{0.5, 7.5, 0d, max * 1.2});
		}
	}
	
	@Override
	protected void updateGraphView(){
		
        // CURRENT_DAY hides the main chart. Other states give every bar a color from
        // makeColorList, repaint, then show the layout.
        if(state == State.CURRENT_DAY) {
            graphLayout.setVisibility(View.INVISIBLE);
        }else {
        	customBarChart.setColors(makeColorList(values));
        	graphView.repaint();
            graphLayout.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	protected void updateGraphTextViews() {
		super.updateGraphTextViews();

		// The bounds check keeps dateIndex inside values. The value is truncated to an int, so
		// 8421.7 shows as "8,421" between the localized avg and steps strings.
		if(values != null && dateIndex < values.size()) {
			
			int avg = (int) (float)values.get(dateIndex);
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			graphRightTextView.setText(getResources().getText(R.string.avg) + ":" + nf.format(avg) + " " + getResources().getText(R.string.steps));
		}
	}
	
	@Override
	protected void updatePopUpDataset(){
		
		DLog.e("", "updatePopUpDataset(A)");
	
		// Only CURRENT_DAY refills the pop-up data, with 24 values for oneDayDate. In other states
		// popUpValues and popUpDataset keep their old contents, but the animation still runs.
		if(state == State.CURRENT_DAY) {
	    		    	
			popUpDataset.clear();
			
			popUpValues = ActivityManager.getInstance().getCurrentDayActivityValues(oneDayDate, 24);
			CategorySeries series = new CategorySeries("");
			for (int i = 0; i < popUpValues.size(); i++) {
				series.add(popUpValues.get(i));
			}
			popUpDataset.addSeries(series.toXYSeries());

		}
		
		DLog.e("", "updatePopUpDataset(B) " + popUpValues.size());
		popUpGraphStartAnimation();
	}
	
	@Override
	protected void updatePopUpRenderer(){
		
		DLog.e("", "updatePopUpRenderer(A)" + popUpValues.size());
		
		for (Float v : popUpValues) {
		}
		
		// Labels sit at x = 1 to n. Only every fourth position gets text, so with 24 values
		// positions 1, 5, 9, 13, 17 and 21 show hours 0, 4, 8, 12, 16 and 20. The rest get empty
		// strings.
		if(popUpValues.size() > 0){
			
			int noOfHours = popUpValues.size();
            popUpRenderer.clearXTextLabels();
							
            // The 12-hour pattern "ha" gives text such as "4PM". The FORMAT_24 setting switches to
            // "H", giving "16". Locale.US fixes the AM and PM text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ha", Locale.US);
            if(Session.getInstance().settings != null && Session.getInstance().settings.timeFormat == Settings.TimeFormat.FORMAT_24) {
            	dateFormat = new SimpleDateFormat("H", Locale.US);
            }
            DLog.e("", "noOfHours:" + noOfHours);
            
			for(int i = 1; i <= noOfHours; i++) {

				// label every fourth hour only
				if((i - 1) % 4 == 0) {
					
					// Each label's hour is today's normalized date plus (i - 1) hours. The format
					// prints only the hour, so just that part reaches the label.
					Date date = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
					date = AndUtils.getNormalizedDate(date, timeZone);
					date = AndUtils.getDateOffsetMinute(date, (i - 1) * 60, timeZone);
					
					// The formatter uses the same time zone as the date arithmetic, so the printed
					// hour matches the offset.
					dateFormat.setTimeZone(timeZone);
					String dateString = dateFormat.format(date);
					popUpRenderer.addXTextLabel(i, dateString);
				}
				else {
					popUpRenderer.addXTextLabel(i, "");
				}
			}
			
			Float f = Collections.max(popUpValues);
			DLog.e("", "f:"+f);
			double max = (float)f;
			// The x range pads half a bar on each side, for example -0.5 to 24.5 for 24 values.
			// The y range tops out exactly at the largest value, with no headroom.
			popUpRenderer.setRange(new double[]{-0.5, popUpValues.size() + 0.5, 0, max});
		}
	}
	
	/**
	 * Returns one color per value, in the same order, so setColors gets exactly one entry per bar.
	 */
	private List<Integer> makeColorList(List<Float> values){
		
		List<Integer> output = new ArrayList<Integer>();
		
		for (float f : values) {
			
			if (f < 20) {
				output.add(Color.parseColor("#7aec21"));
				
			} else if (f < 80) {
			
				output.add(Color.parseColor("#7aec21"));
				
			} else {
				
				output.add(Color.parseColor("#7aec21"));
			}
		}
		
		return output;
	}
	
	@Override
	protected void updatePopUpGraphView(){
		
		// Without a signed-in user, the pop-up chart and its y label stay hidden. With one,
		// CURRENT_DAY recolors and shows the layout, then lets showCrackerElements choose between
		// the goal rings and the chart. Other states hide the whole pop-up layout.
		if(Session.getInstance().user == null) {
			
			popUpGraphView.setVisibility(View.INVISIBLE);
			popUpYLabelView.setVisibility(View.INVISIBLE);
			
		} else{
			
			popUpGraphView.setVisibility(View.VISIBLE);
			popUpYLabelView.setVisibility(View.VISIBLE);
			
			if(state == State.CURRENT_DAY){
				customPopUpBarChart.setColors(makeColorList(popUpValues));
				popUpGraphView.repaint();
				popUpGraphLayout.setVisibility(View.VISIBLE);
				showCrackerElements(isCracker);
			} else {
				popUpGraphLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void updateDate(){
		super.updateDate();
		
		// Runs after the inherited date update, so it counts SleepManager records for the freshly
		// set beginSelectedDate.
		noOfCurrentDayRecords = SleepManager.getInstance().getNoOfSleepRecords(beginSelectedDate);
	}
	
	/**
	 * Does nothing without a signed-in user. The animation scales only vertically from 0 to 1,
	 * pivoting on the right edge and at 80% of the height, over 1000 ms. setFillAfter keeps the
	 * final scale. The view is hidden before the animation is attached and shown after.
	 */
	private void popUpGraphStartAnimation() {
		
		if(Session.getInstance().user != null) {
			
			popUpGraphView.setVisibility(View.INVISIBLE);
			
			AnimationSet anim = new AnimationSet(true);
			ScaleAnimation zoomAnimation = new ScaleAnimation(1, 1,
			                                        0, 1,
			                                        Animation.RELATIVE_TO_SELF, 1,
			                                        Animation.RELATIVE_TO_SELF, 0.8f);
			
			zoomAnimation.setFillAfter(true);
			anim.addAnimation(zoomAnimation);
			
			anim.setDuration(1000);
				
			popUpGraphView.setAnimation(anim);
			popUpGraphView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setLastDateToOneDayDate(){
		
		// oneDayDate becomes today normalized in the app time zone; updatePopUpDataset and
		// updateCrackerElements both read it.
		Date date = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		oneDayDate = AndUtils.getNormalizedDate(date, timeZone);
	}
	
	// CRACKER STUFF BELOW
	
	@Override
	protected void setUpCrackerElements(){
		
		// Looks up the two ring images and their captions. The captions get an asset font and a
		// black shadow with radius 3 and offset 1,1. Everything starts hidden until
		// showCrackerElements(true).
		goalStep_iv = (ImageView) findViewById(R.id.goalStep);
		goalCalories_iv = (ImageView) findViewById(R.id.goalCalories);
		popUpGraphContentLayout = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
		stepValue = (TextView) findViewById(R.id.stepValue);
		step = (TextView) findViewById(R.id.step);
		caloriesValue = (TextView) findViewById(R.id.caloriesValue);
		calories = (TextView) findViewById(R.id.calories);
		
		String path = "fonts/boombox2.ttf";    
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), path);
        
		step.setTypeface(font);
		step.setShadowLayer(3, 1, 1, Color.BLACK);
		stepValue.setTypeface(font);
		stepValue.setShadowLayer(3, 1, 1, Color.BLACK);
		calories.setTypeface(font);
		calories.setShadowLayer(3, 1, 1, Color.BLACK);
		caloriesValue.setTypeface(font);
		caloriesValue.setShadowLayer(3, 1, 1, Color.BLACK);
		
		goalStep_iv.setVisibility(View.INVISIBLE);
		goalCalories_iv.setVisibility(View.INVISIBLE);
		
		step.setVisibility(View.INVISIBLE);
		stepValue.setVisibility(View.INVISIBLE);
		calories.setVisibility(View.INVISIBLE);
		caloriesValue.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void showCrackerElements(Boolean show){
		
		// Nothing changes without a signed-in user. A true value refreshes the rings first, then
		// shows rings and captions and hides the pop-up chart and its y label; false reverses all
		// of this. show is a Boolean, so a null argument throws NullPointerException on unboxing.
		if(Session.getInstance().user != null) {
			
			if (show) {
				updateCrackerElements();
				
				goalStep_iv.setVisibility(View.VISIBLE);
				goalCalories_iv.setVisibility(View.VISIBLE);
				
				step.setVisibility(View.VISIBLE);
				stepValue.setVisibility(View.VISIBLE);
				calories.setVisibility(View.VISIBLE);
				caloriesValue.setVisibility(View.VISIBLE);
				
				popUpGraphContentLayout.setVisibility(View.INVISIBLE);
				popUpYLabelView.setVisibility(View.INVISIBLE);
			} else {
				
				goalStep_iv.setVisibility(View.INVISIBLE);
				goalCalories_iv.setVisibility(View.INVISIBLE);
				
				step.setVisibility(View.INVISIBLE);
				stepValue.setVisibility(View.INVISIBLE);
				calories.setVisibility(View.INVISIBLE);
				caloriesValue.setVisibility(View.INVISIBLE);
				
				popUpGraphContentLayout.setVisibility(View.VISIBLE);
				popUpYLabelView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void updateCrackerElements(){
	
		// No-op until setLastDateToOneDayDate or other code has set oneDayDate.
		if(oneDayDate != null) {
			
			updateCrackerElements(oneDayDate);
		}
	}
	
	@Override
	protected void updateCrackerElements(Date onDate){
		
		// Assumes getDailyActivityInfo returns a non-null result, since its fields are read
		// directly.
		ActivityInfo actInfo = ActivityManager.getInstance().getDailyActivityInfo(onDate, 1);
		
		int goalStepPercentage = actInfo.goal;
		int circle_id = 0, circle_id2 = 0;
		
		stepValue.setText(new StringBuilder(String.valueOf(goalStepPercentage)).append("%").toString());
		
		// two neighbouring circle frames make the goal ring blink
		if(goalStepPercentage > 0 && goalStepPercentage <= 100){
			// A percentage p from 1 to 100 alternates frames circle_(p-1) and circle_p, for
			// example 42 giving circle_41 and circle_42. Above 100, both frames are circle_100. At
			// zero or below, both stay circle_0.
			circle_id = goalStepPercentage - 1;
			circle_id2 = goalStepPercentage;
		}else{
			if(goalStepPercentage > 100){
				circle_id = 100;
				circle_id2 = 100;
			}else{
				if(goalStepPercentage < 0){
					circle_id = 0;
					circle_id2 = 0;
				}
			}
		}
		
		int frameID1 = 0;
		// getIdentifier resolves the drawable by name at run time and returns 0 for an unknown
		// name; getDrawable(0) would then throw Resources.NotFoundException.
		frameID1 = context.getResources().getIdentifier("circle_" + circle_id, "drawable", context.getPackageName());
		int frameID2 = 0;
		frameID2 = context.getResources().getIdentifier("circle_" + circle_id2, "drawable", context.getPackageName());
		
		Drawable drawable1 = context.getResources().getDrawable(frameID1);
		Drawable drawable2 = context.getResources().getDrawable(frameID2);
		
		AnimationDrawable  ad = new AnimationDrawable();
		// A looping two-frame animation at 500 ms each makes the ring alternate once per second
		// until replaced.
		ad.setOneShot(false);
		ad.addFrame(drawable1, 500);
		ad.addFrame(drawable2, 500);
		goalStep_iv.setImageDrawable(ad);
		ad.start();
	
		
	
		int goalCaloriesPercentage = actInfo.goalCalories;
		int circle_id_goal = 0, circle_id_goal2 = 0;
		
		caloriesValue.setText(new StringBuilder(String.valueOf(goalCaloriesPercentage)).append("%").toString());
		
		// Same frame mapping as the step ring. For example, 150% uses circle_100 for both frames,
		// so the ring shows no change.
		if(goalCaloriesPercentage > 0 && goalCaloriesPercentage <= 100){
			circle_id_goal = goalCaloriesPercentage - 1;
			circle_id_goal2 = goalCaloriesPercentage;
		}else{
			if(goalCaloriesPercentage > 100){
				circle_id_goal = 100;
				circle_id_goal2 = 100;
			}else{
				if(goalCaloriesPercentage < 0){
					circle_id_goal = 0;
					circle_id_goal2 = 0;
				}
			}
		}
		
		int frameID1_goal  = context.getResources().getIdentifier("circle_" + circle_id_goal, "drawable", context.getPackageName());
		int frameID1_goal2 = context.getResources().getIdentifier("circle_" + circle_id_goal2, "drawable", context.getPackageName());
		
		Drawable drawable1_goal = context.getResources().getDrawable(frameID1_goal);
		Drawable drawable2_goal = context.getResources().getDrawable(frameID1_goal2);
		
		AnimationDrawable  ad_goal = new AnimationDrawable();
		ad_goal.setOneShot(false);
		ad_goal.addFrame(drawable1_goal, 500);
		ad_goal.addFrame(drawable2_goal, 500);
		goalCalories_iv.setImageDrawable(ad_goal);
		ad_goal.start();
	}
	
	@Override
	protected void setUpForMile(){
		
		Settings settings = Session.getInstance().settings;
		
		if(settings != null){
		
			Settings.DistanceUnit distanceUnit = Session.getInstance().settings.distanceUnit;
			Settings.DistanceUnit unit = Settings.DistanceUnit.MILE;
		}
	}
	
	@Override
	protected void updatePopUpGraphButtons(){
		
		// Hides both pop-up paging buttons whenever both exist; if either is null, neither is
		// touched.
		if(popUpGraphLeftButton != null && popUpGraphRightButton != null) {
			
			popUpGraphLeftButton.setVisibility(View.INVISIBLE);
			popUpGraphRightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Finds the bar under the finger on the pop-up chart and writes its hour into the indicator.
	 * The indicator is attached on ACTION_DOWN when a bar is hit, recentred horizontally on the
	 * finger during ACTION_MOVE, and removed on ACTION_UP or ACTION_CANCEL. A touch that misses
	 * every bar leaves the indicator text unchanged.
	 */
	private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			float x = event.getX();
			float y = event.getY();
			Point point = new Point(x, y);
			int pointIndex = 0;
			
			SeriesSelection selection = popUpGraphView.getCurrentSeriesAndPoint(point);
			
			String hourSuffix = ":00";
			
			Settings settings = Session.getInstance().settings;
			
			if(selection != null) {
				
				pointIndex = selection.getPointIndex();
				// The point index is taken as the hour. In FORMAT_12, 0 shows "12AM", 12 shows
				// "12PM" and 13 shows "1PM". Any other setting appends ":00", so 13 shows "13:00".
				int hour = pointIndex;
				if(settings != null && settings.timeFormat == Settings.TimeFormat.FORMAT_12) {
					
					if(pointIndex >= 12) {
						hourSuffix = "PM"; 
						hour -= 12;
					} else {
						hourSuffix = "AM";
					}
					if(hour == 0) {
						hour = 12;
					}
				}
				indicatorTextView.setText(hour + hourSuffix);
			}
			
			if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				layoutForPop.removeView(indicator);
			}
			else if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				if(selection != null) {
    				layoutForPop.addView(indicator);
    				float ww = indicator.getWidth();
    				indicator.setX(x - ww/2);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				
				if(selection != null) {
					float ww = indicator.getWidth();
					indicator.setX(x - ww/2);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				
				layoutForPop.removeView(indicator);
			}
			// Returning true consumes the gesture, so later MOVE and UP events keep reaching this
			// listener.
			return true;
		}
	};
}
