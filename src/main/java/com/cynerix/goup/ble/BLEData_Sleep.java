package com.cynerix.goup.ble;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gathers a sleep record from its SLEEP packet and the SLEEP_STATES packets after it, and stores it
 * once all its minutes have come.
 */
public class BLEData_Sleep {
	private Date startTime;
	private int minutes;
	private List<Integer> states = new ArrayList<Integer>();

	/**
	 * Takes a SLEEP or SLEEP_STATES packet; returns false for any other packet.
	 */
	public boolean parse(byte[] packet) {
		if (packet[0] == BLEService.SLEEP) {
			startTime = BLEService.getDate(packet, 1, Session.getInstance().appTimeZone);
			minutes = BLEService.getInt(packet, 6, 2);
			states.clear();
		} else if (packet[0] == BLEService.SLEEP_STATES) {
			// One state per byte from byte 1, up to 19 per packet, stopping at minutes. The cast
			// keeps a byte's sign, so values above 127 come out negative.
			for (int i = 1; i < packet.length && states.size() < minutes; i++) {
				states.add((int) packet[i]);
			}
		} else {
			return false;
		}
		// With minutes 0 the record is stored from the SLEEP packet alone. Clearing startTime
		// prevents a second save.
		if (startTime != null && states.size() == minutes) {
			SleepManager.getInstance().saveSleep(startTime, states);
			startTime = null;
		}
		return true;
	}
}
