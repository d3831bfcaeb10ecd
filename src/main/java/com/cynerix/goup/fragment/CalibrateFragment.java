/*
 * Calibrates stride length from a past exercise. The screen lists the runs RunManager returns for
 * a count of 10, and the user picks one and enters the distance actually covered. The fragment
 * divides that distance by the run's step count to get a stride, then opens
 * CalibrateResultFragment with the stride and a run-or-walk flag. onItemClick stores the run's
 * steps and exercise time and chooses WALK or RUN from its speed. popUpDialog then shows a
 * number-entry dialog on the shared builder, and the OK listener does the math.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.adapter.RunListAdapter;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CalibrateFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	public final static String TAG = "CalibrateFragment";
	
	private static final int YES_NO = 0;
	private static final int WALK = 1;
	private static final int RUN = 2;
	/**
	 * Static, so every instance shares it and it keeps its value across fragment re-creation;
	 * onItemClick sets it before each popUpDialog call.
	 */
	private static int state = YES_NO;
	
	private EditText dialogInput;
	private InputMethodManager imm;
	private TextView runStride;
	private TextView walkStride;
	private Button syncButton;
	/**
	 * Starts at 1 and is replaced by the selected run's steps in onItemClick; the stride math
	 * divides by it only when it is above zero.
	 */
	private int currentSteps = 1;
	private NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
	private Handler handler = new Handler();
	private ListView runListView;
	private List<RunInfo> runList;
	private int selectedIndex = 0;
	private AlertDialog.Builder builder;
	/**
	 * Treated as seconds, since the OK listener divides it by 3600 to get hours.
	 */
	private long exerciseTime = 0;
	private Settings.DistanceUnit distanceUnit;
	
	private View.OnClickListener syncButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DeviceManager.getInstance().isConnected()) {
				DLog.e(TAG, "walk stride:" + Session.getInstance().calibration.walkStride
						+ ", run stride:" + Session.getInstance().calibration.runStride);
				UIUtils.showDialog(context, R.string.sync_calibration);
				DeviceManager.getInstance().syncCalibration();
				UIUtils.hideDialog();
			} else {
				DLog.e(TAG, "stride was not sync");
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		view = inflater.inflate(R.layout.sc_calibrate, container, false);
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}
		
		// KM is the default when Session has no settings.
		distanceUnit = Settings.DistanceUnit.KM;
		Settings settings = Session.getInstance().settings;
		if (settings != null) {
			distanceUnit = settings.distanceUnit;
		}
		updateTitle();
		// Both calls must finish before any row is tapped, because popUpDialog and the listeners
		// use the runListView adapter, builder, imm and dialogInput set up here.
		setUpRunList();
		setUpBuilder();
	
		
		return view;
	}
	
	private void setUpSyncButton() {
	}
	
	/**
	 * WALK and RUN reuse the shared builder with a new EditText and a message chosen by distance
	 * unit, show the dialog and force the soft keyboard open. Any other state builds a new dialog
	 * asking for walk or run.
	 */
	private void popUpDialog(int state) {
		
		switch (state) {
		case WALK:
			// A new EditText is created each time, because a view can have only one parent and the
			// previous one still belongs to the earlier dialog.
			dialogInput = new EditText(context);
			dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			builder.setView(dialogInput);
			builder.setPositiveButton(R.string.ok, popUpOKClickListener)
					.setNegativeButton(R.string.cancel, popUpCancelClickListener);
			if (distanceUnit == Settings.DistanceUnit.KM) {
				builder.setMessage(R.string.how_long_walk);
			} else {
				builder.setMessage(R.string.how_long_walk_mile);
			}
			builder.show();
			dialogInput.requestFocus();
			// The OK and cancel listeners hide the keyboard again through hideSoftInputFromWindow.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			break;
		case RUN:
			dialogInput = new EditText(context);
			dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			builder.setView(dialogInput);
			builder.setPositiveButton(R.string.ok, popUpOKClickListener)
					.setNegativeButton(R.string.cancel, popUpCancelClickListener);
			if (distanceUnit == Settings.DistanceUnit.KM) {
				builder.setMessage(R.string.how_long_run);
			} else {
				builder.setMessage(R.string.how_long_run_mile);
			}
			builder.show();
			dialogInput.requestFocus();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			break;
		default:
			builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(R.string.walk, popUpOKClickListener)
			.setNegativeButton(R.string.run, popUpOKClickListener);
			builder.setMessage(R.string.select_walk_run);
			builder.show();
		}			
	}

	
	/**
	 * Sets up imm, which popUpDialog and both listeners use, plus a first dialogInput and builder;
	 * popUpDialog later overwrites the builder's view, buttons and message.
	 */
	private void setUpBuilder() {
		dialogInput = new EditText(context);
		dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.walk, popUpOKClickListener)
		.setNegativeButton(R.string.run, popUpOKClickListener);
	}
	
	private void setUpTextView() {
		
	}
	
	private void setUpRunList() {
		
		runListView = (ListView) findViewById(R.id.runListView);
		runList = RunManager.getInstance().getRunList(10);
		Settings settings = Session.getInstance().settings;
		// Falls back to a default Settings so the adapter always receives a non-null one.
		if (settings == null) {
			settings = new Settings();
		}
		RunListAdapter rla = new RunListAdapter(context, runList,settings);	
		runListView.setAdapter(rla);
		runListView.setOnItemClickListener(this);
		
	}

	
	private DialogInterface.OnClickListener popUpOKClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			
			DLog.e("DLog", "on popUpOKClickListener, state:" + state + " id:" + id);
			
			try {
				
				imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
				
				// A non-numeric or empty entry throws NumberFormatException here, and the catch
				// below shows the invalid-number alert.
				float newDistance = Float.parseFloat(dialogInput.getText().toString());
				float newDistanceInKM = 0;
				
				if (distanceUnit == Settings.DistanceUnit.MILE) {
					newDistanceInKM = AndUtils.mileCovertToKm(newDistance); //transform mile to Km
				} else {
					// In KM mode the entry is read as meters, so 500 becomes 0.5 km.
					newDistanceInKM = newDistance / 1000.0f; //transform m to Km
				}
				
				// Converts seconds to hours: 1800 s gives 0.5 h.
				float hour = exerciseTime * 1.0f / 60.0f / 60.0f;
				DLog.e(TAG, "new distanceInKM" + newDistanceInKM);
				DLog.e(TAG, "hour" + hour);
				boolean isRun = false;
				// With zero exercise time no speed is computed and isRun stays false.
				if (hour != 0.0f) {
					float newSpeed = newDistanceInKM / hour;
					// Above 6 km/h counts as running, the same cutoff onItemClick applies to the
					// stored run speed. For example, 500 m in 1800 s is 1 km/h, which counts as
					// walking.
					if (newSpeed > 6.0f) {
						isRun = true;
					} else {
						isRun = false;
					}
					DLog.e(TAG, "new speed:" + newSpeed);
				}
				
		
				if (dialogInput.getText().toString().trim().isEmpty()) {
					popUpDialog(state);
				} else {
					float distance = Float.parseFloat(dialogInput.getText().toString());
					float stride = 0.0f;
					if (currentSteps > 0) {
						if (distanceUnit == Settings.DistanceUnit.KM) {
							DLog.e(TAG, "distance(A):" + distance);
							// In KM mode distance is in meters, so multiplying by 100 gives
							// centimeters per step: 500 m over 700 steps is about 71.4.
							stride = distance * 100.0f / currentSteps;
						} else {
							float mileToKm = AndUtils.mileCovertToKm(distance);
							DLog.e(TAG, "distance(B):" + mileToKm);
							// Converts miles to km, then to meters, then to centimeters per step,
							// matching the unit of the KM branch.
							stride = (mileToKm * 1000.0f) * 100.0f / currentSteps;
						}
					}
					DLog.e(TAG, "currentSteps:" + currentSteps);
					DLog.e(TAG, "new distance:" + distance);
					DLog.e(TAG, "new stride:" + stride);
					
					// Clamped to 0..255, so 300 becomes 255 and a negative value becomes 0,
					// keeping the stride within one unsigned byte.
					stride = Math.min(Math.max(stride, 0),255);
					
					CalibrateResultFragment fragment = new CalibrateResultFragment();
					fragment.isRun = isRun;
					fragment.stride = stride;
	
					
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// Replaces the fragment in the content container; addToBackStack lets the back
					// button return to this list.
					fragmentTransaction.replace(R.id.contentFragment, fragment, "TAG");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					}
				
			} catch (NumberFormatException nfe) {
				// Any non-numeric entry ends here, without opening the result screen.
				UIUtils.showAlert(R.string.error, R.string.invalid_number, context);
			}
			
		}
	};
	
	private DialogInterface.OnClickListener popUpCancelClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Hides the keyboard that popUpDialog forced open.
			imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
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
	 * Reads the tapped row's steps and run info from the adapter and picks RUN above 6 km/h,
	 * otherwise WALK. It keeps exerciseTime for the OK listener's speed check, then opens the
	 * distance prompt.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RunListAdapter adapter = (RunListAdapter)runListView.getAdapter();
		currentSteps = adapter.getSteps(position);
		RunInfo runInfo = ((RunListAdapter)runListView.getAdapter()).getRunInfo(position);
		if (runInfo.speed > 6.0f) {
			state = RUN;
		} else {
			state = WALK;
		}
		exerciseTime = runInfo.exerciseTime;
		popUpDialog(state);
	}
}
