/*
 * The user's profile screen, shown either from the menu or as the last step of first-time setup,
 * as chosen by isFirst. In setup, next sets the session's sync flag and swaps HomeFragment into
 * the content area; otherwise the select button opens the menu.
 */
package com.cynerix.goup.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.Session;

/**
 * The user's screen. In first-time setup it ends the setup: next goes home, which syncs the band.
 */
public class UserFragment extends BaseFragment {
	public static final String TAG = "UserFragment";
	/**
	 * This is read only in onCreateView, so it must be set before the view is made.
	 */
	public boolean isFirst = false;

	private View.OnClickListener selectButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onShowMenu();
			}
		}
	};

	private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is set before the transaction, so it is already in place when HomeFragment
			// starts.
			Session.getInstance().shouldSync = true;
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// There is no addToBackStack, so back does not return to this screen.
			fragmentTransaction.replace(R.id.contentFragment, new HomeFragment(), "TAG");
			fragmentTransaction.commit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.sc_user, container, false);
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}

		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		// Select shows only outside setup, next only in setup, and previous never. INVISIBLE keeps
		// each button's space in the layout.
		selectButton.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.previousButton).setVisibility(View.INVISIBLE);
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
		nextButton.setOnClickListener(nextButtonClickListener);

		updateTitle();
		return view;
	}
}
