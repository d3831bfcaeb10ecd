/*
 * Shows two number pickers side by side, each with its own range, start value and title. On the
 * set button it passes each picked value to its listener and then calls a click listener with the
 * dialog view. setValues must supply the ranges, values, titles and inflating context before the
 * dialog is created. onSaveInstanceState writes the same data to the bundle, and onCreateDialog
 * reads it back when the system recreates the dialog. Cancel closes the dialog without calling
 * anything.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldarel.smartwear.R;

public class DoubleNumberDialogFragment extends DialogFragment {

	public interface RightNumberChangeListener {
		public abstract void onNumberChange(int number);
	}
	
	public interface LeftNumberChangeListener {
		public abstract void onNumberChange(int number);
	}
	
	/**
	 * Receives the right picker's value on set, before the left listener receives its value.
	 */
	public NumberDialogFragment.NumberChangeListener rightnumberChangeListener;
	public NumberDialogFragment.NumberChangeListener leftNumberChangeListener;
	/**
	 * Called last on set, with the inflated dialog view as its argument.
	 */
	public View.OnClickListener setClickListener;
	private NumberPicker rightNumberPicker;
	private NumberPicker leftNumberPicker;
	private View dialogView;
	private int minInRight;
	private int maxInRight;
	private int valueInRight;
	private int minInLeft;
	private int maxInLeft;
	private int valueInLeft;
	private String leftTitle;
	private String rightTitle;
	/**
	 * Used only to inflate the picker layout in onCreateDialog.
	 */
	private Context mcontext;
	
	/**
	 * Must be called before the dialog is shown: onCreateDialog reads these fields and inflates
	 * with the given context. A dialog the system recreates takes them from its saved state.
	 */
	public void setValues(Context context,int minLeft, int maxLeft,int valueLeft,
			int minRight,int maxRight,int valueRight,String left,String right){	
		minInRight = minRight;
		maxInRight = maxRight;
		valueInRight = valueRight;
		minInLeft = minLeft;
		maxInLeft = maxLeft;
		valueInLeft = valueLeft;
		mcontext = context;
		leftTitle = left;
		rightTitle = right;
	}
	
	/**
	 * Keeps the ranges, values and titles for the dialog the system recreates.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The array order is left min, max and value, then right min, max and value.
		// onCreateDialog reads the values by these positions, so both places must change together.
		outState.putIntArray("values", new int[] { minInLeft, maxInLeft, valueInLeft, minInRight, maxInRight, valueInRight });
		outState.putStringArray("titles", new String[] { leftTitle, rightTitle });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On recreation setValues runs again with the activity as context, because the context
		// passed earlier is not saved in the bundle.
		if (savedInstanceState != null) {
			int[] values = savedInstanceState.getIntArray("values");
			String[] titles = savedInstanceState.getStringArray("titles");
			setValues(getActivity(), values[0], values[1], values[2], values[3], values[4], values[5], titles[0], titles[1]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		dialogView = View.inflate(mcontext, R.layout.numberpickers, null);
				
		TextView leftTextView = (TextView) dialogView.findViewById(R.id.leftTextView);
		leftTextView.setText(leftTitle);
		
		TextView rightTextView = (TextView) dialogView.findViewById(R.id.rightTextView);
		rightTextView.setText(rightTitle);
		
	
		// In the layout, the right picker is kgNumberPicker and the left picker is lbNumberPicker.
		rightNumberPicker = (NumberPicker) dialogView.findViewById(R.id.kgNumberPicker);
		rightNumberPicker.setMaxValue(maxInRight);
		rightNumberPicker.setMinValue(minInRight);
		rightNumberPicker.setValue(valueInRight);
		// Wrapping lets the wheel roll from the maximum back to the minimum.
		rightNumberPicker.setWrapSelectorWheel(true);
		

		leftNumberPicker = (NumberPicker) dialogView.findViewById(R.id.lbNumberPicker);
		leftNumberPicker.setMaxValue(maxInLeft);
		leftNumberPicker.setMinValue(minInLeft);
		leftNumberPicker.setValue(valueInLeft);
		leftNumberPicker.setWrapSelectorWheel(true);
		
		builder.setView(dialogView)	
		.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						// Clearing focus commits any number typed into a picker's text field, so
						// getValue returns that number and not the earlier one.
						rightNumberPicker.clearFocus();
						leftNumberPicker.clearFocus();
						
						if (rightnumberChangeListener != null) {
							rightnumberChangeListener.onNumberChange(rightNumberPicker.getValue());
						}
						if (leftNumberChangeListener != null) {
							leftNumberChangeListener.onNumberChange(leftNumberPicker.getValue());
						}
						if (setClickListener != null) {
							setClickListener.onClick(dialogView);
						}
					}
				})
	
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		return builder.create();
	}

}
