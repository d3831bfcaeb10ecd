/*
 * Hosts SettingsFragment alone in a plain activity that acts as its BaseFragmentListener, so the
 * fragment's menu request simply closes this screen.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldarel.smartwear.R;
import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.SettingsFragment;

/**
 * The settings screen on its own, opened from UserActivity; its menu button closes it.
 */
public class SettingsActivity extends Activity implements BaseFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_fragment);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on a fresh start and restored state is not replaced.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.contentFragment, new SettingsFragment(), "TAG").commit();
		}
	}

	@Override
	public void onShowMenu() {
		finish();
	}

	/**
	 * There is no tab bar here, so visibility requests are ignored.
	 */
	@Override
	public void setTabBarVisibility(int visibility) {
	}
}
