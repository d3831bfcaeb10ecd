/*
 * Base for the app's screens: it holds the inflated root view, looks child views up through it and
 * keeps the host activity as a BaseFragmentListener. Subclasses must set view before calling
 * findViewById or updateTitle.
 */
package com.cynerix.goup.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.User;

import java.util.TimeZone;

public class BaseFragment extends Fragment {
	public static final String TAG = "BaseFragment";
	protected Context context;
	protected TelephonyManager telephonyManager;
	protected View view;
	protected BaseFragmentListener listener;
	/**
	 * Captured when the fragment is constructed; a later reassignment of Session's appTimeZone
	 * does not reach this field.
	 */
	protected TimeZone timeZone = Session.getInstance().appTimeZone;
	
	protected View findViewById(int resId) {
		return view.findViewById(resId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement BaseFragmentListener, or this cast throws
		// ClassCastException.
		listener = (BaseFragmentListener)activity;
	}
	
	public void updateTitle() {
		TextView nameTextView = (TextView) findViewById(R.id.userNameTextView);
		User user = Session.getInstance().user;
		if (user != null) {
			// Shows the session user's first and last name; when there is no user the text is
			// cleared.
			nameTextView.setText(user.firstName + " " + user.lastName);
		} else {
			nameTextView.setText("");
		}
	}
}
