/*
 * Shows the calibration start screen and, through its reset button, runs the shared connection
 * flow of ConnectionFragment under the CALIBRATION_HOME host. Once the device is linked, it works
 * out default walk and run strides from the current user's height. It stores them as the session
 * calibration and asks DeviceManager to sync them. The sync outcome comes back through this
 * fragment's own DeviceManagerListener, which reports it, resets the session host to UNKNOWN and
 * detaches itself. The start button instead swaps in CalibrateFragment.
 */
package com.cynerix.goup.fragment;

import android.app.FragmentTransaction;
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
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.UIUtils;

public class CalibrateHomeFragment extends ConnectionFragment {
	public static final String TAG = "CalibrateHomeFragment";

	/**
	 * Opens the menu through the host listener; nothing happens if no listener is attached.
	 */
	private View.OnClickListener selectButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onShowMenu();
			}
		}
	};
	
	private void setUpButtons() {
		Button startCalibrationButton = (Button) findViewById(R.id.startCalibrationButton);
		Button resetCalibrationButton = (Button) findViewById(R.id.resetCalibrationButton);
		TextView calibrationIntroTextView = (TextView) findViewById(R.id.calibrationIntroTextView);
		TextView calibrationStep1 = (TextView) findViewById(R.id.calibrationStep1);
		TextView calibrationStep2 = (TextView) findViewById(R.id.calibrationStep2);
		TextView calibrationStep3 = (TextView) findViewById(R.id.calibrationStep3);
		// The font is loaded from assets on every call and applied to all six views below.
		Typeface proximaNovaLightFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
		
		startCalibrationButton.setTypeface(proximaNovaLightFont);
		resetCalibrationButton.setTypeface(proximaNovaLightFont);
		calibrationIntroTextView.setTypeface(proximaNovaLightFont);
		calibrationStep1.setTypeface(proximaNovaLightFont);
		calibrationStep2.setTypeface(proximaNovaLightFont);
		calibrationStep3.setTypeface(proximaNovaLightFont);
		
		startCalibrationButton.setOnClickListener(startCalibrationOnClickListener);
		resetCalibrationButton.setOnClickListener(resetCalibrationOnClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is kept for the dialogs and alerts that the listeners show later.
		context = getActivity();
		view = inflater.inflate(R.layout.sc_calibrate_home, container, false);
		
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}

		setUpButtons();
		updateTitle();
		
        return view;
    }

	@Override
	public void performActionWhenConnectionSuccess() {
		// The base call clears the device listener and resets the session host, so the host and
		// listener must be set again after it, not before, or the base call would wipe them.
		super.performActionWhenConnectionSuccess();
		
		boolean done = calculateStrideAndSync();
		if (done) {
			Session.getInstance().connectionHost = ConnectionHost.CALIBRATION_HOME;
			DeviceManager.getInstance().setListener(deviceManagerListener);
			UIUtils.showDialog(context, R.string.sync_calibration);
		} else {
			// Reached when there is no user, no device info, or the device does not support
			// calibration; the base call has already detached the listener and set the host to
			// UNKNOWN.
			UIUtils.showAlert(R.string.error, R.string.error, context);
		}
	}
	
	private boolean calculateStrideAndSync() {
		boolean done = false;
		User currentUser = Session.getInstance().user;
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		if (currentUser != null && deviceInfo != null && deviceInfo.supportCalibration()) {
			// Height is truncated to whole centimetres before use, e.g. 175.9 becomes 175, and the
			// same value feeds both stride calculations.
			int walkStride = AndUtils.calculateWalkStride((int) UserManager.getInstance().getHeightInCM(currentUser));
            int runStride = AndUtils.calculateRunStride((int)  UserManager.getInstance().getHeightInCM(currentUser));
            Calibration calibration = new Calibration(walkStride, runStride);
            Session.getInstance().calibration = calibration;
            
            // syncCalibration is called before this fragment's listener is installed in
            // performActionWhenConnectionSuccess; the outcome is handled in onCalibrationSync
            // below.
            DeviceManager.getInstance().syncCalibration();
            done = true;
		}
		return done;
	}

	private OnClickListener startCalibrationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CalibrateFragment fragment = new CalibrateFragment();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// Replacing contentFragment and adding the transaction to the back stack lets Back
			// return to this screen.
			fragmentTransaction.replace(R.id.contentFragment, fragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	};
	
	private OnClickListener resetCalibrationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts discovery, or goes straight to performActionWhenConnectionSuccess if the
			// current device is already connected.
			checkAndMakeConnection(ConnectionHost.CALIBRATION_HOME);
		}
	};
	
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
    	@Override
    	public void onCalibrationSync(boolean success) {
    		// Closes the sync dialog opened in performActionWhenConnectionSuccess and reports the
    		// result. It then releases the data link and returns the session host and the listener
    		// to their idle state.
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
    		// On timeout the dialog is closed and the host and listener are reset, but
    		// closeDataLinkIfNeeded is not called on this path.
    		UIUtils.hideDialog();
    		UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
    		Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
			DeviceManager.getInstance().setListener(null);
    	}
    };
}
