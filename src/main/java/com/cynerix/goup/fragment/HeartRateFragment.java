/*
 * Displays live heart-rate readings from the device on a full screen with the tab bar hidden. The
 * fragment attaches its DeviceManagerListener in onResume and detaches it in onPause, so readings
 * reach the text view only while the screen is in the foreground. The listener also handles
 * discovery, connection and link events with dialogs and alerts in the same pattern as
 * ConnectionFragment. It moves on to a data link only when the session host is CALIBRATION_HOME.
 * Each onUpdateHRM call overwrites the displayed value.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

public class HeartRateFragment extends BaseFragment {
	
	TextView heartRateTextView;
	private Typeface boxFont;
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
    	@Override
    	public void onDeviceDiscover(boolean success, BluetoothDevice bluetoothDevice) {
    		DLog.e("BaseFragment", "onDeviceDiscover" + success);
    		if (success) {
    			// A connect attempt starts only when the found device matches the current user.
    			boolean connecting = ConnectionManager.getInstance().connectIfMatchCurrentUser();
    			if (connecting) {
    				UIUtils.hideDialog();
    				UIUtils.showDialog(context, R.string.connecting);
    			}
    		} else {
    			UIUtils.hideDialog();
    			UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
    		}
    	}
    	
    	@Override
    	public void onDeviceConnect(boolean success, BluetoothDevice bluetoothDevice) {
    		if (!success) {
    			UIUtils.hideDialog();
    			UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
    		}
    	}
    	
    	@Override
    	public void onServiceDiscover(boolean success) {
    		UIUtils.hideDialog();
    		if (success) {
    			// Linking is requested only when the session host is CALIBRATION_HOME; for any
    			// other host the dialog is simply hidden.
    			if (Session.getInstance().connectionHost == ConnectionHost.CALIBRATION_HOME) {
        			UIUtils.showDialog(context, R.string.linking);
        			DeviceManager.getInstance().makeDataLink();
        		}
    		} else {
    			UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
    		}
    	}
    	
    	@Override
    	public void onDeviceLink(boolean success, BluetoothDevice bluetoothDevice) {
    		UIUtils.hideDialog();
    		if (success) {
    			if (Session.getInstance().connectionHost == ConnectionHost.CALIBRATION_HOME) {
        			
        		}
    		} else {
    			UIUtils.showAlert(R.string.error, R.string.link_failed, context);
    		}
    		 DLog.e("BaseFragment", "onDeviceLink" + success);
    	}
    	
    	@Override
    	public void onDeviceDisconected() {
    		UIUtils.showAlert(R.string.error, R.string.device_disconnected, context);
    		UIUtils.hideDialog();
    	}
    	

    	@Override
    	public void onDeviceTimeout() {
    		UIUtils.hideDialog();
    		UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
    	}
    	
    	@Override
    	public void onUpdateHRM(boolean success, BluetoothDevice bluetoothDevice, byte[] data) {
    		// Needs at least two bytes, and the rate is taken from the second. Masking with 0xFF
    		// reads that byte as unsigned, so byte -106 shows as 150. Shorter data shows the error
    		// string instead.
    		if (data.length >= 2) {
    			DLog.e("BaseFragment", "rate:" + data[1]);
    			heartRateTextView.setText("" + (data[1] & 0xFF));
    		} else {
    			heartRateTextView.setText(context.getString(R.string.error));
    		}
    	}
    };
    
    private void setUpTextViews() {
    	heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
    	
    	// Shadow with radius 3, offset 1,1 and colour 0xFF000000, opaque black in ARGB; the same
    	// shadow goes on all three labels.
    	heartRateTextView.setShadowLayer(3F, 1F, 1F, 0xFF000000);
    	// Kept in a field but applied only to the rate text.
    	boxFont= Typeface.createFromAsset(getActivity().getAssets(), "fonts/boombox2.ttf");  
    	
    	heartRateTextView.setTypeface(boxFont);
		TextView titleTextView  = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setShadowLayer(3F, 1F, 1F, 0xFF000000);
		
		TextView bpmTextView = (TextView) findViewById(R.id.bpmTextView);
		bpmTextView.setShadowLayer(3F, 1F, 1F, 0xFF000000);
	}
    
	/**
	 * The menu opens only when a host listener is attached.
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
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.sc_heart_rate, container, false);

		setUpTextViews();
		setUpButtons();
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaching here ties updates to the visible period; heartRateTextView is already set,
		// since onCreateView runs before onResume.
		DeviceManager.getInstance().setListener(deviceManagerListener);
		// Resets the display to 0 until the next reading arrives.
		heartRateTextView.setText("0");
	}

	@Override
	public void onPause() {
		// Detaching before super.onPause means this listener receives no further callbacks once
		// the screen is paused.
		DeviceManager.getInstance().setListener(null);
		super.onPause();
	}
}
