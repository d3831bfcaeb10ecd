/*
 * Opens a DatePickerDialog preset to date, or to the current day when date is null, and hands the
 * chosen day straight to onDateSetListener.
 */
package com.cynerix.goup.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day, starting at date, for the listener; its month is 0-based.
 */
public class DatePickerDialogFragment extends DialogFragment {
	public Date date;
	public DatePickerDialog.OnDateSetListener onDateSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Both public fields are read only when the dialog is built, so they must be set before it
		// is shown.
		if (date != null) {
			c.setTime(date);
		}
		return new DatePickerDialog(getActivity(), onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
