package com.cynerix.goup.fragment;

import com.daldarel.smartwear.R;

/**
 * The settings of a CRACKER band, which has no vibration alert: the settings screen on its own
 * layout.
 */
public class SettingsCrackerFragment extends SettingsFragment {

	/**
	 * Only the layout differs from SettingsFragment; all behaviour is inherited.
	 */
	public SettingsCrackerFragment() {
		layoutID = R.layout.sc_settings_cracker;
	}
}
