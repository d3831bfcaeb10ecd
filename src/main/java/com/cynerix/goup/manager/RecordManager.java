package com.cynerix.goup.manager;

import android.database.Cursor;

import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the managers over the band's records: the current user's rows, read over spans of time
 * in the app's time zone.
 */
abstract class RecordManager extends DataManager {

	protected int getUserID() {
		User user = Session.getInstance().user;
		// With no user, 0 is used, so queries find only rows stored under 0.
		return user == null ? 0 : user.userID;
	}

	protected Settings getSettings() {
		Settings settings = Session.getInstance().settings;
		// Fresh defaults spare callers a null check, but changes to them are not kept.
		return settings == null ? new Settings() : settings;
	}

	protected Date offset(Date date, int field, int amount) {
		return AndUtils.getDateOffset(date, field, amount, Session.getInstance().appTimeZone);
	}

	/**
	 * The first column of the query's first row, 0 when it is null.
	 */
	protected long queryLong(String sql, Object... values) {
		Cursor c = getDatabase().rawQuery(sql, args(values));
		long result = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return result;
	}

	protected static int percentage(long value, long goal) {
		// Truncated: 750 of 1000 gives 75. A goal of 0 or less gives 0.
		return goal > 0 ? (int) (value * 100 / goal) : 0;
	}

	/**
	 * The value charted for the span from..to, to excluded.
	 */
	protected abstract float getValue(Date from, Date to);

	/**
	 * count values, one for each span of amount calendar fields from begin on.
	 */
	protected List<Float> getValues(Date begin, int count, int field, int amount) {
		List<Float> values = new ArrayList<Float>();
		for (int i = 0; i < count; i++) {
			// Each span ends where the next starts: amount 7 gives 0..7, 7..14, so no record
			// counts twice.
			values.add(getValue(offset(begin, field, i * amount), offset(begin, field, (i + 1) * amount)));
		}
		return values;
	}

	protected void clear(String table, User user) {
		getDatabase().delete(table, "user_id = ?", args(user.userID));
	}
}
