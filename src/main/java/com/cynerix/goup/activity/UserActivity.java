/*
 * Shows the user screen with Previous and Next buttons and a hidden Select button; Previous
 * finishes the activity and returns to whatever started it, and Next opens SettingsActivity on top
 * of it.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldarel.smartwear.R;

public class UserActivity extends Activity {
	
	Context context;

	// buttons
	Button selectButton, previousButton, nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.sc_user);
		
		setUpButtons();
	}
	
	// navigation
	private void setUpButtons() {
		// init
		selectButton = (Button)this.findViewById(R.id.selectButton);
		// Select is invisible, so on this screen only the two navigation buttons react to taps.
		selectButton.setVisibility(View.INVISIBLE);
		previousButton = (Button)this.findViewById(R.id.previousButton);
		previousButton.setVisibility(View.VISIBLE);
		nextButton = (Button)this.findViewById(R.id.nextButton);
		nextButton.setVisibility(View.VISIBLE);
		
		// tag
		previousButton.setTag(-1);
		nextButton.setTag(1);
		
		// listener
		previousButton.setOnClickListener(navigationButtonClickListener);
		nextButton.setOnClickListener(navigationButtonClickListener);
	}
	
	private View.OnClickListener navigationButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag, -1 or 1, decides the action; any other tag matches no case and the click
			// does nothing.
			int tag = (Integer) v.getTag();
			switch (tag) {
			case -1: {
				UserActivity.this.finish();
				break;
			}
			case 1: {
				// This activity stays on the back stack, so leaving SettingsActivity returns here.
				Intent intent = new Intent(UserActivity.this.context, SettingsActivity.class);
				startActivity(intent);
				break;
			}
			}
		}
	};

}
