package com.cynerix.goup.fragment;

/**
 * What a screen asks of the activity that hosts it.
 */
public interface BaseFragmentListener {
	/**
	 * Called when a screen's menu button is pressed. SettingsActivity answers by closing itself.
	 */
	public void onShowMenu();

	/**
	 * visibility is a View visibility value for the host's tab bar.
	 */
	public void setTabBarVisibility(int visibility);
}
