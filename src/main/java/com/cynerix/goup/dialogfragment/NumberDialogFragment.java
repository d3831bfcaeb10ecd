/*
 * Shows a NumberPicker bounded by setValues in an AlertDialog. Set reports the picked value to
 * numberChangeListener, and Cancel just closes. The range and value survive recreation through the
 * saved bundle, but the listener does not. After recreation, Set reports nothing unless a listener
 * is attached again.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.daldarel.smartwear.R;

/**
 * One number picker whose value is reported through the listener when Set is pressed.
 */
public class NumberDialogFragment extends DialogFragment {

	public interface NumberChangeListener {
		public abstract void onNumberChange(int number);
	}

	/**
	 * May be null, in which case Set closes without reporting.
	 */
	public NumberChangeListener numberChangeListener;
	private int min;
	private int max;
	private int value;

	/**
	 * Must be called before the dialog is shown.
	 */
	public void setValues(int min, int max, int value) {
		this.min = min;
		this.max = max;
		this.value = value;
	}

	/**
	 * Keeps the range and value for the dialog the system recreates.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("values", new int[] { min, max, value });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int[] values = savedInstanceState.getIntArray("values");
			// A recreated instance starts with all three fields at 0, so the saved range and value
			// must be put back before the picker is built.
			setValues(values[0], values[1], values[2]);
		}
		View dialogView = View.inflate(getActivity(), R.layout.number_picker_dialog, null);
		final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
		numberPicker.setMaxValue(max);
		numberPicker.setMinValue(min);
		numberPicker.setValue(value);

		return new AlertDialog.Builder(getActivity()).setView(dialogView)
				.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Clearing focus commits a number still being typed into the picker's text
						// field, which getValue would otherwise miss.
						numberPicker.clearFocus();
						if (numberChangeListener != null) {
							numberChangeListener.onNumberChange(numberPicker.getValue());
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
