/*
 * Holds a run's start time and two float series, keeping the caller's list references rather than
 * copies.
 */
package com.cynerix.goup.model;

import java.util.Date;
import java.util.List;

public class RunRecord {
	public Date startTime;
	public List<Float> values;
	public List<Float> speedKmPerMinutes;

	public RunRecord(Date startTime, List<Float> values, List<Float> speedKmPerMinutes) {
		this.startTime = startTime;
		this.values = values;
		this.speedKmPerMinutes = speedKmPerMinutes;
	}
}
