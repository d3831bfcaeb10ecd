package com.cynerix.goup.manager;

/**
 * Told when the reminders have been sent to the band, or could not be.
 */
public interface ReminderManagerListener {
	/**
	 * isOK false means the reminders did not reach the band.
	 */
	public void onSyncReminder(boolean isOK);
}
