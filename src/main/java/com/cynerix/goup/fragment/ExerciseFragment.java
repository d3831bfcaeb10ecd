/*
 * Shows a running-exercise summary screen: a bar chart of pace or speed across days, weeks or
 * months, a per-minute chart for the current day's runs, and text fields for start and end time,
 * distance, pace, speed, calories, steps and goal percentages. RunManager supplies the data for
 * the period chosen by the inherited state, beginSelectedDate, dateIndex and currentDayIndex
 * fields, while Session settings choose kilometres or miles and 12- or 24-hour time. The setUp
 * methods build the renderers, seed datasets and chart views once; the update methods then refill
 * them, rescale the axes and switch which layouts are visible. The shared isPace flag, flipped by
 * the pace/speed radio group, decides whether stored pace values are shown as they are or
 * converted to speed. startTimeForIndicator, stored while the text is updated, lets the touch
 * indicator turn a bar index into a clock time.
 */
package com.cynerix.goup.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.Settings.TimeFormat;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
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

/**
 * Fills in GraphFragment's chart and text hooks for exercise data; state, dateIndex,
 * currentDayIndex, values, renderer, dataset, timeZone and the layout fields used below are
 * inherited.
 */
public class ExerciseFragment extends GraphFragment {

    /**
     * Per-minute values behind the pop-up chart. It starts empty so updatePopUpRenderer takes its
     * empty branch before any run is loaded. updatePopUpDataset replaces it with a RunRecord's
     * list and then converts that list in place.
     */
    protected List<Float> popUpValues = new ArrayList<Float>();

    /**
     * Number of bar series built by every dataset loop, so each dataset holds exactly one series.
     */
    private static final int SERIES_NR = 1;
    /**
     * Run last loaded by updatePopUpDataset; updatePopUpRenderer reads its startTime for the first
     * and last X labels and skips those labels while it is null.
     */
    protected RunRecord runRecord;
    private TextView startTimeTextView, endTimeTextView, distanceTextView, averagePaceTextView,
            exerciseTimeTextView, exerciseBurnTextView, speedTextView,
            stepsTextView, exerciseTimeGoalTextView, distanceGoalTextView,
            textView_startTime_values, textView_endTime_values, textView_averagePace_values,
            textView_speed_values, textView_steps_values, textView_exerciseTimeGoal_values,
            textView_distanceGoal_values,
            textView_wakwup_values, textView_tobed_values, textView_wakeupsecond_values,
            exerciseTitle, grid_titile_text;

    /**
     * Time bubble inflated in setUpPopUpGraphView; it is attached to the pop-up chart container
     * only while a finger is down on a bar.
     */
    private View indicator;
    private TextView indicatorTextView;
    /**
     * Both fields are found by the same view id, so the indicator added to popUpGraphContentLayout
     * lands in the container that holds popUpGraphView.
     */
    private RelativeLayout popUpGraphContentLayout, layoutForPop;
    private TextView yLabelTextView, popUpYLabelTextView, popUpYLabelTextView1, popUpYLabelTextView2, popUpYLabelView;
    private RadioButton pace_Btn, speed_Btn;
    private RadioGroup paceRadioGroup;
    /**
     * Goal layouts shown instead of the pop-up chart when isCracker is set; they start invisible.
     */
    private RelativeLayout crackerElementLeftRetivelayout, crackerElementRightRetivelayout;
    private TextView goalDistanceValue, exerciseTimeValue, goalDistanceName, exerciseTimeName;
    private ImageView goalDistanceImage, exericseTimeImage;
    /**
     * True shows pace and false shows speed. radioListener sets it, and every label, value
     * conversion and colour threshold reads it, so a change only shows after the next update().
     */
    private Boolean isPace = true;

    /**
     * Start time of the run shown in the text fields, stored by updateTextViews. The touch
     * listener adds one minute per bar to it, and uses today's normalized date while it is still
     * null.
     */
    private Date startTimeForIndicator;

    /**
     * Maps the system date into the app's timeZone with getAppDateFromSystemDate, normalizes it to
     * the day, and passes that day to the inherited setUpDate(Date).
     */
    protected void setUpDate() {
        Date dateFromSystem = AndUtils.getAppDateFromSystemDate(
                new Date(), timeZone);
        Date today = AndUtils.getNormalizedDate(dateFromSystem, timeZone);
        setUpDate(today);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void setUpRenderer() {
        // Renderer for the multi-day bar chart; its 0..100 range is only a starting point that
        // updateRenderer replaces once values are loaded.
        renderer = new XYMultipleSeriesRenderer();
        float topX = AndUtils.convertDpToPixels(60.75f, context);
        float bottomY = AndUtils.convertDpToPixels(24f, context);
        DLog.e("", "x:"+topX+" bottom:"+bottomY);
        float topY = AndUtils.convertDpToPixels(15f, context);
        // AChartEngine reads margins as top, left, bottom, right, so topY is the top, topX the
        // left and bottomY the bottom, each converted from dp to pixels, with no right margin.
        renderer.setMargins(new int[]{(int)topY, (int)topX, (int)bottomY, 0});

        // Single series renderer; the bar colours drawn are set per bar later by
        // customBarChart.setColors in updateGraphView.
        XYSeriesRenderer r = new XYSeriesRenderer();

        r.setColor(Color.parseColor("#7aec21"));


        renderer.addSeriesRenderer(r);

        renderer.setChartTitle("");

        // rendere set Color
        renderer.setBackgroundColor(Color.TRANSPARENT);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.addXTextLabel(0, "13:33");

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Label size is 14sp turned into pixels for this display, so it follows the user's font
        // scale.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f, metrics);
        renderer.setLabelsTextSize(px);

        renderer.setBarSpacing(0.2);
        renderer.setXTitle("");
        renderer.setYTitle("");
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.GRAY);
        renderer.addYTextLabel(0, "");


        // setXLabels(0) turns off numeric X labels, leaving only the text labels added with
        // addXTextLabel.
        renderer.setXLabels(0);
        renderer.setRange(new double[] { 0, 100, 0, 100 });


        // Zoom and pan are off on both axes, so touches never rescale or shift the chart.
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);

        renderer.setShowLegend(false);

        renderer.setYAxisColor(Color.TRANSPARENT);
        renderer.setYLabelsColor(0, Color.WHITE);


        float pY = AndUtils.convertDpToPixels(20f, context);
        renderer.setYLabelsPadding(pY);


        // An alpha of 0 makes the margin area fully transparent, so the fragment background shows
        // around the plot.
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        // Lets the chart sit inside a scrolling parent.
        renderer.setInScroll(true);

    }

    /**
     * Seeds the chart with one series that holds a single zero, so it has data to draw before
     * updateDataset replaces it.
     */
    protected void setUpDataset() {
        // set BarChart data

        dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < SERIES_NR; i++) {
            CategorySeries series = new CategorySeries("");
            for (int k = 0; k < 1; k++) {
                float value = 0f;
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }

    }

    @Override
    protected void setUpGraphView() {
        // The parent setup runs first; the bar chart is then added to fill graphContentLayout.
        super.setUpGraphView();
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.graphContentLayout);

        // customBarChart is kept in a field so updateGraphView can give it per-bar colours before
        // each repaint.
        customBarChart = new CustomBarChart(dataset, renderer, BarChart.Type.DEFAULT);
        graphView = new GraphicalView(context, customBarChart);

        // add graphView to content Layout

        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(graphView, lpContent);

    }

    @Override
    protected void setUpPopUpRenderer() {
        // Styled like the main renderer, but with a right margin and white X labels because this
        // chart shows start and end clock times on X. It is built in a local and only stored in
        // this.popUpRenderer at the end.
        XYMultipleSeriesRenderer popUpRenderer = new XYMultipleSeriesRenderer();

        float leftX = AndUtils.convertDpToPixels(60.75f, context);

        float rightX = AndUtils.convertDpToPixels(30f, context);
        // The bottom margin passes 28dp through dirtyAChartEngineFixBottom before the dp-to-pixel
        // conversion.
        float bottomY = AndUtils.convertDpToPixels(AndUtils.dirtyAChartEngineFixBottom(context, 28f), context);

        DLog.e("", "left:" + leftX + " bottom:" + bottomY);
        float topY = AndUtils.convertDpToPixels(15f, context);
        popUpRenderer.setMargins(new int[] { (int) topY, (int) leftX, (int) bottomY, (int) rightX });

        XYSeriesRenderer r = new XYSeriesRenderer();
        // set Color For Each <item></item>
        r.setColor(Color.parseColor("#7aec21"));

        popUpRenderer.addSeriesRenderer(r);

        popUpRenderer.setChartTitle("");
        popUpRenderer.setBackgroundColor(Color.TRANSPARENT);

        popUpRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        popUpRenderer.addXTextLabel(0, "13:33");

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f, metrics);
        popUpRenderer.setLabelsTextSize(px);

        popUpRenderer.setBarSpacing(0.2);
        popUpRenderer.setXTitle("");
        popUpRenderer.setYTitle("");
        popUpRenderer.setShowGrid(true);
        popUpRenderer.setGridColor(Color.GRAY);
        popUpRenderer.setXLabels(0);
        popUpRenderer.addYTextLabel(0, "");
        
        popUpRenderer.setYAxisColor(Color.TRANSPARENT);
        popUpRenderer.setRange(new double[] { 0, 100, 0, 100 });

        popUpRenderer.setZoomEnabled(false, false);
        popUpRenderer.setPanEnabled(false, false);

        popUpRenderer.setShowLegend(false);
        popUpRenderer.setXLabelsColor(Color.WHITE);

        popUpRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        popUpRenderer.setYLabelsColor(0, Color.WHITE);


        float pY = AndUtils.convertDpToPixels(20f, context);
        popUpRenderer.setYLabelsPadding(pY);

        this.popUpRenderer = popUpRenderer;
    }

    /**
     * Same single-zero seed as setUpDataset, stored in popUpDataset for the per-minute chart.
     */
    @Override
    protected void setUpPopUpDataset() {
        // set BarChart data
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < SERIES_NR; i++) {
            CategorySeries series = new CategorySeries("");
            for (int k = 0; k < 1; k++) {
                float value = 0f;
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }

        popUpDataset = dataset;

    }

    @Override
    protected void setUpPopUpGraphView() {
        // Finds the pop-up chart container, wraps popUpDataset in a CustomBarChart kept for
        // colouring, inflates the time indicator and attaches graphTouchListener to the chart.
        super.setUpPopUpGraphView();
        layoutForPop = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);

        popUpGraphView = ChartFactory.getBarChartView(context, popUpDataset, popUpRenderer, BarChart.Type.DEFAULT);


        customPopUpBarChart = new CustomBarChart(popUpDataset, popUpRenderer, BarChart.Type.DEFAULT);
        // This GraphicalView is the one that gets the touch listener and is added to the layout,
        // so customPopUpBarChart is the chart that updatePopUpGraphView colours.
        popUpGraphView = new GraphicalView(context, customPopUpBarChart);

        
        // Inflated without a parent; the touch listener adds it to popUpGraphContentLayout on
        // touch down and removes it on up or cancel.
        indicator = View.inflate(context, R.layout.graph_indicator, null);
        indicatorTextView = (TextView) indicator
                .findViewById(R.id.indicatorTextView);

        // add graphView to content Layout

        popUpGraphView.setOnTouchListener(graphTouchListener);
        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutForPop.addView(popUpGraphView, lpContent);


    }

    /* Graph Indicator Touch Listener */
    private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {

        // Turns a touch on the pop-up chart into the clock time of the bar under the finger and
        // shows it in the indicator. For example, startTimeForIndicator at 07:00 with point index
        // 12 gives 07:12, or 07:12AM in 12-hour mode. It always returns true, so the listener
        // keeps receiving the rest of the gesture.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            Point p = new Point(x, y);
            // Defaults to 24-hour HH:mm and switches to hh:mma only when settings exist and ask
            // for 12-hour time. updatePopUpRenderer has the opposite default.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            Settings settings = Session.getInstance().settings;
            if (settings != null)
                if (settings.timeFormat == Settings.TimeFormat.FORMAT_12)
                    df = new SimpleDateFormat("hh:mma", Locale.US);

            // Formats in the fragment's timeZone so the indicator matches the axis labels, not the
            // device zone.
            df.setTimeZone(timeZone);

            Date currentRunStartTime = startTimeForIndicator;

            Date date = null;

            Calendar cal = Calendar.getInstance();

            // Null when the touch is not on a bar; the indicator text is then left unchanged and
            // the indicator is neither added nor moved.
            SeriesSelection seriesSelection = popUpGraphView
                    .getCurrentSeriesAndPoint(p);
            if (seriesSelection != null) {
                if (currentRunStartTime == null) {
                    Date dateFromSystem = AndUtils
                            .getAppDateFromSystemDate(new Date(),
                                    timeZone);
                    currentRunStartTime = AndUtils.getNormalizedDate(
                            dateFromSystem, timeZone);
                }

                // each bar of the pop-up graph is one minute
                int intervalInMin = seriesSelection.getPointIndex();

                // The bar index is multiplied by a long, so the offset is computed in long
                // milliseconds and a large index cannot overflow int.
                long oneMinutInMiliSeconds = 1 * 60 * 1000;
                long miliSecond = currentRunStartTime.getTime()
                        + intervalInMin * oneMinutInMiliSeconds;

                cal.setTimeInMillis(miliSecond);
                date = cal.getTime();

                indicatorTextView.setText(df.format(date));

            }

            // Removing the indicator on cancel and on up clears it after every gesture; addView on
            // the next down needs the indicator to have no parent at that point.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                popUpGraphContentLayout.removeView(indicator);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (seriesSelection != null) {
                    popUpGraphContentLayout.addView(indicator);
                    // Centres the indicator on the finger using its measured width. On the very
                    // first touch it has not been laid out yet, so getWidth() is 0 and its left
                    // edge sits at x.
                    float indicatorViewWidth = indicator.getWidth();
                    indicator.setX(x - indicatorViewWidth / 2f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (seriesSelection != null) {
                    float indicatorViewWidth = indicator.getWidth();
                    indicator.setX(x - indicatorViewWidth / 2f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                popUpGraphContentLayout.removeView(indicator);
            }
            return true;
        }
    };

    /* Pace / Speed radio listener */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the group's current checked id instead of checkedId, sets isPace and re-runs
            // update(), so labels, values and colours all follow the new mode; any other id does
            // nothing.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.pace:
                    DLog.e("", "radio pace checked");
                    isPace = true;
                    update();
                    break;
                case R.id.speed:
                    DLog.e("", "radio speed checked");
                    isPace = false;
                    update();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates sc_exercise and calls setUp() before update(), so the views and charts exist
        // before they are filled.
        view = inflater.inflate(R.layout.sc_exercise, container, false);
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
        // Binds every title and value view of sc_exercise. The figures get a 3px black shadow,
        // figures and labels get Avenir, and the two titles get ProximaNova-Light, all loaded from
        // the app assets.
        this.startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        this.endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
        this.averagePaceTextView = (TextView) findViewById(R.id.averagePaceTextView);
        this.distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        this.exerciseTimeTextView = (TextView) findViewById(R.id.exerciseTimeTextView);
        this.exerciseBurnTextView = (TextView) findViewById(R.id.exerciseBurnTextView);
        this.speedTextView = (TextView) findViewById(R.id.speedTextView);
        this.stepsTextView = (TextView) findViewById(R.id.stepsTextView);
        this.exerciseTimeGoalTextView = (TextView) findViewById(R.id.exerciseTimeGoalTextView);
        this.distanceGoalTextView = (TextView) findViewById(R.id.distanceGoalTextView);

        this.textView_startTime_values = (TextView) findViewById(R.id.textView_startTime_values);
        this.textView_endTime_values = (TextView) findViewById(R.id.textView_endTime_values);
        this.textView_averagePace_values = (TextView) findViewById(R.id.textView_averagePace_values);

        this.textView_wakwup_values = (TextView)findViewById(R.id.textView_wakwup_values);
        this.textView_tobed_values = (TextView)findViewById(R.id.textView_tobed_values);
        this.textView_wakeupsecond_values = (TextView)findViewById(R.id.textView_wakeupsecond_values);

        this.textView_speed_values = (TextView)findViewById(R.id.textView_speed_values);
        this.textView_steps_values = (TextView)findViewById(R.id.textView_steps_values);
        this.textView_exerciseTimeGoal_values = (TextView)findViewById(R.id.textView_exerciseTimeGoal_values);
        this.textView_distanceGoal_values = (TextView)findViewById(R.id.textView_distanceGoal_values);
        this.popUpYLabelTextView1 = (TextView)findViewById(R.id.popUpYLabelTextView1);
        
        this.exerciseTitle = (TextView) findViewById(R.id.exerciseTitle);
        this.grid_titile_text = (TextView) findViewById(R.id.grid_titile_text);

        startTimeTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        endTimeTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        averagePaceTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        distanceTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        exerciseTimeTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        exerciseBurnTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        speedTextView.setShadowLayer(3, 1, 1, Color.BLACK);

        stepsTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        exerciseTimeGoalTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        distanceGoalTextView.setShadowLayer(3, 1, 1, Color.BLACK);

        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir.ttc");
        Typeface myFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
        startTimeTextView.setTypeface(myFont);
        endTimeTextView.setTypeface(myFont);
        averagePaceTextView.setTypeface(myFont);
        distanceTextView.setTypeface(myFont);
        exerciseTimeTextView.setTypeface(myFont);
        exerciseBurnTextView.setTypeface(myFont);
        speedTextView.setTypeface(myFont);
        stepsTextView.setTypeface(myFont);
        exerciseTimeGoalTextView.setTypeface(myFont);
        distanceGoalTextView.setTypeface(myFont);

        this.textView_startTime_values.setTypeface(myFont);
        this.textView_endTime_values.setTypeface(myFont);
        this.textView_averagePace_values.setTypeface(myFont);
        this.textView_wakwup_values.setTypeface(myFont);
        this.textView_tobed_values.setTypeface(myFont);
        this.textView_wakeupsecond_values.setTypeface(myFont);
        this.textView_speed_values.setTypeface(myFont);
        this.textView_steps_values.setTypeface(myFont);
        this.textView_exerciseTimeGoal_values.setTypeface(myFont);
        this.textView_distanceGoal_values.setTypeface(myFont);

        this.yLabelTextView = (TextView) findViewById(R.id.yLabelTextView);
        this.popUpYLabelTextView = (TextView) findViewById(R.id.popUpYLabelTextView);
        this.popUpYLabelTextView2 = (TextView) findViewById(R.id.popUpYLabelTextView2);
        this.popUpYLabelTextView1 = (TextView) findViewById(R.id.popUpYLabelTextView1);
        // The first Y labels use per-km units only; updateTextViews rewrites them for miles and
        // also sets the average label on popUpYLabelTextView1.
        if (isPace) {
            yLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
        } else {
            yLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
        }

        this.yLabelTextView.setTypeface(myFont);
        this.popUpYLabelTextView.setTypeface(myFont);
        this.popUpYLabelTextView2.setTypeface(myFont);
        this.popUpYLabelTextView1.setTypeface(myFont);
        this.exerciseTitle.setTypeface(myFont2);
        this.grid_titile_text.setTypeface(myFont2);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void updateTextViews() {
        // Zero and null defaults let a period with no RunInfo show zeros and placeholder times
        // instead of stale figures.
        Date startTime = null, endTime = null;
        float pace = 0, avr_speed = 0;
        long exerciseTime = 0;
        int distance = 0, calories = 0, steps = 0;
        int goalExerciseTimePercentage = 0;
        int goalDistancePercentage = 0;

        Settings settings = Session.getInstance().settings;
        DistanceUnit distanceUnit = DistanceUnit.KM;

        // Without settings the screen uses kilometres and 12-hour time.
        TimeFormat timeFormat = TimeFormat.FORMAT_12;

        DLog.e("", "settings is null : " + (settings == null));

        if (settings != null) {
            distanceUnit = settings.distanceUnit;
            timeFormat = settings.timeFormat;
        }

        // select text Y Label Textview
        if (isPace) {
            this.yLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
            this.popUpYLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
            this.popUpYLabelTextView1.setText(getResources().getText(R.string.Average_Pace));
        } else {
            this.yLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
            this.popUpYLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
            this.popUpYLabelTextView1.setText(getResources().getText(R.string.Average_Speed));
        }

        // Mile mode overwrites the km labels that were just set; the Average label on
        // popUpYLabelTextView1 stays as set above.
        if (distanceUnit == DistanceUnit.MILE) {
            if (isPace) {
                this.yLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                        + getResources().getText(R.string.min_mi_in_lower));
                this.popUpYLabelTextView.setText(getResources().getText(R.string.pace) + "\n"
                        + getResources().getText(R.string.min_mi_in_lower));
            } else {
                this.yLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                        + getResources().getText(R.string.mi_hr_in_lower));
                this.popUpYLabelTextView.setText(getResources().getText(R.string.speed) + "\n"
                        + getResources().getText(R.string.mi_hr_in_lower));
            }

            this.textView_averagePace_values.setText(R.string.Avg_Pacemi);
        }

        if (beginSelectedDate != null) {
            RunInfo runInfo = null;

            // Passing false keeps contentLayout anchored below graphLayout on every update.
            moveCrackerElements(false);

            // MONTHLY loads one month, offset from beginSelectedDate by dateIndex months.
            if (state == State.MONTHLY) {
                Date date = AndUtils.getDateOffsetMonth(beginSelectedDate,
                        dateIndex, timeZone);
                runInfo = RunManager.getInstance().getMonthlyRunInfo(date, 1);
            } else if (state == State.CURRENT_DAY) {
                // CURRENT_DAY loads the single run at currentDayIndex. When the day has more than
                // one run, updateDate adds one extra index for the day total. For example, 3 runs
                // give indexes 0..3, and index 3 loads getDailyRunInfo for the whole day.
                runInfo = RunManager.getInstance().getDailyRunInfoByIndex(
                        beginSelectedDate, currentDayIndex);
                // the last index is the sum of all records of the day
                if (currentDayIndex == noOfCurrentDayRecords - 1
                        && noOfCurrentDayRecords > 1) {
                    runInfo = RunManager.getInstance().getDailyRunInfo(
                            beginSelectedDate, 1);
                }
                // cracker only for daily status
                showCrackerElements(isCracker);

            } else if (state == State.DAILY || state == State.WEEKLY) {
                // DAILY spans one day and WEEKLY spans seven, and dateIndex counts whole spans.
                // For example, WEEKLY with dateIndex 2 starts 14 days from beginSelectedDate and
                // covers 7 days.
                int noOfDay = 1;
                if (state == State.WEEKLY) {
                    noOfDay = 7;
                }
                Date date = AndUtils.getDateOffsetDay(beginSelectedDate,
                        dateIndex * noOfDay, timeZone);
                runInfo = RunManager.getInstance().getDailyRunInfo(date, noOfDay);
            }

            // Without a RunInfo, every figure keeps its zero default and startTimeForIndicator
            // keeps its previous value.
            if (runInfo != null) {
                startTime = runInfo.startTime;
                this.startTimeForIndicator = startTime;
                endTime = runInfo.endTime;
                pace = runInfo.pace;
                distance = runInfo.distance;
                exerciseTime = runInfo.exerciseTime;
                calories = runInfo.calories;
                steps = runInfo.steps;
                goalDistancePercentage = runInfo.goalDistancePercentage;
                goalExerciseTimePercentage = runInfo.goalExercisePercentage;
            }
        }

        if (pace > 0) {
            // Speed is 60 / pace, so a pace of 6 gives 10; a pace of 0 leaves speed at 0 and
            // avoids dividing by zero.
            avr_speed = 1 / (pace / 60.0f);
        }

        // Distance is stored in metres. 5234 becomes 5.234 here and is shown below as 5.23.
        float distanceInKM = (float) distance * 1f / 1000f;

        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        df.setTimeZone(timeZone);

        // Clock times are shown only for single-day states; weekly and monthly views show N/A
        // instead.
        if (state == State.CURRENT_DAY || state == State.DAILY) {

            if (startTime != null) {
                // The 24-hour HH:mm text is set first, and in 12-hour mode it is replaced by the
                // output of dateStringFromCustomFormat.
                startTimeTextView.setText(df.format(startTime));

                if (timeFormat == TimeFormat.FORMAT_12) {
                    String startTimeStr = AndUtils
                            .dateStringFromCustomFormat(startTime, timeZone);
                    startTimeTextView.setText(startTimeStr);
                }
            } else {
                // A missing start time shows 00:00, or 0:00 in 12-hour mode; the end time below
                // follows the same rule.
                startTimeTextView.setText("00:00");

                if (timeFormat == TimeFormat.FORMAT_12) {
                    startTimeTextView.setText("0:00");
                }
            }

            if (endTime != null) {
                endTimeTextView.setText(df.format(endTime));

                if (timeFormat == TimeFormat.FORMAT_12) {
                    String endTimeStr = AndUtils
                            .dateStringFromCustomFormat(endTime, timeZone);
                    endTimeTextView.setText(endTimeStr);
                }
            } else {
                endTimeTextView.setText("00:00");

                if (timeFormat == TimeFormat.FORMAT_12) {
                    endTimeTextView.setText("0:00");
                }
            }

        } else {
            startTimeTextView.setText(""
                    + getResources().getText(R.string.na_in_upper));
            endTimeTextView.setText(""
                    + getResources().getText(R.string.na_in_upper));
        }

        NumberFormat numberFormat;
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        // FLOOR with exactly two fraction digits truncates instead of rounding, so 5.239 shows as
        // 5.23. Locale.US fixes the decimal point as a dot.
        numberFormat.setRoundingMode(RoundingMode.FLOOR);
        distanceTextView.setText(numberFormat.format(distanceInKM));

        // Pace multiplied by 3600 and cast through int. A pace of 6 gives 21600, which is what
        // stringFromTimeInterval receives in km mode.
        long paceIntervalWithSec = (int) (pace * 60f * 60f);

        if (distanceUnit == DistanceUnit.MILE) {
            // In miles, distance goes through kmCovertToMile, the value labels switch to per-mile
            // text, speed becomes kmCovertToMile(1f) times 60 / pace, and the pace interval goes
            // through mileCovertToKm.
            distanceTextView.setText(numberFormat.format(AndUtils.kmCovertToMile(distanceInKM)));
            // set to local : km > miles
            textView_averagePace_values.setText(R.string.Avg_Pacemi);
            textView_speed_values.setText(R.string.Ave_Speedmi);

            if (pace > 0) {
                avr_speed = AndUtils.kmCovertToMile(1f) / (pace / 60.0f);
            }

            paceIntervalWithSec = (long) AndUtils
                    .mileCovertToKm(paceIntervalWithSec * 1.0f);

        } else {
            textView_averagePace_values.setText(R.string.Avg_Pacekm);
            textView_speed_values.setText(R.string.Ave_Speedkm);
        }
        // Speed is formatted while two fraction digits are still set. The digits are then dropped,
        // so calories and steps show as whole numbers with US grouping, for example 12345 as
        // 12,345.
        speedTextView.setText(numberFormat.format(avr_speed));
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);

        averagePaceTextView.setText(AndUtils.stringFromTimeInterval(paceIntervalWithSec));

        exerciseTimeTextView.setText(AndUtils
                .stringFromTimeIntervalWithSecNoPad(exerciseTime));

        exerciseBurnTextView.setText(numberFormat.format(calories));
        stepsTextView.setText(numberFormat.format(steps));
        // Goal percentages are shown as plain integers followed by a percent sign, with no
        // formatting or clamping.
        exerciseTimeGoalTextView.setText(goalExerciseTimePercentage + "%");
        distanceGoalTextView.setText(goalDistancePercentage + "%");

        // cracker update
        if (isCracker) {
            // The cracker circles show the same two goal percentages, but only while isCracker is
            // set.
            updateCrackerElements(goalExerciseTimePercentage,
                    goalDistancePercentage);
        }

        // The title is refreshed last, after every figure for the period has been written.
        updateTitle();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void updateDataset() {
        // Reloads seven bar values from RunManager for the current state. CURRENT_DAY matches no
        // case, so values keeps whatever it already holds.
        Settings settings = Session.getInstance().settings;
        DistanceUnit distanceUnit = DistanceUnit.KM;
        if (settings != null)
            distanceUnit = settings.distanceUnit;

        switch (state) {
            case DAILY:
                values = RunManager.getInstance().getDailyRunValues(
                        beginSelectedDate, 7);
                break;
            case WEEKLY:
                values = RunManager.getInstance().getWeeklyRunValues(
                        beginSelectedDate, 7);

                break;
            case MONTHLY:
                values = RunManager.getInstance().getMonthlyRunValues(
                        beginSelectedDate, 7);
                break;
            default:
                break;
        }

        // Cleared before the new series is added, so the dataset never holds more than one series.
        dataset.clear();

        // Stored values are paces. Speed mode converts each one in place with speedFromPace,
        // before any unit change is applied.
        if (!isPace) {

            for (int k = 0; k < values.size(); k++) {
                float value = values.get(k);
                float speed = AndUtils.speedFromPace(value);
                values.set(k, speed);
            }
        }

        // Adjust the value for Mile Locale
        if (distanceUnit == DistanceUnit.MILE) {
            if (isPace) {
                for (int k = 0; k < values.size(); k++) {
                    float value = values.get(k);
                    float mileToKMValue = AndUtils.mileCovertToKm(value);
                    values.set(k, mileToKMValue);
                }
            } else {
                for (int k = 0; k < values.size(); k++) {
                    float value = values.get(k);
                    float KmToMileValue = AndUtils.kmCovertToMile(value);
                    values.set(k, KmToMileValue);
                }
            }

        }

        for (int i = 0; i < SERIES_NR; i++) {
            CategorySeries series = new CategorySeries("");
            for (int k = 0; k < values.size(); k++) {
                float value = values.get(k);
                series.add(value);
            }

            dataset.addSeries(series.toXYSeries());
        }

        // The redraw animation starts only after the dataset has been rebuilt.
        graphStartAnimation(graphView);
    }

    @Override
    protected void updateRenderer() {
        // update Renderer

        if (values.size() > 0) {

            Float f = Collections.max(values);

            DLog.e("", "f:" + f);
            float maxY = (f + 1f) * 1f;

            renderer.setRange(new double[] { 0.5, 7.5, 0, maxY });

        }

    }

    @Override
    protected void updateGraphView() {
        // repaint graph
        if (state == State.CURRENT_DAY) {
            // hide and show
            this.graphLayout.setVisibility(View.INVISIBLE);

            showCrackerElements(isCracker);
        } else {

            // makeColorList returns one colour per value in the same order, so bar k takes colour
            // entry k.
            customBarChart.setColors(makeColorList(values));
            graphView.repaint();
            // dont show tab view in all time frames except today view

            this.popUpGraphLayout.setVisibility(View.INVISIBLE);
            crackerElementLeftRetivelayout.setVisibility(View.INVISIBLE);
            crackerElementRightRetivelayout.setVisibility(View.INVISIBLE);

            this.graphLayout.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("deprecation")
    protected void updateGraphTextViews() {
        // Adds an average label for the bar at dateIndex to the inherited graph text, and skips it
        // when values is null or dateIndex is past its end.
        super.updateGraphTextViews();

        if (values != null && dateIndex < values.size()) {
            float avrValue = (float) values.get(dateIndex);

            long paceIntervalWithSec = (long) (avrValue * 60f * 60f);

            // Pace mode formats the bar value times 3600 as a time interval. Speed mode copies
            // speedTextView's current text, so it shows the period figure from the last
            // updateTextViews, not the bar value.
            if (isPace) {
                graphRightTextView
                        .setText(getResources().getText(R.string.avg_pace)
                                + ":"
                                + AndUtils
                                .stringFromTimeInterval(paceIntervalWithSec));
            } else {
                graphRightTextView
                        .setText(getResources().getText(R.string.avg_speed)
                                + ":" + speedTextView.getText());
            }
        }
    }

    @Override
    protected void updatePopUpDataset() {
        Settings settings = Session.getInstance().settings;
        DistanceUnit distanceUnit = DistanceUnit.KM;
        if (settings != null)
            distanceUnit = settings.distanceUnit;

        // Only CURRENT_DAY rebuilds the per-minute dataset; for other states popUpDataset and
        // popUpValues keep their last content, but the animation below still runs.
        if (state == State.CURRENT_DAY) {
            popUpDataset.clear();

            // The total index, the last one when there are more than one run, loads the whole day
            // through the single-argument getCurrentDayRunRecord; any other index loads that one
            // run. Both use oneDayDate, not beginSelectedDate.
            if (noOfCurrentDayRecords > 1
                    && currentDayIndex == noOfCurrentDayRecords - 1) {
                runRecord = RunManager.getInstance().getCurrentDayRunRecord(
                        oneDayDate);
                // popUpValues refers to the record's own list, so the conversions below also
                // change runRecord.values.
                popUpValues = runRecord.values;
                DLog.e("Testing sum", "on updatePopUpDataset, sum graph");
            } else {
                runRecord = RunManager.getInstance().getCurrentDayRunRecord(
                        oneDayDate, currentDayIndex);
                popUpValues = runRecord.values;
            }

            // Same conversion order as updateDataset: pace to speed first, then the mile
            // adjustment.
            if (!isPace) {
                for (int k = 0; k < popUpValues.size(); k++) {
                    float value = popUpValues.get(k);
                    float speed = AndUtils.speedFromPace(value);
                    popUpValues.set(k, speed);

                }
            }
            // Adjust the value for Mile Locale
            if (distanceUnit == DistanceUnit.MILE) {
                if (isPace) {
                    for (int k = 0; k < popUpValues.size(); k++) {
                        float value = popUpValues.get(k);
                        float mileToKMValue = AndUtils.mileCovertToKm(value);
                        popUpValues.set(k, mileToKMValue);
                    }
                } else {
                    for (int k = 0; k < popUpValues.size(); k++) {
                        float value = popUpValues.get(k);
                        float KmToMileValue = AndUtils.kmCovertToMile(value);
                        popUpValues.set(k, KmToMileValue);
                    }
                }
            }

            for (int i = 0; i < SERIES_NR; i++) {
                CategorySeries series = new CategorySeries("");
                for (int k = 0; k < popUpValues.size(); k++) {
                    float value = popUpValues.get(k);

                    series.add(value);
                }

                popUpDataset.addSeries(series.toXYSeries());
            }
        }
        graphStartAnimation(popUpGraphView);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void updatePopUpRenderer() {

        // Places the run's start time at 0.5 and its end at size + 0.5, with one bar per minute.
        // For example, 40 values starting at 07:00 give 7:00AM and 7:40AM, with blank ticks at 15
        // and 30. Y runs from 90% of the smallest value up to the largest, so 5..8 gives 4.5..8,
        // and X runs from 0 to size + 1.
        if (popUpValues.size() > 0) {
            if (runRecord != null) {
                int minutes = popUpValues.size();
                popUpRenderer.clearXTextLabels(); // clear X Texts

                // Defaults to 12-hour h:mma and switches to H:mm only when settings exist and ask
                // for 24-hour time.
                SimpleDateFormat format = new SimpleDateFormat("h:mma", Locale.US);
                if(Session.getInstance().settings!=null)
                if (Session.getInstance().settings.timeFormat == TimeFormat.FORMAT_24)
                    format = new SimpleDateFormat("H:mm", Locale.US);
                format.setTimeZone(timeZone);

                // The end label time is the start time plus one minute per value, computed in
                // timeZone.
                Date endDate = AndUtils.getDateOffsetMinute(runRecord.startTime,
                        minutes, timeZone);

                popUpRenderer.addXTextLabel(0.5,
                        format.format(runRecord.startTime));
                popUpRenderer.addXTextLabel(popUpValues.size() + 0.5,
                        format.format(endDate));

                // add x label in every 15minute
                for (int i = 15; i < minutes - 1; i = i + 15) {
                    // The loop stops below minutes - 1, so 31 values get a tick only at 15,
                    // because 30 is not below 30.
                    popUpRenderer.addXTextLabel(i, "");
                }
            }

            Float f = Collections.max(popUpValues);
            DLog.e("", "popUpValues f:" + f);
            double maxY = f * 1f;
            f = Collections.min(popUpValues);
            // With the floor at 90% of the minimum, even the smallest bar keeps some visible
            // height above the axis.
            double minY = f * 0.9f;

            double left = 0.0;
            double totalWidth = popUpValues.size() + 1;
            popUpRenderer.setRange(new double[] { left, totalWidth, minY, maxY });
        } else {
            // With no values, the old labels are cleared and a fixed range that holds no data is
            // set.
            popUpRenderer.clearXTextLabels();
            popUpRenderer.setRange(new double[] { -0.5, 2.0, 0.0, 0.0 });
        }

    }

    /**
     * Builds one colour entry per value, in list order, for CustomBarChart.setColors. The
     * threshold starts at 12 and is turned into a speed with speedFromPace in speed mode. Each
     * value is then compared against half the threshold and against the full threshold.
     */
    private List<Integer> makeColorList(List<Float> values) {
        List<Integer> list = new ArrayList<Integer>();

        float indicatorValue = 12f;
        if (!isPace) {
            indicatorValue = AndUtils.speedFromPace(indicatorValue); // speed
            // value

        }

        DLog.e("", "indicator = " + indicatorValue + ", the bool is : " + isPace
                + ", i/2 : " + indicatorValue / 2);
        for (Float f : values) {

            if (f < (indicatorValue / 2.0)) {
                list.add(Color.parseColor("#7aec21"));
            } else if (f < indicatorValue) {
                list.add(Color.parseColor("#7aec21"));
            } else {
                list.add(Color.parseColor("#7aec21"));
            }
        }
        return list;
    }

    @Override
    protected void updatePopUpGraphView() {
        // In CURRENT_DAY this recolours and repaints the per-minute chart and makes its layout
        // visible; showCrackerElements then chooses between the chart content and the goal
        // layouts. Other states only hide the chart.
        if (state == State.CURRENT_DAY) {
            customPopUpBarChart.setColors(makeColorList(popUpValues));
            popUpGraphView.repaint();
            this.popUpGraphLayout.setVisibility(View.VISIBLE);

            showCrackerElements(isCracker);
        } else {
            this.popUpGraphLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void updateDate() {
        // Recounts the runs for beginSelectedDate after the inherited update, and adds one index
        // for the day total when there are at least two. So 3 runs give 4 indexes, 1 run stays 1
        // and 0 stays 0.
        super.updateDate();
        noOfCurrentDayRecords = RunManager.getInstance()
                .getNoOfRunRecords(beginSelectedDate);

        if (noOfCurrentDayRecords > 1) {
            noOfCurrentDayRecords = noOfCurrentDayRecords + 1;
            // added one count for sum record
        }
    }

    // to update default date

    protected void setLastDateToOneDayDate() {
        // Sets oneDayDate to today's normalized date in timeZone and counts its runs; unlike
        // updateDate, it adds no extra index for the day total.
        Date dateFromSystem = AndUtils.getAppDateFromSystemDate(
                new Date(), timeZone);
        oneDayDate = AndUtils.getNormalizedDate(dateFromSystem, timeZone);

        if (oneDayDate != null) {
            noOfCurrentDayRecords = RunManager.getInstance()
                    .getNoOfRunRecords(oneDayDate);
        }
    }

    @Override
    protected void setupRadioButton() {
        // Binds the pace/speed group, gives both buttons ProximaNova-Light and attaches
        // radioListener, which is the only place in this class that flips isPace.
        this.paceRadioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
        this.pace_Btn = (RadioButton) findViewById(R.id.pace);
        this.speed_Btn = (RadioButton) findViewById(R.id.speed);

        Typeface myFont1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");

        this.pace_Btn.setTypeface(myFont1);
        this.speed_Btn.setTypeface(myFont1);

        paceRadioGroup.setOnCheckedChangeListener(radioListener);
    }

    @SuppressWarnings("deprecation")
    protected void setUpCrackerElements() {
        /*
         * setup popUpGraphContentLayout, popUpYLabelTextView,
         * crackerElementLeftRetivelayout, crackerElementRightRetivelayout,
         * goalDistanceImage, exericseTimeImage, goalDistanceValue,
         * exerciseTimeValue, goalDistanceName, exerciseTimeName
         */

        popUpGraphContentLayout = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
        // popUpYLabelView uses the same id as popUpYLabelTextView, so showCrackerElements hides
        // the same view whose text updateTextViews sets.
        popUpYLabelView = (TextView) findViewById(R.id.popUpYLabelTextView);
        crackerElementLeftRetivelayout = (RelativeLayout) findViewById(R.id.crackerElementLeftRetivelayout);
        crackerElementRightRetivelayout = (RelativeLayout) findViewById(R.id.crackerElementRightRetivelayout);
        goalDistanceImage = (ImageView) findViewById(R.id.goalDistanceImage);
        exericseTimeImage = (ImageView) findViewById(R.id.goalExerciseTimeImage);
        goalDistanceValue = (TextView) findViewById(R.id.goalDistanceValue);
        exerciseTimeValue = (TextView) findViewById(R.id.exerciseTimeValue);
        goalDistanceName = (TextView) findViewById(R.id.goalDistanceName);
        exerciseTimeName = (TextView) findViewById(R.id.exerciseTimeName);

        // The goal figures and names use boombox2 with the same 3px black shadow as the other
        // figures.
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/boombox2.ttf");
        goalDistanceValue.setTypeface(myFont);
        goalDistanceValue.setShadowLayer(3, 1, 1, Color.BLACK);
        exerciseTimeValue.setTypeface(myFont);
        exerciseTimeValue.setShadowLayer(3, 1, 1, Color.BLACK);
        goalDistanceName.setTypeface(myFont);
        goalDistanceName.setShadowLayer(3, 1, 1, Color.BLACK);
        exerciseTimeName.setTypeface(myFont);
        exerciseTimeName.setShadowLayer(3, 1, 1, Color.BLACK);


        // Both goal layouts start invisible until showCrackerElements is called with isCracker
        // true.
        crackerElementLeftRetivelayout.setVisibility(View.INVISIBLE);
        crackerElementRightRetivelayout.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void showCrackerElements(Boolean isCracker) {

        // Without a logged-in user nothing changes, so visibility stays as the layout or earlier
        // calls left it. Otherwise the method swaps between the goal layouts and the pop-up chart
        // with its Y label and pace/speed buttons. INVISIBLE keeps their space, so the surrounding
        // layout does not shift.
        if (Session.getInstance().user != null) {// only when a user is logged in

            if (isCracker) {
                // hide graph view
                this.popUpGraphContentLayout.setVisibility(View.INVISIBLE);
                this.popUpYLabelView.setVisibility(View.INVISIBLE);
                // hide radio Group
                this.paceRadioGroup.setVisibility(View.INVISIBLE);
                // show layout
                crackerElementLeftRetivelayout.setVisibility(View.VISIBLE);
                crackerElementRightRetivelayout.setVisibility(View.VISIBLE);
            } else {
                // show graph view
                this.popUpGraphContentLayout.setVisibility(View.VISIBLE);
                this.popUpYLabelView.setVisibility(View.VISIBLE);
                // show radio Group
                this.paceRadioGroup.setVisibility(View.VISIBLE);
                // hide layout
                crackerElementLeftRetivelayout.setVisibility(View.INVISIBLE);
                crackerElementRightRetivelayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void moveCrackerElements(Boolean toMove) {
        // Anchors contentLayout below groupButtonLayout when toMove is true, and below graphLayout
        // otherwise. addRule with BELOW replaces any earlier BELOW anchor, so repeated calls do
        // not stack rules.
        if (toMove) {
            DLog.e("DLog", "on moveCrackerElements... toMove:" + toMove);
            RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.groupButtonLayout);
            contentLayout.setLayoutParams(lp);
        } else {
            DLog.e("DLog", "on moveCrackerElements... toMove:" + toMove);
            RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.graphLayout);
            contentLayout.setLayoutParams(lp);
        }
    }

    /*
     * reads the settings distance unit without using it
     */
    protected void setUpForMile() {
        Settings settings = Session.getInstance().settings;
        if (settings != null) {
            DistanceUnit distanceUnit = Session.getInstance().settings.distanceUnit;

            DistanceUnit DISTANCE_UNIT_MILE = Settings.DistanceUnit.MILE;
        }
    }

    private void updateCrackerElements(int goalExerciseTimePercentage,
                                       int goalDistancePercentage) {
        // Writes both percentages as text, then redraws each circle image through
        // UIUtils.updateCircle and keeps the returned view in the field; with no context, only the
        // text changes.
        exerciseTimeValue.setText(goalExerciseTimePercentage + "%");
        goalDistanceValue.setText(goalDistancePercentage + "%");
        if (context != null) {
            exericseTimeImage = UIUtils.updateCircle(context, exericseTimeImage, goalExerciseTimePercentage);
            goalDistanceImage = UIUtils.updateCircle(context, goalDistanceImage, goalDistancePercentage);
        }

    }

}
