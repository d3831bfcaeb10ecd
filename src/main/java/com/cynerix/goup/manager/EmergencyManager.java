/*
 * Sends an emergency alert over HTTP when the device reports an emergency. start registers a
 * listener with DeviceManager, and its callback calls sendAlertSms. That method takes the user and
 * settings from Session, builds a name and phone string, and passes them to a background task. The
 * task adds the host's last known coordinates and requests the alert server's send_alert_sms.php.
 * setUp must run before any alert, because getServer reads shared preferences through the stored
 * context.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

public class EmergencyManager {

	private static EmergencyManager instance;
	private Context context;
	private final String SERVER = "https://203.0.113.10/friends/";
	public static final String TAG = "EmergencyManager";
	public static synchronized EmergencyManager getInstance() {
        if (instance == null) {
            instance = new EmergencyManager();
        }
        return instance;
    }
	
	/**
	 * Only the first context is kept, and later calls leave it unchanged.
	 */
	public void setUp(Context context) {
		if (this.context == null) {
			this.context = context;
		}
    }
	
	/**
	 * The alert server, from the "alertServer" setting; the code's server by default.
	 */
	private String getServer() {
		// When the "alertServer" key is absent, SERVER is returned.
		return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("alertServer", SERVER);
	}

	public void start() {
		DeviceManager.getInstance().setEmergencyListener(emergencyListener);
	}
	
	DeviceManagerEmergencyListener emergencyListener = new DeviceManagerEmergencyListener() {
		@Override
		public void onDeviceEmergencyAlert() {
			sendAlertSms();
		}
	};
	
	public void sendAlertSms() {
		
		DLog.e(TAG, "sendAlertSms(A)");
		User user = Session.getInstance().user;
		Settings settings = Session.getInstance().settings;
		if (user != null && settings != null) {
			DLog.e(TAG, "sendAlertSms(B)");
			// The names are joined with no separator, so "Ann" and "Lee" give "AnnLee".
			String name = user.firstName+user.lastName;
			// Java string concatenation always yields a non-null string, so an empty result is the
			// only case that skips the request.
			String phone = settings.emergencyCountryCode + settings.emergencyPhoneNumber;
			if (phone != null && phone.length() > 0) {
				// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than
				// waiting behind them on the default serial executor.
				new SendAlertSmsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, name);
			}
		}
		DLog.e(TAG, "sendAlertSms(C)");
	}
	
	private class SendAlertSmsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
				String phone = params[0];
				String name = params[1];
				// Both values are NaN until HostLocationManager receives its first fix, so the URL
				// can carry "NaN".
				double latitude = HostLocationManager.getInstance().getLatitude();
				double longitude = HostLocationManager.getInstance().getLongitude();
			    // Phone and name are URL-encoded, while the coordinates are appended through
			    // Double's default string form.
			    String url = getServer() + "send_alert_sms.php?phone="+encodeParam(phone)+"&name="+encodeParam(name)+"&latitude="+latitude+"&longitude="+longitude;
			    DLog.e(TAG, url);
			    String result = AndUtils.getHttpContnent(url);
			    DLog.e(TAG, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
		}

		private String encodeParam(String value) {
			try {
				// Java requires every platform to support UTF-8, so the catch only satisfies the
				// checked exception.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
 
}
