package com.cynerix.goup.ble;

import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.Session;

import java.util.TimeZone;

/**
 * Takes the band's daily and hourly activity records apart and stores them.
 */
public class BLEData_Daily {

	/**
	 * Stores a DAILY or HOURLY packet; returns false for any other packet.
	 */
	public boolean parse(byte[] packet) {
		// The same zone the band's dates are written in.
		TimeZone timeZone = Session.getInstance().appTimeZone;
		if (packet[0] == BLEService.DAILY) {
			// Fields at bytes 1, 6, 9, 12 and 14 as in DAILY. Active minutes are multiplied by 60
			// as a long, so 45 becomes 2700.
			ActivityManager.getInstance().saveDailyActivity(BLEService.getDate(packet, 1, timeZone), BLEService.getInt(packet, 6, 3),
					BLEService.getInt(packet, 9, 3), BLEService.getInt(packet, 12, 2), BLEService.getInt(packet, 14, 2) * 60L);
		} else if (packet[0] == BLEService.HOURLY) {
			ActivityManager.getInstance().saveHourlySteps(BLEService.getDate(packet, 1, timeZone), BLEService.getInt(packet, 6, 2));
		} else {
			return false;
		}
		return true;
	}
}
