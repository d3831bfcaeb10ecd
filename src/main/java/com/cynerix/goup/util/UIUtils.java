package com.cynerix.goup.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageView;

import com.daldarel.smartwear.R;

/**
 * One progress dialog shared by every screen, plus alerts that stay when it is hidden.
 */
public class UIUtils {
	/**
	 * The one dialog all screens share. It is null whenever none is shown, so updateDialog and
	 * hideDialog then do nothing.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Shows a progress dialog with the message, replacing any that shows.
	 */
	public static void showDialog(Context context, int messageID) {
		// Dismiss any earlier dialog first, so only one shows and none is left on screen with no
		// reference to it.
		hideDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getText(messageID));
		// The user cannot cancel it; only hideDialog or a later showDialog removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void updateDialog(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public static void hideDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Built apart from progressDialog, so hideDialog leaves an alert on screen.
	 */
	public static void showAlert(int titleID, int messageID, Context context) {
		new AlertDialog.Builder(context).setTitle(titleID).setMessage(messageID)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Shows the ring for a percentage, 0..100, on the image view and hands the view back.
	 */
	public static ImageView updateCircle(Context context, ImageView imageView, int percentage) {
		// Clamped so the name stays within circle_0..circle_100: -5 gives circle_0 and 130 gives
		// circle_100.
		int index = Math.min(Math.max(percentage, 0), 100);
		int drawableID = context.getResources().getIdentifier("circle_" + index, "drawable", context.getPackageName());
		imageView.setImageResource(drawableID);
		return imageView;
	}
}
