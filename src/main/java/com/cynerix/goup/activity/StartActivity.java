package com.cynerix.goup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.Session;

/**
 * The launcher: sets the session up with the current user and opens the tabs on Home. With no user
 * yet, Home syncs at once, which finds the band and leads to sign-up.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_start);

		Session session = Session.getInstance();
		// The session is set up before the user is loaded.
		session.setUp(this);
		session.loadUser();
		if (session.user == null) {
			session.shouldSync = true;
		}

		Intent intent = new Intent(this, TabActivity.class);
		intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
		startActivity(intent);
		// Finishing keeps the launcher off the back stack, so Back from the tabs leaves the app.
		finish();
	}
}
