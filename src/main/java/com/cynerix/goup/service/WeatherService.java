package com.cynerix.goup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cynerix.goup.util.DLog;

/**
 * The long-running service Home starts and binds; Home tells it through update() when a sync has
 * ended.
 */
public class WeatherService extends Service {
	public static final String TAG = "WeatherService";
	private final IBinder binder = new LocalBinder();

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
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
