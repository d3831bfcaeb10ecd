/*
 * Keeps one shared in-memory list of the current user's reminders: load fills it from the reminder
 * table, screens edit it in place, save writes it back and sync hands it to DeviceManager for the
 * band. The outcome of a sync reaches the one registered listener through onSyncFinished. Because
 * save rewrites all the user's rows from the list, load must run first or the stored reminders are
 * replaced by whatever the list holds.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.model.Reminder;
import com.cynerix.goup.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's reminders, the list the reminder screen edits.
 */
public class ReminderManager extends DataManager {
	public static final String TAG = "ReminderManager";
	private static ReminderManager instance;
	private ReminderManagerListener listener;
	/**
	 * Column names of the seven day flags, Monday first; index i matches reminder.days[i] and
	 * cursor column 7 + i in load, so this order must match the SELECT list.
	 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };

	/**
	 * Public and reused: load clears and refills this same object, so a screen holding the
	 * reference sees the new contents.
	 */
	public List<Reminder> reminders = new ArrayList<Reminder>();

	public static synchronized ReminderManager getInstance() {
		if (instance == null) {
			instance = new ReminderManager();
		}
		return instance;
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null stops reports.
	 */
	public void setListener(ReminderManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list with the user's saved reminders; no user empties it.
	 */
	public void load(User user) {
		// Cleared before the null check so that with no user the list ends empty rather than
		// keeping the previous user's reminders.
		reminders.clear();
		if (user == null) {
			return;
		}
		// Ordered by event_id so the list comes back in the order save numbered it.
		Cursor c = getDatabase().rawQuery("SELECT event_id, name, start_time, end_time, alarm_time, interval_time, repeat, "
				+ "monday, tuesday, wednesday, thursday, friday, saturday, sunday FROM reminder WHERE user_id = ? ORDER BY event_id",
				args(user.userID));
		while (c.moveToNext()) {
			Reminder reminder = new Reminder(c.getString(1));
			reminder.eventID = c.getInt(0);
			reminder.startTime = c.getLong(2);
			reminder.endTime = c.getLong(3);
			reminder.alarmTime = c.getLong(4);
			reminder.intervalTime = c.getLong(5);
			reminder.repeat = c.getInt(6) != 0;
			for (int i = 0; i < DAYS.length; i++) {
				reminder.days[i] = c.getInt(7 + i) != 0;
			}
			reminders.add(reminder);
		}
		c.close();
	}

	/**
	 * Sends the list to the user's band; onSyncReminder tells how it went, once it has.
	 */
	public void sync() {
		// Sends the list as it is now, including edits not yet saved.
		DeviceManager.getInstance().syncReminders(reminders);
	}

	void onSyncFinished(boolean isOK) {
		if (listener != null) {
			listener.onSyncReminder(isOK);
		}
	}

	/**
	 * Saves the list as the user's reminders, numbered in list order.
	 */
	public void save(User user) {
		SQLiteDatabase db = getDatabase();
		// Deletes then reinserts every reminder, so removed ones disappear and ids are renumbered:
		// a list whose ids were 0, 2, 5 is stored as 0, 1, 2. Unlike load, this needs a non-null
		// user.
		db.delete("reminder", "user_id = ?", args(user.userID));
		for (int i = 0; i < reminders.size(); i++) {
			Reminder reminder = reminders.get(i);
			// The in-memory reminder gets the same id as its new row.
			reminder.eventID = i;
			ContentValues v = new ContentValues();
			v.put("event_id", i);
			v.put("user_id", user.userID);
			v.put("name", reminder.name);
			v.put("start_time", reminder.startTime);
			v.put("end_time", reminder.endTime);
			v.put("alarm_time", reminder.alarmTime);
			v.put("interval_time", reminder.intervalTime);
			v.put("repeat", reminder.repeat);
			for (int d = 0; d < DAYS.length; d++) {
				v.put(DAYS[d], reminder.days[d]);
			}
			db.insert("reminder", null, v);
		}
	}
}
