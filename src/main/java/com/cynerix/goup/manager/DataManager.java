package com.cynerix.goup.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;

import java.util.Date;

/**
 * Base of the managers over the database: the application context and the database it opens.
 */
abstract class DataManager {
	protected Context context;

	/**
	 * Must be called before any query, since getDatabase uses this context.
	 */
	public void setUp(Context context) {
		this.context = context;
	}

	protected SQLiteDatabase getDatabase() {
		return GoUpDB.getInstance(context).getWritableDatabase();
	}

	protected static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Dates go in as epoch milliseconds, matching the stored date and time columns.
			// Anything else goes in by its string form, so null becomes "null".
			args[i] = values[i] instanceof Date ? "" + ((Date) values[i]).getTime() : "" + values[i];
		}
		return args;
	}
}
