/*
 * Checks that UIUtils keeps only one progress dialog showing and that hideDialog closes it without
 * closing an alert.
 */
package com.cynerix.goup.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.daldarel.smartwear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

	@Test
	public void oneProgressDialogShowsAndHidingItKeepsAlerts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIUtils.showDialog(activity, R.string.discovering);
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing a second progress dialog closes the first.
		UIUtils.showDialog(activity, R.string.connecting);
		assertFalse(first.isShowing());
		Dialog second = ShadowDialog.getLatestDialog();

		UIUtils.showAlert(R.string.error, R.string.device_disconnected, activity);
		Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// hideDialog closes only the progress dialog; the alert shown after it stays open.
		UIUtils.hideDialog();
		assertFalse(second.isShowing());
		assertTrue(alert.isShowing());
	}
}
