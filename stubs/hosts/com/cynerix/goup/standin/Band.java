package com.cynerix.goup.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the fitness band, a device this machine lacks, on Robolectric's Bluetooth shadows.
 * It advertises to the app's LE scan, takes the connection, offers the band's service, answers each
 * request of BLEService's protocol from its own state, and keeps what the app wrote to it where a
 * test can read it. Tests and the start that use it run with {@code @Config(shadows = Band.Gatt.class)}.
 */
public class Band {
	private static final Map<String, Band> BANDS = new HashMap<String, Band>();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final Charset ASCII = Charset.forName("US-ASCII");

	public final String name;
	public final String address;
	public String model = "M14-728";
	public int version = 150;
	public String serial = "A00042";
	public String bleVersion = "4.1";
	public int battery = 76;
	/** When false the band ignores every request. */
	public boolean answering = true;

	/** The records the band holds, as it sends them. */
	public final List<byte[]> records = new ArrayList<byte[]>();

	/** What the app wrote. */
	public boolean linked;
	public Date clock;
	public final byte[][] settings = new byte[3][];
	public int walkStride;
	public int runStride;
	public int calorieGoal;
	public String userName;
	public boolean vibrationOn;
	public final int[] alertModes = new int[11];
	public final List<String> reminderNames = new ArrayList<String>();
	public final List<byte[]> reminderTimes = new ArrayList<byte[]>();
	public String lastCall;
	public boolean ringing;
	public String lastSms;
	public String lastAlert;

	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic event;
	private BluetoothGattCharacteristic heartRate;
	private final ByteArrayOutputStream smsParts = new ByteArrayOutputStream();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A band in range under the name, which advertises every second while it is not connected.
	 */
	public static Band appear(String name, String address) {
		Band band = new Band(name, address);
		BANDS.put(address, band);
		band.advertise.run();
		return band;
	}

	private Band(String name, String address) {
		this.name = name;
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (gatt == null) {
				for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
					// Each scan result here has a fixed RSSI and an empty scan record, where a
					// real LE scan passes the bytes the device advertised.
					callback.onLeScan(device, -60, new byte[0]);
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	private TimeZone timeZone() {
		return Session.getInstance().appTimeZone;
	}

	// records
	public void addDay(Date day, int steps, int metres, int calories, int activeMinutes) {
		byte[] p = BLEService.packet(BLEService.DAILY);
		BLEService.putDate(p, 1, day, timeZone());
		BLEService.putInt(p, 6, 3, steps);
		BLEService.putInt(p, 9, 3, metres);
		BLEService.putInt(p, 12, 2, calories);
		BLEService.putInt(p, 14, 2, activeMinutes);
		records.add(p);
	}

	public void addHour(Date hour, int steps) {
		byte[] p = BLEService.packet(BLEService.HOURLY);
		BLEService.putDate(p, 1, hour, timeZone());
		BLEService.putInt(p, 6, 2, steps);
		records.add(p);
	}

	/** One SleepRecord.State ordinal per minute from start. */
	public void addSleep(Date start, int[] states) {
		byte[] p = BLEService.packet(BLEService.SLEEP);
		BLEService.putDate(p, 1, start, timeZone());
		BLEService.putInt(p, 6, 2, states.length);
		records.add(p);
		for (int i = 0; i < states.length; i += 19) {
			byte[] part = BLEService.packet(BLEService.SLEEP_STATES);
			for (int k = 0; k < 19 && i + k < states.length; k++) {
				part[1 + k] = (byte) states[i + k];
			}
			records.add(part);
		}
	}

	/** The metres of each minute from start. */
	public void addRun(Date start, int steps, int calories, int[] metres) {
		byte[] p = BLEService.packet(BLEService.RUN);
		BLEService.putDate(p, 1, start, timeZone());
		BLEService.putInt(p, 6, 3, steps);
		BLEService.putInt(p, 9, 2, calories);
		BLEService.putInt(p, 11, 2, metres.length);
		records.add(p);
		for (int i = 0; i < metres.length; i += 9) {
			byte[] part = BLEService.packet(BLEService.RUN_DISTANCES);
			for (int k = 0; k < 9 && i + k < metres.length; k++) {
				BLEService.putInt(part, 1 + 2 * k, 2, metres[i + k]);
			}
			records.add(part);
		}
	}

	// what the band does on its own
	public void sendHeartRate(int bpm) {
		send(heartRate, new byte[] { 0, (byte) bpm });
	}

	public void raiseEmergency() {
		send(event, BLEService.packet(BLEService.EMERGENCY));
	}

	/** The connection drops. */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(address);
		gatt = null;
	}

	/**
	 * Takes the app's connection and offers the band's services.
	 */
	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(BLEService.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BLEService.COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		event = notifying(service, BLEService.EVENT);
		BluetoothGattService heartRateService = new BluetoothGattService(BLEService.HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		heartRate = notifying(heartRateService, BLEService.HEART_RATE_MEASUREMENT);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.addDiscoverableService(heartRateService);
		shadow.addDiscoverableService(readable(BLEService.DEVICE_INFO, BLEService.FIRMWARE_REVISION));
		shadow.addDiscoverableService(readable(BLEService.BATTERY, BLEService.BATTERY_LEVEL));
		shadow.allowCharacteristicNotification(event);
		shadow.allowCharacteristicNotification(heartRate);
		shadow.notifyConnection(address);
	}

	private BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		c.addDescriptor(new BluetoothGattDescriptor(BLEService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	private BluetoothGattService readable(UUID serviceUuid, UUID uuid) {
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ));
		return service;
	}

	@SuppressWarnings("deprecation")
	private void send(BluetoothGattCharacteristic c, byte[] value) {
		c.setValue(value);
		// The app's onCharacteristicChanged runs at once on the caller's thread, so a command's
		// answers arrive inside the app's own writeCharacteristic call; a real BluetoothGatt
		// delivers callbacks later, on another thread.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	private void answer(int code, int index) {
		byte[] p = BLEService.packet(code);
		p[2] = (byte) index;
		send(event, p);
	}

	/**
	 * One packet the app wrote.
	 */
	private void receive(byte[] p) {
		if (!answering) {
			return;
		}
		switch (p[0]) {
		case BLEService.LINK:
			clock = BLEService.getDate(p, 1, timeZone());
			linked = true;
			byte[] info = BLEService.packet(BLEService.LINK);
			BLEService.putInt(info, 1, 2, version);
			info[3] = 14;
			info[4] = 6;
			info[5] = 1;
			BLEService.putText(info, 6, 8, model, ASCII);
			BLEService.putText(info, 14, 6, serial, ASCII);
			send(event, info);
			break;
		case BLEService.CLOSE_LINK:
			linked = false;
			answer(p[0], 0);
			break;
		case BLEService.SETTINGS:
			settings[p[1] - 1] = p;
			if (p[1] == 3) {
				answer(p[0], 0);
			}
			break;
		case BLEService.CALIBRATION:
			walkStride = p[1] & 0xff;
			runStride = p[2] & 0xff;
			answer(p[0], 0);
			break;
		case BLEService.CALORIES:
			calorieGoal = BLEService.getInt(p, 1, 2);
			answer(p[0], 0);
			break;
		case BLEService.USERNAME:
			userName = BLEService.getText(p, 1, 19, UTF8);
			answer(p[0], 0);
			break;
		case BLEService.VIBRATION:
			vibrationOn = p[1] == 1;
			for (int i = 0; i < alertModes.length; i++) {
				alertModes[i] = p[2 + i];
			}
			answer(p[0], 0);
			break;
		case BLEService.DATA:
			for (byte[] record : records) {
				send(event, record);
			}
			answer(p[0], 0);
			break;
		case BLEService.CLEAR_DATA:
			records.clear();
			answer(p[0], 0);
			break;
		case BLEService.EVENT_NAME:
			while (reminderNames.size() > p[2]) {
				reminderNames.remove(reminderNames.size() - 1);
				reminderTimes.remove(reminderTimes.size() - 1);
			}
			while (reminderNames.size() < p[2]) {
				reminderNames.add("");
				reminderTimes.add(null);
			}
			if (p[1] < p[2]) {
				reminderNames.set(p[1], BLEService.getText(p, 3, 17, UTF8));
			}
			answer(p[0], p[1]);
			break;
		case BLEService.REMINDER:
			reminderTimes.set(p[1], p);
			answer(p[0], p[1]);
			break;
		case BLEService.CALL:
		case BLEService.CALL_GB2312:
			lastCall = BLEService.getText(p, 1, 19, p[0] == BLEService.CALL ? UTF8 : GB2312);
			ringing = true;
			break;
		case BLEService.END_CALL:
			ringing = false;
			break;
		case BLEService.SMS:
		case BLEService.SMS_GB2312:
			if (p[1] == 0) {
				smsParts.reset();
			}
			smsParts.write(p, 3, 17);
			if (p[1] == p[2] - 1) {
				lastSms = BLEService.getText(smsParts.toByteArray(), 0, smsParts.size(), p[0] == BLEService.SMS ? UTF8 : GB2312);
			}
			break;
		case BLEService.ANALOG_SMS:
			lastAlert = "SMS";
			break;
		case BLEService.EMAIL:
			lastAlert = "EMAIL";
			break;
		case BLEService.SOCIAL:
			lastAlert = "SOCIAL " + p[1];
			break;
		case BLEService.STOP_NOTIFICATION:
			lastAlert = null;
			break;
		}
	}

	/**
	 * The band's side of BluetoothGatt: the packets the app writes reach the band, and reads give
	 * its firmware version and battery.
	 */
	@Implements(BluetoothGatt.class)
	public static class Gatt extends ShadowBluetoothGatt {
		@RealObject
		private BluetoothGatt realGatt;

		private Band band() {
			Band band = BANDS.get(realGatt.getDevice().getAddress());
			return band != null && band.gatt == realGatt ? band : null;
		}

		@Override
		@Implementation
		protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			boolean written = super.writeCharacteristic(characteristic);
			Band band = band();
			if (written && band != null && characteristic.getUuid().equals(BLEService.COMMAND)) {
				band.receive(characteristic.getValue().clone());
			}
			return written;
		}

		@Override
		@Implementation
		protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
			Band band = band();
			if (band == null || !band.answering) {
				return false;
			}
			if (characteristic.getUuid().equals(BLEService.BATTERY_LEVEL)) {
				characteristic.setValue(new byte[] { (byte) band.battery });
			} else {
				// Every read other than battery level gets the bleVersion text, whichever
				// characteristic was asked, where a real device gives each characteristic its own
				// value.
				characteristic.setValue(band.bleVersion.getBytes(UTF8));
			}
			return super.readCharacteristic(characteristic);
		}
	}
}
