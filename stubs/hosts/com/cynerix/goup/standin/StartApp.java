package com.cynerix.goup.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SettingsManager;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The start command, not a test: runs the app as its host would, under Robolectric, with the band
 * stand-in in range. It starts the manifest's launcher, follows the activities it opens and starts
 * the services they start, lets the app run for a few seconds, prints the texts on the screen it
 * lands on and writes that screen to target/start.png. The alert and FTP servers it may call run
 * on loopback. With -Dstart.user=NAME the phone already holds that user, linked to the band, with
 * today's steps and last night's sleep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Band.Gatt.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlertServer alertServer = new AlertServer();
		app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("alertServer", alertServer.getAddress()).commit();
		File ftpHome = new File("target/ftp");
		new File(ftpHome, "web/HRMSystem").mkdirs();
		FtpServer ftpServer = FtpHost.start(app, ftpHome, "FTP_PASSWORD");

		Band band = Band.appear("Cracker", "AA:BB:CC:00:11:22");
		String userName = System.getProperty("start.user");
		if (userName != null && userName.length() > 0) {
			addUser(userName, band);
		}

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		System.out.println("== " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== wrote target/start.png");
		ftpServer.stop();
		alertServer.stop();
	}

	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * The user, linked to the band, with today's steps and last night's sleep already synced.
	 */
	private void addUser(String name, Band band) {
		Session session = Session.getInstance();
		session.setUp(RuntimeEnvironment.getApplication());
		User user = new User();
		user.firstName = name;
		UserManager.getInstance().save(user);
		SettingsManager.getInstance().save(new Settings(), user);
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(band.address, band.name, band.model, band.version, null, band.serial), user);
		session.setPreferenceUserID(user.userID);
		session.loadUser();

		Date today = AndUtils.getNormalizedDate(AndUtils.getAppDateFromSystemDate(new Date(), session.appTimeZone), session.appTimeZone);
		ActivityManager.getInstance().saveDailyActivity(today, 7421, 5300, 1850, 64);
		List<Integer> night = new ArrayList<Integer>(Collections.nCopies(120, 1));
		night.addAll(Collections.nCopies(300, 2));
		night.addAll(Arrays.asList(0, 0, 0));
		SleepManager.getInstance().saveSleep(AndUtils.getDateOffsetMinute(today, -60, session.appTimeZone), night);
	}
}
