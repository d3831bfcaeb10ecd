package com.cynerix.goup.util;

import android.util.Log;

/**
 * App logging. A null message is logged as "null" instead of throwing.
 */
public class DLog {

	public static void e(String tag, String msg) {
		// Every message goes out at error level.
		Log.e(tag, msg == null ? "null" : msg);
	}
}
