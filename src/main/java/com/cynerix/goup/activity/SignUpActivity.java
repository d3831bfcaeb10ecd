/*
 * On Next, reads the trimmed name and email fields and saves a new User with default Settings. If
 * the session has a device, it ties that device to the user, then stores the user's ID in the
 * session and reloads the session's user. Finally it replaces itself with TabActivity on the
 * first-time settings screen.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SettingsManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

/**
 * Creates a user for the band just linked, makes it the current user and goes on to the
 * first-time settings.
 */
public class SignUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_sign_up);
		findViewById(R.id.nextButton).setOnClickListener(nextButtonClickListener);
	}

	/**
	 * Surrounding whitespace is removed, so a field holding only spaces gives an empty value.
	 */
	private String getInput(int viewID) {
		return ((EditText) findViewById(viewID)).getText().toString().trim();
	}

	private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = new User();
			user.firstName = getInput(R.id.firstNameEditText);
			user.lastName = getInput(R.id.lastNameEditText);
			user.email = getInput(R.id.emailEditText);
			UserManager.getInstance().save(user);
			SettingsManager.getInstance().save(new Settings(), user);

			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			// With no device in the session, the user is still created and only the device update
			// is skipped.
			if (deviceInfo != null) {
				DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
			}
			// The ID is stored first, and loadUser then refreshes the session's user.
			Session.getInstance().setPreferenceUserID(user.userID);
			Session.getInstance().loadUser();

			Intent intent = new Intent(SignUpActivity.this, TabActivity.class);
			intent.putExtra("startFragment", TabActivity.StartFragment.FIRST_TIME_SETTINGS.ordinal());
			// If a TabActivity is already in the back stack, the activities above it are closed
			// and the intent goes to it, so sign-up does not leave stacked tab screens behind.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
}
