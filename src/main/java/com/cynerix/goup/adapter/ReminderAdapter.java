/*
 * Lists the reminders in ReminderManager's shared list and edits those Reminder objects in place,
 * with no copy. Renames, time changes and removals go through changed(), which sets hasChanged and
 * rebuilds the rows. Checkbox edits only set the flag, because the box already shows its new
 * state. Times are shown in the session settings' time format, or 12-hour when there are no
 * settings.
 */
package com.cynerix.goup.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldarel.smartwear.R;
import com.cynerix.goup.dialogfragment.TimePickerDialogFragment;
import com.cynerix.goup.manager.ReminderManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Reminder;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;

import java.util.List;

/**
 * The rows of ReminderManager's reminders; a tap on a row's name or time edits it, the boxes pick
 * the days and repeat, and hasChanged tells that something was edited.
 */
public class ReminderAdapter extends BaseAdapter {
	/**
	 * The boxes are in row order: index d maps to reminder.days[d], so each days array must hold
	 * at least seven entries.
	 */
	private static final int[] DAY_BOXES = { R.id.checkBox0, R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4,
			R.id.checkBox5, R.id.checkBox6 };
	private Context context;
	/**
	 * Set on any edit and never cleared here.
	 */
	public boolean hasChanged = false;

	public ReminderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The manager's list is read on every call rather than cached, so removals show at once in the
	 * count and the rows.
	 */
	private List<Reminder> getReminders() {
		return ReminderManager.getInstance().reminders;
	}

	@Override
	public int getCount() {
		return getReminders().size();
	}

	@Override
	public Object getItem(int position) {
		return getReminders().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids after a removed reminder shift down by one.
		return position;
	}

	/**
	 * notifyDataSetChanged rebuilds the rows so that new names, times and removals appear.
	 */
	private void changed() {
		hasChanged = true;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time and convertView is ignored. On a reused row,
		// setChecked below would fire the previous reminder's listener before it is replaced.
		View row = View.inflate(context, R.layout.list_item_reminder, null);
		final Reminder reminder = getReminders().get(position);
		Settings settings = Session.getInstance().settings;
		// With no settings in the session, clock times fall back to 12-hour display.
		Settings.TimeFormat timeFormat = settings == null ? Settings.TimeFormat.FORMAT_12 : settings.timeFormat;

		TextView nameTextView = (TextView) row.findViewById(R.id.eventNameTextView);
		nameTextView.setText(context.getString(R.string.event_name_label) + " " + reminder.name);
		nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText input = new EditText(context);
				input.setText(reminder.name);
				new AlertDialog.Builder(context).setTitle(R.string.enter_event_name).setView(input)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								reminder.name = input.getText().toString();
								changed();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		bindTime(row, R.id.startTimeTextView, R.string.start_time_label, AndUtils.stringFromTimeIntervalNoPad(reminder.startTime, timeFormat), reminder, 0);
		bindTime(row, R.id.endTimeTextView, R.string.end_time_label, AndUtils.stringFromTimeIntervalNoPad(reminder.endTime, timeFormat), reminder, 1);
		bindTime(row, R.id.alarmTimeTextView, R.string.alarm_time_label, AndUtils.stringFromTimeIntervalNoPad(reminder.alarmTime, timeFormat), reminder, 2);
		// The interval uses the overload without a time format, unlike the three clock times
		// above.
		bindTime(row, R.id.intervalTimeTextView, R.string.interval_time_label, AndUtils.stringFromTimeIntervalNoPad(reminder.intervalTime), reminder, 3);

		for (int d = 0; d < DAY_BOXES.length; d++) {
			final int day = d;
			CheckBox box = (CheckBox) row.findViewById(DAY_BOXES[d]);
			// The box is checked before its listener is attached, so showing the stored state is
			// not recorded as an edit.
			box.setChecked(reminder.days[d]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					reminder.days[day] = isChecked;
					// Only the flag is set here, with no refresh, since the box already shows its
					// new state and a refresh would rebuild the row mid-click.
					hasChanged = true;
				}
			});
		}
		CheckBox repeatBox = (CheckBox) row.findViewById(R.id.checkBox7);
		repeatBox.setChecked(reminder.repeat);
		repeatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				reminder.repeat = isChecked;
				hasChanged = true;
			}
		});

		row.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is by object from the shared list. changed() then rebuilds the rows, and
				// every row after it moves up one position.
				getReminders().remove(reminder);
				changed();
			}
		});
		return row;
	}

	/**
	 * Shows one of the reminder's times, 0..3 for start, end, alarm and interval, and edits it on a
	 * tap.
	 */
	private void bindTime(View row, int viewID, int labelID, String text, final Reminder reminder, final int which) {
		TextView textView = (TextView) row.findViewById(viewID);
		textView.setText(context.getString(labelID) + " " + text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The times are read at tap time rather than bind time, so the picker opens at the
				// reminder's current value.
				long[] times = { reminder.startTime, reminder.endTime, reminder.alarmTime, reminder.intervalTime };
				int[] hourAndMinute = AndUtils.timesFromTimeInterval(times[which]);
				TimePickerDialogFragment popUp = new TimePickerDialogFragment();
				popUp.hour = hourAndMinute[0];
				popUp.minute = hourAndMinute[1];
				popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						long time = AndUtils.intervalFromTimes(hourOfDay, minute);
						// which picks the field to write, matching its index in times above.
						if (which == 0) reminder.startTime = time;
						else if (which == 1) reminder.endTime = time;
						else if (which == 2) reminder.alarmTime = time;
						else reminder.intervalTime = time;
						changed();
					}
				};
				// The cast requires context to be an Activity; any other Context throws here.
				popUp.show(((Activity) context).getFragmentManager(), "");
			}
		});
	}
}
