package com.cynerix.goup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cynerix.goup.listener.NotificationListener;
import com.cynerix.goup.listener.PhoneListener;
import com.cynerix.goup.listener.SMSListener;
import com.cynerix.goup.manager.EmergencyManager;
import com.cynerix.goup.manager.HostLocationManager;
import com.cynerix.goup.util.DLog;

/**
 * The long-running service Home starts and binds. While it runs, calls, messages and app
 * notifications are relayed to the band, and the band's emergency alert is answered with the
 * phone's location. Home tells it through update() when a sync has ended.
 */
public class WeatherService extends Service {
	public static final String TAG = "WeatherService";
	/**
	 * The one binder handed to every client; it works only within this process.
	 */
	private final IBinder binder = new LocalBinder();
	private PhoneListener phoneListener;
	private SMSListener smsListener;
	private NotificationListener notificationListener;

	public class LocalBinder extends Binder {
		/**
		 * A sync has ended. No weather source is configured, so there is nothing to send to the
		 * band.
		 */
		public void update() {
			DLog.e(TAG, "update");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		phoneListener = new PhoneListener();
		phoneListener.setUp(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		smsListener = new SMSListener();
		smsListener.setUp(this);
		// Receives incoming SMS broadcasts for as long as the service runs.
		registerReceiver(smsListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		notificationListener = new NotificationListener();
		notificationListener.setUp(this);
		// NotificationService's broadcasts reach the app only while this receiver is registered.
		registerReceiver(notificationListener, new IntentFilter(NotificationListener.ACTION));

		EmergencyManager.getInstance().setUp(getApplicationContext());
		EmergencyManager.getInstance().start();
		HostLocationManager.getInstance().setApplicationContext(getApplicationContext());
		HostLocationManager.getInstance().start();
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Each receiver registered in onCreate has to be unregistered here, and unregistering one
		// that is not registered throws.
		unregisterReceiver(smsListener);
		unregisterReceiver(notificationListener);
		HostLocationManager.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service it creates it again, calling this with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
