/*
 * Requests are queued as steps and run one by one. nextStep starts each through GATT, and a step
 * ends once the GATT write or read callback has come (onAck) and, when it has an answer code, a
 * notification with that code has come too (onNotify). Every GATT and scan callback is posted to a
 * main-thread handler, so the queue, the flags and the listener calls are only touched from one
 * thread. A reminder sync chains discovery, connection, service discovery, the data link and the
 * sending. It is driven by the reminders field being non-null and always ends in endReminders.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynerix.goup.ble.BLEData_Daily;
import com.cynerix.goup.ble.BLEData_Run;
import com.cynerix.goup.ble.BLEData_Sleep;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Reminder;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The one hub to the band over Bluetooth LE: discovery, connection, the data link and every request
 * of the sync, and the relays of calls, messages and notifications. Requests go out one at a time;
 * each ends in its callback to the single listener, on the UI thread, or in onDeviceTimeout when
 * the band does not answer.
 */
public class DeviceManager {
	public static final String TAG = "DeviceManager";
	/**
	 * In milliseconds, as handed to postDelayed: a scan lasts ten seconds.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * This is per step: each nextStep cancels the previous timeout and arms a new one only for a
	 * step that waits.
	 */
	private static final long ANSWER_TIMEOUT = 10000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Used only by the _GB2312 relay variants, for names and messages in that encoding.
	 */
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static DeviceManager instance;
	private Context context;
	/**
	 * All Bluetooth callbacks are reposted here, so the state below needs no locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DeviceManagerListener listener;
	private DeviceManagerEmergencyListener emergencyListener;
	/**
	 * Cleared at the start of each discoverAll and filled by the scan callback; the contains check
	 * keeps each band once.
	 */
	private final List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private boolean scanning = false;
	/**
	 * connected is set when GATT connects and linked when the LINK answer comes. close resets
	 * both.
	 */
	private boolean connected = false;
	private boolean linked = false;
	/**
	 * The size of the last list sent, so onAnswer knows which answer is the last one. Zero means
	 * only the single empty EVENT_NAME packet went out.
	 */
	private int reminderCount;
	/** The reminders a sync sends once the link is made; null while none waits. */
	private List<Reminder> reminders;
	/**
	 * True from syncReminders until endReminders, so the end of a sync is reported to
	 * ReminderManager only once.
	 */
	private boolean syncingReminders = false;

	/**
	 * Each notification is offered to these parsers in turn, daily first, then sleep, then run.
	 */
	private final BLEData_Daily dailyData = new BLEData_Daily();
	private final BLEData_Sleep sleepData = new BLEData_Sleep();
	private final BLEData_Run runData = new BLEData_Run();

	/**
	 * One exchange with the band: a packet written (and the answer awaited, if any), a
	 * characteristic read, a notification enabled, or a report once the steps before it are done.
	 */
	private static class Step {
		byte[] packet;
		/**
		 * The code of the notification that completes the step; 0 means the GATT ack alone
		 * completes it.
		 */
		int answer;
		UUID service;
		UUID characteristic;
		boolean enable;
		Runnable report;
		/**
		 * When answer is nonzero a step needs both acked and answered, and either may come first.
		 */
		boolean acked;
		boolean answered;
	}

	/**
	 * Steps are run first in, first out. step is the running one and is null while the queue is
	 * idle.
	 */
	private final LinkedList<Step> steps = new LinkedList<Step>();
	private Step step;

	/**
	 * Lazily created once; synchronized so two first callers cannot make two instances.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	/**
	 * The context is used by connectGatt.
	 */
	public void setUp(Context context) {
		this.context = context;
	}

	/**
	 * The one listener; null detaches it.
	 */
	public void setListener(DeviceManagerListener listener) {
		this.listener = listener;
	}

	public void setEmergencyListener(DeviceManagerEmergencyListener emergencyListener) {
		this.emergencyListener = emergencyListener;
	}

	private BluetoothAdapter getAdapter() {
		// The default adapter is null on hardware without Bluetooth, which isBluetoothEnabled
		// checks.
		return BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The band connected now, or null.
	 */
	public BluetoothDevice getConnectedDevice() {
		// close does not clear device, so the connected flag guards it after a disconnect.
		return connected ? device : null;
	}

	/**
	 * The bands found since discoverAll.
	 */
	public List<BluetoothDevice> getDeviceList() {
		return deviceList;
	}

	// discovery
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice found, int rssi, byte[] scanRecord) {
			// The callback arrives on a Bluetooth thread. Reposting makes the checks below run on
			// the main thread with the rest of the state.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String name = found.getName();
					// Only unnamed bands, repeats, and results that arrive after the scan has
					// stopped are dropped.
					if (scanning && name != null && name.length() > 0 && !deviceList.contains(found)) {
						deviceList.add(found);
						if (listener != null) {
							listener.onDeviceDiscover(true, found);
						}
						if (reminders != null && scanning) {
							// During a reminder sync each new band is checked. A match connects
							// it, and connectDevice stops the scan, which also cancels scanEnd.
							ConnectionManager.getInstance().connectIfMatchCurrentUser();
						}
					}
				}
			});
		}
	};

	private final Runnable scanEnd = new Runnable() {
		@Override
		public void run() {
			// The scan fails only when it found nothing. A reminder sync still waiting here fails,
			// since its band was not found in time.
			stopDiscover();
			if (deviceList.isEmpty() && listener != null) {
				listener.onDeviceDiscover(false, null);
			}
			if (reminders != null) {
				endReminders(false);
			}
		}
	};

	/**
	 * Scans for bands for a while; each new one is reported, and a scan that finds none fails.
	 */
	public void discoverAll() {
		// This cancels any earlier scan and its pending scanEnd before the list is cleared.
		stopDiscover();
		deviceList.clear();
		// scanning is false when Bluetooth is off or the scan will not start. scanEnd is then
		// posted with no delay, so the failure is still reported asynchronously.
		scanning = isBluetoothEnabled() && getAdapter().startLeScan(scanCallback);
		handler.postDelayed(scanEnd, scanning ? SCAN_PERIOD : 0);
	}

	public void stopDiscover() {
		handler.removeCallbacks(scanEnd);
		if (scanning) {
			scanning = false;
			getAdapter().stopLeScan(scanCallback);
		}
	}

	// connection
	public void connectDevice(BluetoothDevice bluetoothDevice) {
		// Discovery stops and the previous connection closes first, so only one GATT connection
		// exists and its queued steps are dropped.
		stopDiscover();
		close();
		device = bluetoothDevice;
		// With autoConnect false this is a direct attempt; its result comes to onConnectionState.
		gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
	}

	public void disconnectCurrentDevice() {
		if (gatt != null) {
			// Only the disconnect is asked for here; close runs when the DISCONNECTED state
			// arrives.
			gatt.disconnect();
		}
	}

	private void close() {
		// The timeout is removed with the queue, so a stale timeout cannot report on a new
		// connection.
		handler.removeCallbacks(timeout);
		steps.clear();
		step = null;
		connected = false;
		linked = false;
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt bluetoothGatt, final int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onConnectionState(status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt bluetoothGatt, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onServices(status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onAck();
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
			// A descriptor write is how an enable step is sent, so its callback counts as that
			// step's ack.
			onCharacteristicWrite(bluetoothGatt, null, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
			// The uuid and value are taken at callback time, not when the posted runnable runs.
			final UUID uuid = characteristic.getUuid();
			final byte[] value = characteristic.getValue();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A read counts only for the running step on the same characteristic; others
					// are ignored.
					if (step != null && uuid.equals(step.characteristic)) {
						onRead(uuid, value);
						onAck();
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
			final UUID uuid = characteristic.getUuid();
			// Cloned, so the runnable sees this notification's bytes even if another arrives
			// before it runs.
			final byte[] value = characteristic.getValue().clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onNotify(uuid, value);
				}
			});
		}
	};

	private void onConnectionState(int status, int newState) {
		// A CONNECTED state with a failing status matches neither branch and changes nothing.
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			connected = true;
			if (listener != null) {
				listener.onDeviceConnect(true, device);
			}
			// If discovery cannot even start, it is treated as a failed service discovery.
			if (gatt != null && !gatt.discoverServices()) {
				onServices(false);
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Both flags are read before close resets them, since the report below depends on
			// them.
			boolean wasConnected = connected;
			boolean wasLinked = linked;
			close();
			// A reminder sync ends even when no listener is attached.
			endReminders(false);
			if (listener == null) {
				return;
			}
			// Order matters: pairing errors come first, then a connection that never came up. A
			// link that drops with a non-success status counts as link loss; any other drop is an
			// ordinary disconnect.
			if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION || status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
				listener.onDevicePairError();
			} else if (!wasConnected) {
				listener.onDeviceConnect(false, device);
			} else if (wasLinked && status != BluetoothGatt.GATT_SUCCESS) {
				listener.onLinklossOccur();
			} else {
				listener.onDeviceDisconected();
			}
		}
	}

	/**
	 * Turns on the band's notifications and its heart rate, then reports the services.
	 */
	private void onServices(boolean success) {
		// Without the band's own service nothing can be sent, so a waiting reminder sync fails
		// here.
		if (!success || gatt == null || gatt.getService(BLEService.SERVICE) == null) {
			if (listener != null) {
				listener.onServiceDiscover(false);
			}
			endReminders(false);
			return;
		}
		// Enable steps have no answer code and are not reads, so they wait for no timeout and
		// finish on the descriptor write ack.
		addStep(enable(BLEService.SERVICE, BLEService.EVENT));
		if (gatt.getService(BLEService.HEART_RATE) != null) {
			addStep(enable(BLEService.HEART_RATE, BLEService.HEART_RATE_MEASUREMENT));
		}
		addStep(report(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onServiceDiscover(true);
				}
			}
		}));
		if (reminders != null) {
			// The link request queues behind the enable steps, so the band's notifications are on
			// before the first request needs an answer.
			makeDataLink();
		}
	}

	// steps
	private Step enable(UUID service, UUID characteristic) {
		Step s = new Step();
		s.service = service;
		s.characteristic = characteristic;
		s.enable = true;
		return s;
	}

	private Step report(Runnable report) {
		Step s = new Step();
		s.report = report;
		return s;
	}

	/**
	 * Answer 0 makes the step finish on the GATT write ack alone.
	 */
	private void write(byte[] packet, int answer) {
		Step s = new Step();
		s.packet = packet;
		s.answer = answer;
		addStep(s);
	}

	/**
	 * A read with enable false is awaited, so it runs under the timeout.
	 */
	private void read(UUID service, UUID characteristic) {
		Step s = new Step();
		s.service = service;
		s.characteristic = characteristic;
		addStep(s);
	}

	private void addStep(Step s) {
		steps.add(s);
		// A step is started at once only when none is running; otherwise the running step's
		// completion reaches it.
		if (step == null) {
			nextStep();
		}
	}

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			DLog.e(TAG, "no answer");
			// The whole queue is dropped, not only the silent step. The GATT connection stays
			// open.
			steps.clear();
			step = null;
			if (listener != null) {
				listener.onDeviceTimeout();
			}
			endReminders(false);
		}
	};

	private void nextStep() {
		// Each call cancels the previous step's timeout, so only the running step can time out.
		handler.removeCallbacks(timeout);
		step = steps.poll();
		if (step == null) {
			return;
		}
		if (step.report != null) {
			// A report step runs inline and the queue moves straight on.
			step.report.run();
			nextStep();
			return;
		}
		// A step waits when it expects an answer code or is a plain read. For example
		// syncSettings' first packet has answer 0 and only waits for onAck.
		boolean awaited = step.answer != 0 || (step.characteristic != null && !step.enable);
		if (awaited) {
			handler.postDelayed(timeout, ANSWER_TIMEOUT);
		}
		// A step that cannot start and waits for nothing is skipped. One that waits and fails to
		// start ends through the timeout, which drops the queue.
		if (!start(step) && !awaited) {
			nextStep();
		}
	}

	private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
		// This is null when there is no connection or when the band lacks the service or
		// characteristic.
		BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
		return gattService == null ? null : gattService.getCharacteristic(characteristic);
	}

	private boolean start(Step s) {
		if (s.packet != null) {
			// Every packet goes to the COMMAND characteristic of the band's own service.
			BluetoothGattCharacteristic c = getCharacteristic(BLEService.SERVICE, BLEService.COMMAND);
			if (c == null) {
				return false;
			}
			c.setValue(s.packet);
			return gatt.writeCharacteristic(c);
		}
		BluetoothGattCharacteristic c = getCharacteristic(s.service, s.characteristic);
		if (c == null) {
			return false;
		}
		if (!s.enable) {
			return gatt.readCharacteristic(c);
		}
		// Notifications are switched on locally first, then on the band by writing CLIENT_CONFIG.
		// The result of that write decides whether the step started.
		gatt.setCharacteristicNotification(c, true);
		BluetoothGattDescriptor descriptor = c.getDescriptor(BLEService.CLIENT_CONFIG);
		if (descriptor == null) {
			return false;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}

	/**
	 * The running step was written or read; it is done once its answer, if any, has come too.
	 */
	private void onAck() {
		// An ack arriving after a timeout or close finds no step and is ignored.
		if (step == null) {
			return;
		}
		step.acked = true;
		// An answer can come before the write callback; in that case this ack is the last thing
		// the step needs.
		if (step.answer == 0 || step.answered) {
			nextStep();
		}
	}

	private void onRead(UUID uuid, byte[] value) {
		if (listener == null) {
			return;
		}
		if (uuid.equals(BLEService.BATTERY_LEVEL)) {
			// The first byte is read unsigned, 0 to 255.
			listener.onBatteryLevelUpdate(value[0] & 0xff);
		} else if (uuid.equals(BLEService.FIRMWARE_REVISION)) {
			listener.onBleVersionUpdate(new String(value, UTF8));
		}
	}

	private void onNotify(UUID uuid, byte[] packet) {
		if (uuid.equals(BLEService.HEART_RATE_MEASUREMENT)) {
			if (listener != null) {
				listener.onUpdateHRM(true, device, packet);
			}
			return;
		}
		// The first byte, a signed byte, is the packet code.
		int code = packet[0];
		if (code == BLEService.EMERGENCY) {
			if (emergencyListener != null) {
				emergencyListener.onDeviceEmergencyAlert();
			}
		} else if (dailyData.parse(packet) || sleepData.parse(packet) || runData.parse(packet)) {
			DLog.e(TAG, "record " + code);
		} else if (step != null && code == step.answer) {
			handler.removeCallbacks(timeout);
			Step answered = step;
			answered.answered = true;
			// The second byte is the status, and 0 means success.
			onAnswer(packet, packet[1] == 0);
			// Listener calls inside onAnswer may queue steps or close the connection. The queue
			// advances only if the same step is still running and its ack has already come;
			// otherwise onAck advances it.
			if (step == answered && answered.acked) {
				nextStep();
			}
		}
	}

	private void onAnswer(byte[] packet, boolean ok) {
		switch (packet[0]) {
		case BLEService.LINK:
			onLink(packet);
			break;
		case BLEService.CLOSE_LINK:
			// The link counts as closed whatever the band's status.
			linked = false;
			if (listener != null) listener.onDeviceUnlink(ok);
			break;
		case BLEService.SETTINGS:
			if (listener != null) listener.onSettingsSync(ok);
			break;
		case BLEService.CALIBRATION:
			if (listener != null) listener.onCalibrationSync(ok);
			break;
		case BLEService.CALORIES:
			if (listener != null) listener.onCaloriesSync(ok);
			break;
		case BLEService.USERNAME:
			if (listener != null) listener.onUsernameSync(ok);
			break;
		case BLEService.VIBRATION:
			if (listener != null) listener.onSendVibration(ok);
			break;
		case BLEService.DATA:
			onDataSynced(ok);
			break;
		case BLEService.CLEAR_DATA:
			if (listener != null) listener.onDataDelete(ok);
			break;
		case BLEService.EVENT_NAME:
			if (listener != null) listener.onSetEvent(ok);
			// With no reminders, the single empty name packet is the last to be answered. Any
			// failure also ends the sync early.
			if (reminderCount == 0 || !ok) endRemindersAndLink(ok);
			break;
		case BLEService.REMINDER:
			if (listener != null) listener.onSetReminder(ok);
			// The third byte is compared with the last index, reminderCount - 1. With three
			// reminders the answer carrying 2 closes the link and reports success.
			if (packet[2] == reminderCount - 1 || !ok) endRemindersAndLink(ok);
			break;
		}
	}

	/**
	 * The band's details update the session's band, or make it when the band is another one.
	 */
	private void onLink(byte[] packet) {
		TimeZone timeZone = Session.getInstance().appTimeZone;
		// Bytes 1 and 2 hold the version. The year is 2000 plus byte 3, so 15 gives 2015, with
		// month and day from bytes 4 and 5. The model is the 8 ASCII bytes from 6 and the serial
		// the 6 from 14.
		int version = BLEService.getInt(packet, 1, 2);
		Date date = AndUtils.getDateByInt(2000 + packet[3], packet[4], packet[5], timeZone);
		String model = BLEService.getText(packet, 6, 8, ASCII);
		String serial = BLEService.getText(packet, 14, 6, ASCII);
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// A new record is made when the session has none or it belongs to another address. Nothing
		// is written to the database in this method.
		if (deviceInfo == null || !device.getAddress().equals(deviceInfo.deviceID)) {
			deviceInfo = new DeviceInfo(device.getAddress(), device.getName(), model, version, date, serial);
			Session.getInstance().deviceInfo = deviceInfo;
		} else {
			deviceInfo.name = device.getName();
			deviceInfo.model = model;
			deviceInfo.version = version;
			deviceInfo.date = date;
			deviceInfo.serialNo = serial;
		}
		linked = true;
		if (listener != null) {
			listener.onDeviceLink(true, device);
		}
		// A reminder sync that was waiting for this link sends now.
		if (reminders != null) {
			sendReminders();
		}
	}

	private void onDataSynced(boolean ok) {
		Settings settings = Session.getInstance().settings;
		User user = Session.getInstance().user;
		// The sync date is stamped and saved only on success, and only when the session has both
		// settings and a user.
		if (ok && settings != null && user != null) {
			settings.lastSyncDate = new Date();
			SettingsManager.getInstance().save(settings, user);
		}
		if (listener != null) {
			listener.onDataSync(ok);
		}
	}

	// requests
	private Settings getSettings() {
		Settings settings = Session.getInstance().settings;
		// Defaults let a request be built even with no settings or user in the session.
		return settings == null ? new Settings() : settings;
	}

	private User getUser() {
		User user = Session.getInstance().user;
		return user == null ? new User() : user;
	}

	/**
	 * Sets the band's clock and opens the data link, which gives the band's details.
	 */
	public void makeDataLink() {
		byte[] packet = BLEService.packet(BLEService.LINK);
		// The LINK packet carries the current time, in the app's time zone, from byte 1.
		BLEService.putDate(packet, 1, new Date(), Session.getInstance().appTimeZone);
		write(packet, BLEService.LINK);
	}

	public void closeDataLink() {
		write(BLEService.packet(BLEService.CLOSE_LINK), BLEService.CLOSE_LINK);
	}

	public void closeDataLinkIfNeeded() {
		// This avoids sending a close request when no link is open.
		if (linked) {
			closeDataLink();
		}
	}

	/**
	 * The settings and the user's body, in three packets.
	 */
	public void syncSettings() {
		Settings s = getSettings();
		User user = getUser();
		int heightInCm = (int) UserManager.getInstance().getHeightInCM(user);
		// Weight is sent in kg: it is converted when the unit is LB and passed through otherwise.
		int weightInKg = s.weightUnit == Settings.WeightUnit.LB ? (int) AndUtils.lbCovertToKG(user.weight) : user.weight;

		byte[] p1 = BLEService.packet(BLEService.SETTINGS);
		// Byte 1 numbers the packet in the set; enums go out as their ordinals, one byte each.
		p1[1] = 1;
		p1[2] = (byte) s.timeFormat.ordinal();
		p1[3] = (byte) (s.dateFormat == null ? 0 : s.dateFormat.ordinal());
		p1[4] = (byte) s.distanceUnit.ordinal();
		p1[5] = (byte) s.weightUnit.ordinal();
		p1[6] = (byte) s.heightUnit.ordinal();
		p1[7] = (byte) s.language.ordinal();
		p1[8] = (byte) user.gender.ordinal();
		p1[9] = (byte) user.getAge();
		BLEService.putInt(p1, 10, 2, heightInCm);
		BLEService.putInt(p1, 12, 2, weightInKg);
		BLEService.putInt(p1, 14, 3, s.goalSteps);
		BLEService.putInt(p1, 17, 2, s.goalCalories);

		byte[] p2 = BLEService.packet(BLEService.SETTINGS);
		p2[1] = 2;
		BLEService.putInt(p2, 2, 3, RunManager.getGoalDistanceInM(s));
		// Time values are divided by 60 before sending; for example 79200 goes out as 1320.
		BLEService.putInt(p2, 5, 2, (int) (s.goalSleep / 60));
		BLEService.putInt(p2, 7, 2, (int) (s.goalExerciseTime / 60));
		p2[9] = (byte) s.sleepAuto;
		BLEService.putInt(p2, 10, 2, (int) (s.timeToBed / 60));
		BLEService.putInt(p2, 12, 2, (int) (s.wakeUpTime / 60));
		p2[14] = (byte) (s.window / 60);
		p2[15] = (byte) (s.alarmOn ? 1 : 0);
		p2[16] = (byte) (s.vibrationOn ? 1 : 0);
		p2[17] = (byte) (s.hourlyAlertOn ? 1 : 0);
		p2[18] = (byte) s.location.ordinal();

		byte[] p3 = BLEService.packet(BLEService.SETTINGS);
		p3[1] = 3;
		p3[2] = (byte) (s.idleTimeOn ? 1 : 0);
		BLEService.putInt(p3, 3, 2, (int) (s.idleTime / 60));
		BLEService.putInt(p3, 5, 2, (int) (s.phoneAlertStartTime / 60));
		BLEService.putInt(p3, 7, 2, (int) (s.phoneAlertEndTime / 60));
		p3[9] = (byte) s.display;

		// Only the third packet awaits the SETTINGS answer, so onSettingsSync fires once for the
		// whole set.
		write(p1, 0);
		write(p2, 0);
		write(p3, BLEService.SETTINGS);
	}

	/**
	 * Sends Session.calibration, or the strides of the user's height when there is none.
	 */
	public void syncCalibration() {
		Calibration calibration = Session.getInstance().calibration;
		if (calibration == null) {
			int height = (int) UserManager.getInstance().getHeightInCM(getUser());
			calibration = new Calibration(AndUtils.calculateWalkStride(height), AndUtils.calculateRunStride(height));
		}
		byte[] packet = BLEService.packet(BLEService.CALIBRATION);
		// Each stride goes out as one byte.
		packet[1] = (byte) calibration.walkStride;
		packet[2] = (byte) calibration.runStride;
		write(packet, BLEService.CALIBRATION);
	}

	public void syncCalories() {
		byte[] packet = BLEService.packet(BLEService.CALORIES);
		BLEService.putInt(packet, 1, 2, getSettings().goalCalories);
		write(packet, BLEService.CALORIES);
	}

	public void syncUsername() {
		User user = getUser();
		byte[] packet = BLEService.packet(BLEService.USERNAME);
		// The trim drops the space when the last name is empty; the name fills up to 19 bytes from
		// byte 1.
		BLEService.putText(packet, 1, 19, (user.firstName + " " + user.lastName).trim(), UTF8);
		write(packet, BLEService.USERNAME);
	}

	/**
	 * Whether the band vibrates, and how it alerts for each kind of notification.
	 */
	public void sendVibrationControl() {
		NotificationInfo notificationInfo = Session.getInstance().notificationInfo;
		if (notificationInfo == null) {
			notificationInfo = new NotificationInfo();
		}
		byte[] packet = BLEService.packet(BLEService.VIBRATION);
		packet[1] = (byte) (getSettings().vibrationOn ? 1 : 0);
		for (NotificationInfo.NotificationType type : NotificationInfo.NotificationType.values()) {
			// Each notification type gets one byte at 2 plus its ordinal, holding the ordinal of
			// its alert setting.
			packet[2 + type.ordinal()] = (byte) notificationInfo.getDBWithType(type).ordinal();
		}
		write(packet, BLEService.VIBRATION);
	}

	/**
	 * The band sends its records, which are stored, then answers; the sync time is kept.
	 */
	public void syncData() {
		// Record notifications arrive before the DATA answer and go to the parsers; only the
		// answer completes the step.
		write(BLEService.packet(BLEService.DATA), BLEService.DATA);
	}

	public void clearDeviceData() {
		write(BLEService.packet(BLEService.CLEAR_DATA), BLEService.CLEAR_DATA);
	}

	public boolean hasDeviceInfoService() {
		// getDeviceInfo on a band without this service cannot start its read, so it waits out
		// ANSWER_TIMEOUT and the queue is dropped.
		return gatt != null && gatt.getService(BLEService.DEVICE_INFO) != null;
	}

	/**
	 * Reads the band's BLE version, reported by onBleVersionUpdate.
	 */
	public void getDeviceInfo() {
		read(BLEService.DEVICE_INFO, BLEService.FIRMWARE_REVISION);
	}

	/**
	 * Reads the band's battery, reported by onBatteryLevelUpdate.
	 */
	public void getBatteryLevel() {
		read(BLEService.BATTERY, BLEService.BATTERY_LEVEL);
	}

	/**
	 * Sends each reminder's name and times to the current user's band, first finding, connecting
	 * and linking it when needed, and closes the link when done. The answers go to onSetEvent and
	 * onSetReminder; the end, or a failure, goes to ReminderManager.
	 */
	public void syncReminders(List<Reminder> reminders) {
		// waiting is true when an earlier call is still finding, connecting or linking the band.
		// The new list replaces the old one and rides on that path.
		boolean waiting = this.reminders != null;
		this.reminders = reminders;
		syncingReminders = true;
		if (linked) {
			sendReminders();
		} else if (waiting) {
			return;
		} else if (ConnectionManager.getInstance().isCurrentDeivceConnected()) {
			// Connected but not linked: onLink sends the reminders once the link is made.
			makeDataLink();
		} else {
			// Not connected: the scan callback connects the matching band, onServices links it,
			// and onLink sends.
			discoverAll();
		}
	}

	private void sendReminders() {
		List<Reminder> reminders = this.reminders;
		// The field is cleared, so a later link or scan does not send the list again.
		this.reminders = null;
		reminderCount = reminders.size();
		// At least one name packet goes out: an empty list sends a single EVENT_NAME with count 0
		// and no name.
		for (int i = 0; i < Math.max(reminders.size(), 1); i++) {
			byte[] event = BLEService.packet(BLEService.EVENT_NAME);
			event[1] = (byte) i;
			event[2] = (byte) reminders.size();
			if (i < reminders.size()) {
				BLEService.putText(event, 3, 17, reminders.get(i).name, UTF8);
			}
			write(event, BLEService.EVENT_NAME);
			if (i < reminders.size()) {
				Reminder reminder = reminders.get(i);
				byte[] times = BLEService.packet(BLEService.REMINDER);
				times[1] = (byte) i;
				BLEService.putInt(times, 2, 2, (int) (reminder.startTime / 60));
				BLEService.putInt(times, 4, 2, (int) (reminder.endTime / 60));
				BLEService.putInt(times, 6, 2, (int) (reminder.alarmTime / 60));
				BLEService.putInt(times, 8, 2, (int) (reminder.intervalTime / 60));
				times[10] = (byte) (reminder.repeat ? 1 : 0);
				for (int d = 0; d < 7; d++) {
					// Bit d marks day d, so days[0] and days[2] give 0b101, which is 5.
					times[11] |= (byte) (reminder.days[d] ? 1 << d : 0);
				}
				write(times, BLEService.REMINDER);
			}
		}
	}

	private void endRemindersAndLink(boolean ok) {
		// The link is closed before ReminderManager hears of the end.
		closeDataLinkIfNeeded();
		endReminders(ok);
	}

	private void endReminders(boolean ok) {
		// Only the first end is reported; later timeouts or disconnects in the same sync are
		// ignored.
		if (syncingReminders) {
			syncingReminders = false;
			reminders = null;
			ReminderManager.getInstance().onSyncFinished(ok);
		}
	}

	// relays
	private void relay(byte[] packet) {
		// Relays are dropped while not connected. With answer 0 each completes on its write ack.
		if (connected) {
			write(packet, 0);
		}
	}

	private void relayText(int code, String text, Charset charset) {
		byte[] bytes = text.getBytes(charset);
		// This is the ceiling of length / 17, at least 1. For example 40 bytes give (40 + 16) / 17
		// = 3 packets of 17, 17 and 6 bytes; empty text still sends one packet.
		int count = Math.max(1, (bytes.length + 16) / 17);
		for (int i = 0; i < count; i++) {
			byte[] packet = BLEService.packet(code);
			// Byte 1 is the chunk index and byte 2 the chunk count; the text starts at byte 3.
			packet[1] = (byte) i;
			packet[2] = (byte) count;
			byte[] chunk = Arrays.copyOfRange(bytes, i * 17, Math.min(bytes.length, (i + 1) * 17));
			System.arraycopy(chunk, 0, packet, 3, chunk.length);
			relay(packet);
		}
	}

	private void relayName(int code, String name, Charset charset) {
		byte[] packet = BLEService.packet(code);
		// Unlike relayText, a name is a single packet of up to 19 bytes from byte 1.
		BLEService.putText(packet, 1, 19, name, charset);
		relay(packet);
	}

	public void sendTelephone(String name) {
		relayName(BLEService.CALL, name, UTF8);
	}

	public void sendTelephoneGB2312(String name) {
		relayName(BLEService.CALL_GB2312, name, GB2312);
	}

	public void sendEndCall() {
		relay(BLEService.packet(BLEService.END_CALL));
	}

	public void sendMessage(String senderName, String body) {
		// The sender and the body travel as one text, split by a newline.
		relayText(BLEService.SMS, senderName + "\n" + body, UTF8);
	}

	public void sendMessageGB2312(String senderName, String body) {
		relayText(BLEService.SMS_GB2312, senderName + "\n" + body, GB2312);
	}

	public void sendAnalogSms() {
		relay(BLEService.packet(BLEService.ANALOG_SMS));
	}

	public void sendEmail() {
		relay(BLEService.packet(BLEService.EMAIL));
	}

	public void sendSocial(NotificationInfo.NotificationType type) {
		byte[] packet = BLEService.packet(BLEService.SOCIAL);
		// Byte 1 carries the ordinal of the notification type.
		packet[1] = (byte) type.ordinal();
		relay(packet);
	}

	/**
	 * Ends the alert the band is showing for a relayed notification.
	 */
	public void stopNotification() {
		relay(BLEService.packet(BLEService.STOP_NOTIFICATION));
	}
}
