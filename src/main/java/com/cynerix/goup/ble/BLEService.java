package com.cynerix.goup.ble;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The band's Bluetooth LE service and the packets spoken over it, for the app and the band alike.
 *
 * The app writes 20-byte packets to COMMAND; the band notifies 20-byte packets on EVENT. Byte 0 is
 * the command code; numbers are unsigned big-endian; text is zero-padded; a date is five bytes:
 * year - 2000, month (1-12), day, hour, minute, in the app's time zone. The band answers each
 * request below with a packet of the same code whose byte 1 is 0 on success; the LINK answer
 * carries the band's details instead. Battery level, firmware (BLE) version and heart rate use the
 * standard services.
 */
public class BLEService {
	/**
	 * 16-bit IDs placed in the Bluetooth base UUID; see uuid.
	 */
	public static final UUID SERVICE = uuid(0xfff0);
	public static final UUID COMMAND = uuid(0xfff1);
	public static final UUID EVENT = uuid(0xfff2);
	/**
	 * The standard Client Characteristic Configuration descriptor.
	 */
	public static final UUID CLIENT_CONFIG = uuid(0x2902);
	public static final UUID DEVICE_INFO = uuid(0x180a);
	public static final UUID FIRMWARE_REVISION = uuid(0x2a26);
	public static final UUID BATTERY = uuid(0x180f);
	public static final UUID BATTERY_LEVEL = uuid(0x2a19);
	public static final UUID HEART_RATE = uuid(0x180d);
	public static final UUID HEART_RATE_MEASUREMENT = uuid(0x2a37);

	public static final int PACKET_SIZE = 20;

	/** date (5): the band's clock. Answer: version (2), made on y m d (3), model (8), serial (6). */
	public static final int LINK = 0x01;
	public static final int CLOSE_LINK = 0x02;
	/** Three packets, part 1..3 in byte 1; one answer. See DeviceManager.syncSettings. */
	public static final int SETTINGS = 0x03;
	/** walk stride, run stride, in cm (1 each). */
	public static final int CALIBRATION = 0x04;
	/** daily calorie goal (2). */
	public static final int CALORIES = 0x05;
	/** the user's name (19). */
	public static final int USERNAME = 0x06;
	/** vibration on (1), then the NotificationMode of each NotificationType in order (1 each). */
	public static final int VIBRATION = 0x07;
	/** The band sends its records, then answers. */
	public static final int DATA = 0x08;
	public static final int CLEAR_DATA = 0x09;
	/** index (1), count (1), name (17). Answer: status (1), index (1). */
	public static final int EVENT_NAME = 0x0a;
	/**
	 * index (1), start, end, alarm, interval in minutes (2 each), repeat (1), days Monday=bit 0 (1).
	 * Answer: status (1), index (1).
	 */
	public static final int REMINDER = 0x0b;

	/** Records: date (5, the day), steps (3), metres (3), calories (2), active minutes (2). */
	public static final int DAILY = 0x10;
	/** date (5, the hour), steps (2). */
	public static final int HOURLY = 0x11;
	/** start date (5), minutes (2); the SLEEP_STATES packets follow, 19 states each. */
	public static final int SLEEP = 0x12;
	public static final int SLEEP_STATES = 0x13;
	/** start date (5), steps (3), calories (2), minutes (2); the RUN_DISTANCES packets follow. */
	public static final int RUN = 0x14;
	/** metres of each minute (2 each, 9 per packet). */
	public static final int RUN_DISTANCES = 0x15;

	/** Relays, not answered: a caller's name (19), UTF-8 or GB2312. */
	public static final int CALL = 0x20;
	public static final int CALL_GB2312 = 0x21;
	public static final int END_CALL = 0x22;
	/** index (1), count (1), then 17 bytes of "sender\nbody", UTF-8 or GB2312. */
	public static final int SMS = 0x23;
	public static final int SMS_GB2312 = 0x24;
	public static final int ANALOG_SMS = 0x25;
	public static final int EMAIL = 0x26;
	/** the NotificationType ordinal (1). */
	public static final int SOCIAL = 0x27;
	public static final int STOP_NOTIFICATION = 0x28;

	/** Sent by the band when its wearer asks for help. */
	public static final int EMERGENCY = 0x30;

	/**
	 * Puts the 16-bit value into the Bluetooth base UUID: 0xfff0 gives
	 * 0000fff0-0000-1000-8000-00805f9b34fb.
	 */
	private static UUID uuid(int shortUuid) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

	/**
	 * All bytes after the code start at 0, which is the padding the band reads.
	 */
	public static byte[] packet(int command) {
		byte[] packet = new byte[PACKET_SIZE];
		packet[0] = (byte) command;
		return packet;
	}

	/**
	 * Writes big-endian, low byte last: length 2 and value 300 give 0x01, 0x2c. Bits beyond length
	 * bytes are dropped.
	 */
	public static void putInt(byte[] packet, int offset, int length, int value) {
		for (int i = length - 1; i >= 0; i--) {
			packet[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * Reads unsigned big-endian: 0x01, 0x2c gives 300. Lengths up to 3 always give a non-negative
	 * value; length 4 can come out negative.
	 */
	public static int getInt(byte[] packet, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (packet[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Text is cut at length bytes, which can split a multibyte character. Bytes after shorter text
	 * are left as they were, zero in a new packet.
	 */
	public static void putText(byte[] packet, int offset, int length, String text, Charset charset) {
		byte[] bytes = text.getBytes(charset);
		System.arraycopy(bytes, 0, packet, offset, Math.min(length, bytes.length));
	}

	/**
	 * Stops at the first zero byte or after length bytes, whichever comes first.
	 */
	public static String getText(byte[] packet, int offset, int length, Charset charset) {
		int end = offset;
		while (end < offset + length && packet[end] != 0) {
			end++;
		}
		return new String(Arrays.copyOfRange(packet, offset, end), charset);
	}

	/**
	 * The year is stored as its offset from 2000 and the month is made 1-based, the reverse of
	 * getDate.
	 */
	public static void putDate(byte[] packet, int offset, Date date, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		packet[offset] = (byte) (c.get(Calendar.YEAR) - 2000);
		packet[offset + 1] = (byte) (c.get(Calendar.MONTH) + 1);
		packet[offset + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
		packet[offset + 3] = (byte) c.get(Calendar.HOUR_OF_DAY);
		packet[offset + 4] = (byte) c.get(Calendar.MINUTE);
	}

	/**
	 * Bytes are read signed, so a value above 127 comes out negative.
	 */
	public static Date getDate(byte[] packet, int offset, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		// Clearing zeroes seconds and milliseconds, so the same five bytes always give the same
		// Date.
		c.clear();
		c.set(2000 + packet[offset], packet[offset + 1] - 1, packet[offset + 2], packet[offset + 3], packet[offset + 4]);
		return c.getTime();
	}
}
