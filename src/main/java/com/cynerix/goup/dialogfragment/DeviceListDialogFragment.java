/*
 * Shows a dialog listing the devices DeviceManager reports, one row per device, and passes the
 * tapped row's position to a listener. The position follows the order of DeviceManager's list when
 * the dialog was built. Cancel closes the dialog without any callback.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialogFragment extends DialogFragment {
	
	public interface DeviceListDialogFragmentListener {
		public void onDeviceSelected(int index);
	}
	
	/**
	 * Set through addListener; when null, tapping a row only closes the dialog.
	 */
	public DeviceListDialogFragmentListener listener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		List<String> devices = new ArrayList<String>();
		List<BluetoothDevice> theDevices = DeviceManager.getInstance().getDeviceList();
		for (BluetoothDevice device : theDevices) {
			// Each row reads "name - address"; a device whose getName returns null shows as "null
			// - address" through string concatenation.
			devices.add(device.getName() + " - " + device.getAddress());
		}
		CharSequence[] cs = devices.toArray(new CharSequence[devices.size()]);
		
		builder.setTitle(R.string.choose_your_device)
				.setItems(cs, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onDeviceSelected(which);
						}
					}
				});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Replaces rather than adds, so only the last listener given is kept.
	 */
	public void addListener(DeviceListDialogFragmentListener listener) {
		this.listener = listener;
	}
	
}
