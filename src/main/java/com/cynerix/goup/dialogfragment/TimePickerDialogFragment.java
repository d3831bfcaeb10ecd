/*
 * Opens a 24-hour TimePickerDialog at hour:minute and passes the picked time to onTimeSetListener;
 * the fields are read only when the dialog is built.
 */
package com.cynerix.goup.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

/**
 * Picks hours and minutes, starting at hour:minute, for the listener.
 */
public class TimePickerDialogFragment extends DialogFragment {
	public int hour;
	public int minute;
	public TimePickerDialog.OnTimeSetListener onTimeSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, true);
	}
}
