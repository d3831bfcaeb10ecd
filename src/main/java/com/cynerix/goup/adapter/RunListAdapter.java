/*
 * Shows a caller-supplied list of RunInfo, one row per run. Each row has the start time in the
 * session's app time zone, the distance in the unit set in the given settings, and the step count.
 * getRunInfo and getSteps give callers the run, or its steps, at a list position.
 */
package com.cynerix.goup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The runs to calibrate from: when each started, how far it went and its steps.
 */
public class RunListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as given, so later changes to the list appear once the adapter is
	 * notified.
	 */
	private List<RunInfo> runList;
	private Settings settings;

	public RunListAdapter(Context context, List<RunInfo> runList, Settings settings) {
		this.context = context;
		this.runList = runList;
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return runList.size();
	}

	@Override
	public Object getItem(int position) {
		return runList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public RunInfo getRunInfo(int position) {
		return runList.get(position);
	}

	public int getSteps(int position) {
		return runList.get(position).steps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, and every text view is set again below, so nothing carries over from
		// the run shown before.
		View row = convertView != null ? convertView : View.inflate(context, R.layout.run_list_row, null);
		RunInfo runInfo = runList.get(position);
		// Built per row, so the session's current app time zone always applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(Session.getInstance().appTimeZone);
		((TextView) row.findViewById(R.id.dateTextView)).setText(format.format(runInfo.startTime));
		// distance is in metres. For example, 2500 gives 2.50 km, and in miles that km figure is
		// passed to the conversion helper.
		float km = runInfo.distance / 1000f;
		String distance = settings.distanceUnit == Settings.DistanceUnit.KM
				? String.format(Locale.US, "%.2f %s", km, context.getString(R.string.km))
				: String.format(Locale.US, "%.2f %s", AndUtils.kmCovertToMile(km), context.getString(R.string.mile));
		((TextView) row.findViewById(R.id.distanceTextView)).setText(distance);
		((TextView) row.findViewById(R.id.stepsTextView)).setText(runInfo.steps + " " + context.getString(R.string.steps));
		return row;
	}
}
