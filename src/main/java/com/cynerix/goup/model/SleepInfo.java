package com.cynerix.goup.model;

import java.util.Date;

/**
 * Sleep totals in seconds over a period; startTime and endTime are null when nothing was recorded.
 */
public class SleepInfo {
	/**
	 * deepSleepTime plus lightSleepTime; awake time is not included.
	 */
	public long sleepTime;
	public long deepSleepTime;
	public long lightSleepTime;
	public long wakeUpTime;
	public Date startTime;
	public Date endTime;

	public SleepInfo(long sleepTime, long deepSleepTime, long lightSleepTime, long wakeUpTime, Date startTime, Date endTime) {
		this.sleepTime = sleepTime;
		this.deepSleepTime = deepSleepTime;
		this.lightSleepTime = lightSleepTime;
		this.wakeUpTime = wakeUpTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
