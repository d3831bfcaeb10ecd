/*
 * Base for screens that must reach the device before acting. One DeviceManagerListener drives
 * discovery, connection, service discovery and data linking, then calls the overridable
 * performActionWhenConnectionSuccess. checkAndMakeConnection starts the flow and records the
 * requesting host both in the session and in this fragment. Linking and the success hook go ahead
 * only while the two still match, so another screen that takes over the session host stops this
 * flow. Subclasses override the success hook and call the base version first, which detaches the
 * listener and resets the session host.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

/**
 * Base model fragment:manage connection
 * 
 */
public class ConnectionFragment extends BaseFragment {

	public static final String TAG = "ConnectionFragment";
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
    	@Override
    	public void onDeviceDiscover(boolean success, BluetoothDevice bluetoothDevice) {
    		DLog.e(TAG, "onDeviceDiscover" + success);
    		if (success) {
    			// A connect attempt starts only when the found device matches the current user;
    			// otherwise nothing here changes the discovering dialog.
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
    		// A successful connect needs no action here; the connecting dialog stays up until a
    		// later callback hides it.
    		if (!success) {
    			UIUtils.hideDialog();
    			UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
    		}
    	}
    	
    	@Override
    	public void onServiceDiscover(boolean success) {
    		UIUtils.hideDialog();
    		if (success) {
    			if (Session.getInstance().connectionHost == connectionHost) {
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
    			if (Session.getInstance().connectionHost == connectionHost) {
    				performActionWhenConnectionSuccess();
        		}
    		} else {
    			UIUtils.showAlert(R.string.error, R.string.link_failed, context);
    		}
    		 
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
    };
    
    /**
     * The host that started the current flow; it is compared with the session host before linking
     * and before the success hook.
     */
    protected ConnectionHost connectionHost;
    
	protected void checkAndMakeConnection(ConnectionHost connectionHost) {
		// Both copies are set before the listener is installed, so callbacks that arrive
		// afterwards see matching hosts.
		Session.getInstance().connectionHost = connectionHost;
		this.connectionHost = connectionHost;
        DeviceManager.getInstance().setListener(deviceManagerListener);
        boolean connected = ConnectionManager.getInstance().isCurrentDeivceConnected();
        if (connected) {
			// already connected to device
			performActionWhenConnectionSuccess();
		} else {
			// not connect before, then connect
			UIUtils.showDialog(context, R.string.discovering);
    		DeviceManager.getInstance().discoverAll();
		}
	}
	
	protected void performActionWhenConnectionSuccess() {
		// Detaches the shared listener and marks the session idle; subclasses call this first and
		// then install their own listener.
		DeviceManager.getInstance().setListener(null);
		Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
	}
}
