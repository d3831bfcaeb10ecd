package com.cynerix.goup.model;

import java.util.Date;
import java.util.List;

/**
 * One night from startTime on, one State ordinal per minute.
 */
public class SleepRecord {

	public enum State {
		/**
		 * Ordinals are saved as single digits in the sleep table, so keep this order and stay
		 * under ten values.
		 */
		WAKE_UP, LIGHT_SLEEP, DEEP_SLEEP
	}

	public Date startTime;
	public List<Integer> values;

	public SleepRecord(Date startTime, List<Integer> values) {
		this.startTime = startTime;
		// The list is kept as given, so later changes to it show here.
		this.values = values;
	}
}
