/*
 * Shows the app version, the connection status and the stored device details, and refreshes them
 * once a second while the fragment is resumed. onCreateView inflates the layout and fills the
 * texts once. onResume posts a runnable that redraws the texts and reposts itself each second, and
 * onPause removes it, which stops the loop. Device details come from Session's deviceInfo, and the
 * status comes from DeviceManager and ConnectionManager. The menu button forwards to the host
 * activity's listener.
 */
package com.cynerix.goup.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AboutFragment extends BaseFragment {
	
	private Handler handler = new Handler();
	
	/**
	 * Reposts itself after every run, so one post in onResume keeps the one-second refresh going
	 * until onPause removes it.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			updateTextViews();
			handler.postDelayed(this, 1000);
		}
	};
	
	private View.OnClickListener selectButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onShowMenu();
			}
		}
	};
	
	
	/**
	 * Rebuilds every label from current state on each call. It reads the package version, looks up
	 * the eight text views, sets their font and formats the strings.
	 */
	private void updateTextViews() {
		Context context = getActivity().getApplicationContext();
		PackageManager m = context.getPackageManager();
		String packageName = context.getPackageName();
		// Stays the displayed version when the package manager cannot find this package's info.
		String myVersionName = "not available";
		try {
			PackageInfo p = m.getPackageInfo(packageName, 0);
			myVersionName = p.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		TextView appVersionTextView = (TextView) findViewById(R.id.appVersionTextView);
		TextView deviceTextView = (TextView) findViewById(R.id.deviceTextView);
		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		TextView modelTextView = (TextView) findViewById(R.id.modelTextView);
		TextView bleTextView = (TextView) findViewById(R.id.bleTextView);
		TextView serialTextView = (TextView) findViewById(R.id.serialTextView);
		TextView statusTextView = (TextView) findViewById(R.id.statusTextView);
		
		// The font is loaded from assets on every call, so once a second while the fragment is
		// resumed.
		Typeface titlefont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
		infoTextView.setTypeface(titlefont);
		appVersionTextView.setTypeface(titlefont);
		deviceTextView.setTypeface(titlefont);
		versionTextView.setTypeface(titlefont);
		modelTextView.setTypeface(titlefont);
		bleTextView.setTypeface(titlefont);
		serialTextView.setTypeface(titlefont);
		statusTextView.setTypeface(titlefont);

		
		
		String text = "";
		String appVersion = myVersionName;
		String name = "";
		String model = "";
		int version = 0;
		String date = "";
		String serial = "";
		String deviceID = "";
		String bleVersion = "";
		
		// Disconnected by default. Connecting when DeviceManager reports a connection but
		// ConnectionManager does not report the current device connected. Connected only when both
		// report it.
		String status = "" + getResources().getText(R.string.disconnected);
		if (DeviceManager.getInstance().isConnected() && ConnectionManager.getInstance().isCurrentDeivceConnected()) {
			status = "" + getResources().getText(R.string.connected);
		} else if (DeviceManager.getInstance().isConnected()) {
			status = "" + getResources().getText(R.string.connecting);
		}
		
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// Without deviceInfo the fields stay blank and version stays 0, so the labels still
		// render, with empty values.
		if (deviceInfo != null) {
			name = deviceInfo.name;
			model = deviceInfo.model;
			version = deviceInfo.version;
			// Locale.US keeps the yyyy-MM-dd digits the same on every device locale.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			date = format.format(deviceInfo.date);
			serial = deviceInfo.serialNo;
			deviceID = deviceInfo.deviceID;
			bleVersion = deviceInfo.bleVersion;
		}

		// infoTextView gets all the device fields in one block, without the BLE version or the
		// status, while each view below gets a single labeled field. %d prints version as an
		// integer, so 12 appears as 12 after its label.
		text = String.format(getResources().getText(R.string.app_version) + ": %s\n\n\n"
				+ getResources().getText(R.string.device_information) + ":\n" 
				+ getResources().getText(R.string.device_name) + ":%s\n"
				+ getResources().getText(R.string.model) + ":%s\n"
				+ getResources().getText(R.string.version) + ":%d\n"
				+ getResources().getText(R.string.date) + ":%s\n"
				+ getResources().getText(R.string.serial) + ":%s\n"
				+ getResources().getText(R.string.device_id) + ":%s",
				appVersion,name,model,version,date,
				serial,deviceID
		);
		infoTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.app_version) + ": %s", appVersion);
		appVersionTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.device) + ": %s", name);
		deviceTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.version) + ": %d", version);
		versionTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.model) + ": %s", model);
		modelTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.ble) + ": %s", bleVersion);
		bleTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.serial) + ": %s", serial);
		serialTextView.setText(text);
		
		text = String.format(getResources().getText(R.string.status) + ": %s",status);
		statusTextView.setText(text);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// view must be set before findViewById, because BaseFragment looks views up through it.
		view = inflater.inflate(R.layout.sc_about, container, false);
		
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}
		
		// Fills the texts before the view is first shown, without waiting for the runnable.
		updateTextViews();
		updateTitle();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		handler.post(updateRunnable);
	}
	
	@Override
	public void onPause() {
		// Removing the callback before super.onPause stops the self-reposting loop while the
		// fragment is not visible.
		handler.removeCallbacks(updateRunnable);
		super.onPause();
	}
}
