package com.cynerix.goup.model;

/**
 * A reminder the band shows: its times are seconds of the day, intervalTime is in seconds, and
 * days holds Monday..Sunday.
 */
public class Reminder {
	public int eventID;
	public String name;
	/**
	 * Seconds from midnight: 08:30 is 30600.
	 */
	public long startTime;
	public long endTime;
	public long alarmTime;
	public long intervalTime;
	public boolean repeat;
	/**
	 * days[0] is Monday and days[6] is Sunday.
	 */
	public boolean[] days = new boolean[7];

	public Reminder(String name) {
		this.name = name;
	}
}
