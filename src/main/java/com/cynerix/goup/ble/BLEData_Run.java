package com.cynerix.goup.ble;

import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gathers a run from its RUN packet and the RUN_DISTANCES packets after it, and stores it once all
 * its minutes have come.
 */
public class BLEData_Run {
	private Date startTime;
	private int steps;
	private int calories;
	private int minutes;
	private List<Integer> distances = new ArrayList<Integer>();

	/**
	 * Takes a RUN or RUN_DISTANCES packet; returns false for any other packet.
	 */
	public boolean parse(byte[] packet) {
		if (packet[0] == BLEService.RUN) {
			startTime = BLEService.getDate(packet, 1, Session.getInstance().appTimeZone);
			steps = BLEService.getInt(packet, 6, 3);
			calories = BLEService.getInt(packet, 9, 2);
			minutes = BLEService.getInt(packet, 11, 2);
			// A new RUN drops any distances left from a run that never completed.
			distances.clear();
		} else if (packet[0] == BLEService.RUN_DISTANCES) {
			// Two bytes per minute from byte 1 give at most 9 values per 20-byte packet. Stopping
			// at minutes leaves out the zero padding of the last packet.
			for (int i = 1; i + 1 < packet.length && distances.size() < minutes; i += 2) {
				distances.add(BLEService.getInt(packet, i, 2));
			}
		} else {
			return false;
		}
		// With minutes 0 the run is saved straight from the RUN packet. Clearing startTime stops
		// later packets from saving it twice.
		if (startTime != null && distances.size() == minutes) {
			RunManager.getInstance().saveRun(startTime, steps, calories, distances);
			startTime = null;
		}
		return true;
	}
}
