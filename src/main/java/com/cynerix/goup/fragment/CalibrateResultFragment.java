/*
 * Shows one measured stride, walk or run, and lets the user push it to the device. The caller
 * fills the public stride and isRun fields. onCreateView shows the stride in centimetres or
 * through AndUtils.cmCovertToFeet, depending on the session distance unit. Pressing sync runs the
 * ConnectionFragment flow under CALIBRATION_RESULT; once the link is made, the stride overwrites
 * the matching field of the session Calibration and DeviceManager is asked to sync it. The result
 * listener then reports the outcome, closes the data link and returns the session host and
 * listener to idle.
 */
package com.cynerix.goup.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.UIUtils;

public class CalibrateResultFragment extends ConnectionFragment {
	public static final String TAG = "CalibrateHomeFragment";
	
	/**
	 * Must be set before onCreateView, because setUpTextViews reads it while the view is created;
	 * it is truncated to whole centimetres both when shown in km mode and when synced.
	 */
	public float stride;
	/**
	 * Chooses which stride field is overwritten and which info text is shown; false means walk.
	 */
	public boolean isRun;
	
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
    	@Override
    	public void onCalibrationSync(boolean success) {
    		UIUtils.hideDialog();
    		if (success) {
    			UIUtils.showAlert(R.string.info, R.string.sync_calibration_success, context);
    		} else {
    			UIUtils.showAlert(R.string.error, R.string.sync_calibration_failed, context);
    		}
    		 DeviceManager.getInstance().closeDataLinkIfNeeded();
    		 Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
    		 DeviceManager.getInstance().setListener(null);
    	}
    	
    	@Override
    	public void onDeviceTimeout() {
    		// A timeout is reported with the generic sync-data message. The link, host and
    		// listener are then released the same way as after a sync.
    		UIUtils.hideDialog();
    		UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
    		DeviceManager.getInstance().closeDataLinkIfNeeded();
    		 Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
    		 DeviceManager.getInstance().setListener(null);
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
	
	private void setUpButtons() {
		Button syncButton = (Button) findViewById(R.id.syncButton);
		syncButton.setOnClickListener(syncButtonOnClickListener);
		
		Typeface proximaNovaLightFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
		syncButton.setTypeface(proximaNovaLightFont);
	}
	
	private OnClickListener syncButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The base listener goes on to linking and to performActionWhenConnectionSuccess only
			// while the session host still equals this value.
			checkAndMakeConnection(ConnectionHost.CALIBRATION_RESULT);
		}
	};
	
	private void setUpTextViews() {
		TextView infoTextView = (TextView) findViewById(R.id.strideInfoTextView);
		if (isRun) {
			infoTextView.setText(context.getText(R.string.run_stride_info));
		} else {
			infoTextView.setText(context.getText(R.string.walk_stride_info));
		}
        // Falls back to kilometres, and so to centimetre display, when no settings are loaded.
        DistanceUnit distanceUnit = DistanceUnit.KM;
        Settings currentSettings = Session.getInstance().settings;
        if (currentSettings != null) {
        	distanceUnit = currentSettings.distanceUnit;
        }
        TextView strideTextView = (TextView) findViewById(R.id.strideTextView);
        TextView pressSyncTextView = (TextView) findViewById(R.id.pressSyncTextView);
        if (distanceUnit == DistanceUnit.KM) {
        	// Example: a stride of 72.8 shows as "72cm"; any other unit shows the converted string
        	// instead.
        	strideTextView.setText("" + ((int) stride) + "cm");
        } else {
			strideTextView.setText(AndUtils.cmCovertToFeet(stride));
		}
        
		Typeface proximaNovaLightFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
		
		infoTextView.setTypeface(proximaNovaLightFont);
		strideTextView.setTypeface(proximaNovaLightFont);
		pressSyncTextView.setTypeface(proximaNovaLightFont);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.sc_calibrate_result, container, false);
		
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}

		setUpButtons();
		setUpTextViews();
		updateTitle();
		
        return view;
    }

	@Override
	public void performActionWhenConnectionSuccess() {
		// The base call clears the listener and the host first, so both are set again afterwards.
		super.performActionWhenConnectionSuccess();
		
		boolean done = performCalibration();
		if (done) {
			Session.getInstance().connectionHost = ConnectionHost.CALIBRATION_RESULT;
			DeviceManager.getInstance().setListener(deviceManagerListener);
			UIUtils.showDialog(context, R.string.sync_calibration);
		} else {
			// Shown when the user, device info or session calibration is missing, or the device
			// does not support calibration.
			UIUtils.showAlert(R.string.error, R.string.error, context);
		}
	}
	
	private boolean performCalibration() {
		boolean done = false;
		User currentUser = Session.getInstance().user;
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		Calibration calibration = Session.getInstance().calibration;
		// Needs a Calibration already in the session, such as the one CalibrateHomeFragment
		// stores. Only one of its two strides is replaced; the other keeps its earlier value.
		if (currentUser != null && deviceInfo != null && deviceInfo.supportCalibration() && calibration != null) {
			if (isRun) {
				calibration.runStride = (int)stride;
			} else {
				calibration.walkStride = (int) stride;
			}
            DeviceManager.getInstance().syncCalibration();
            done = true;
		}
		return done;
	}
}
