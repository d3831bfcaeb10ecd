package com.cynerix.goup.service;

import static com.cynerix.goup.AppState.click;
import static com.cynerix.goup.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.daldarel.smartwear.R;
import com.cynerix.goup.AppState;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.FtpManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.NotificationInfo.NotificationMode;
import com.cynerix.goup.model.NotificationInfo.NotificationType;
import com.cynerix.goup.standin.AlertServer;
import com.cynerix.goup.standin.Band;
import com.cynerix.goup.standin.FtpHost;
import com.cynerix.goup.util.AndUtils;

import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The parts WeatherService registers and starts once Home has started it, and Home's upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Band.Gatt.class)
public class BackgroundJobsTest {
	/**
	 * Seconds in a day, used to wrap alert window bounds into 0..DAY-1.
	 */
	private static final int DAY = 24 * 3600;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private Session session;
	private Band band;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		session = AppState.reset();
		app = RuntimeEnvironment.getApplication();
		AppState.addUser("Ann");
		band = AppState.linkBand("Smart Gear");
		// Enabled before the tabs start, so any GPS check made while starting finds the feature.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		tabs = AppState.startTabs();
		// Robolectric only records startService calls, so the recorded intent is checked to be
		// WeatherService and then created and started explicitly.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WeatherService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(WeatherService.class, service).create().startCommand(0, 1);

		// Sync is pressed through the fragment tagged "TAG", then five seconds of idle let the
		// sync run.
		click(tabs.getFragmentManager().findFragmentByTag("TAG").getView(), R.id.syncButton);
		idle(5);
	}

	/** Seconds since midnight now, as the listeners count them. */
	private long now() {
		// Milliseconds since midnight in the app's time zone, divided down to whole seconds.
		return (System.currentTimeMillis() - AndUtils.getNormalizedDate(new Date(), session.appTimeZone).getTime()) / 1000;
	}

	/** A phone-alert window from now + start to now + end, in seconds, wrapped into the day. */
	private void window(long start, long end) {
		// The double modulo keeps negative sums in range; with now at 600 and start at -1800,
		// -1200 % 86400 is -1200, plus 86400 is 85200, and 85200 % 86400 stays 85200.
		session.settings.phoneAlertStartTime = ((now() + start) % DAY + DAY) % DAY;
		session.settings.phoneAlertEndTime = ((now() + end) % DAY + DAY) % DAY;
	}

	/** A received SMS-DELIVER PDU, GSM 7-bit. */
	private static byte[] smsPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A zero-length service centre address, then 0x04, which marks an SMS-DELIVER with no more
		// messages waiting.
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not octets; 0x81 is the type of address for an
		// unknown-type ISDN number.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per octet with the later digit in the high nibble, and an odd
		// count is padded with 0xF; "5551234" becomes 0x55, 0x15, 0x32, 0xF4.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
			pdu.write((high << 4) | (from.charAt(i) - '0'));
		}
		// Protocol identifier 0 and data coding scheme 0, the GSM 7-bit default alphabet.
		pdu.write(0);
		pdu.write(0);
		// A fixed seven-octet service centre timestamp.
		pdu.write(new byte[] { 0x62, 0x21, 0x21, 0x01, 0, 0, 0 }, 0, 7);
		// For 7-bit data the user data length counts characters (septets), not octets.
		pdu.write(body.length());
		int bits = 0, buffer = 0;
		// Each char is shifted in at the current bit offset, and every full octet is flushed; this
		// assumes each char value fits in 7 bits.
		for (char c : body.toCharArray()) {
			buffer |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, buffer >>= 8) {
				pdu.write(buffer & 0xff);
			}
		}
		// Leftover bits go out as a final partial octet: "Running late" is 12 chars, 84 bits, so
		// 11 octets.
		if (bits > 0) {
			pdu.write(buffer);
		}
		return pdu.toByteArray();
	}

	private void receiveSms() {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The "pdus" extra holds one PDU per message part; here one part carries the whole
		// message.
		sms.putExtra("pdus", new Object[] { smsPdu("5551234", "Running late") });
		app.sendBroadcast(sms);
		idle(1);
	}

	private void ring() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's call state change reaches the listeners registered with TelephonyManager;
		// idle lets their work reach the band.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		idle(1);
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, before the final assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void smsReachesTheBandWhenOnAndInsideTheAlertWindow() {
		session.deviceInfo.model = "M13-1540";
		session.notificationInfo.parseWithType(NotificationType.SMS, NotificationMode.VIBRATION_ONLY);
		// An end before the start wraps through midnight: only the span from two hours ago to 30
		// minutes ago is excluded, so now is inside.
		window(-1800, -7200);
		receiveSms();
		assertEquals("5551234\nRunning late", band.lastSms);

		band.lastSms = null;
		// A window starting 30 minutes from now leaves now outside, so nothing is sent.
		window(1800, 3600);
		receiveSms();
		assertNull(band.lastSms);

		// Now is inside this window, so only the OFF mode can explain the missing SMS.
		window(-1800, 1800);
		session.notificationInfo.parseWithType(NotificationType.SMS, NotificationMode.OFF);
		receiveSms();
		assertNull(band.lastSms);
	}

	@Test
	public void ringingCallReachesTheBandWhenOnAndInsideTheAlertWindow() {
		session.notificationInfo.parseWithType(NotificationType.CALLER_ID, NotificationMode.SOUND_ONLY);
		// Starts two hours ahead and ends 30 minutes ahead, wrapping round the day so that now is
		// inside.
		window(7200, 1800);
		ring();
		assertEquals("5551234", band.lastCall);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Going back to idle must stop the band ringing.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle(1);
		assertFalse(band.ringing);

		band.lastCall = null;
		window(1800, 3600);
		ring();
		assertNull(band.lastCall);

		window(-1800, 1800);
		session.notificationInfo.parseWithType(NotificationType.CALLER_ID, NotificationMode.OFF);
		ring();
		assertNull(band.lastCall);
	}

	/** An app's notification, posted on the phone. */
	private void post(NotificationService service, String packageName) {
		Notification notification = new Notification.Builder(app).setContentTitle("New message").build();
		// A status bar entry for the given package carrying the built notification, posted
		// straight to the service's callback.
		service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 10123, 0, notification,
				Process.myUserHandle(), null, System.currentTimeMillis()));
		idle(1);
	}

	@Test
	public void appNotificationReachesTheBandWhenItsTypeIsOn() {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		session.notificationInfo.parseWithType(NotificationType.WHATS_APP, NotificationMode.VIBRATION_ONLY);
		post(service, "com.whatsapp");
		// WhatsApp is reported as SOCIAL plus its type's ordinal; the Gmail post that follows,
		// with EMAIL still off, leaves that alert in place.
		assertEquals("SOCIAL " + NotificationType.WHATS_APP.ordinal(), band.lastAlert);
		post(service, "com.google.android.gm");
		assertEquals("SOCIAL " + NotificationType.WHATS_APP.ordinal(), band.lastAlert);
		session.notificationInfo.parseWithType(NotificationType.EMAIL, NotificationMode.VIBRATION_ONLY);
		post(service, "com.google.android.gm");
		assertEquals("EMAIL", band.lastAlert);
	}

	@Test
	public void emergencyAlertSendsTheNameNumberAndLocation() throws Exception {
		AlertServer server = new AlertServer();
		// The alert server's address is read from these preferences, so it is stored before the
		// emergency is raised.
		app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("alertServer", server.getAddress()).commit();
		session.settings.emergencyCountryCode = "+1";
		session.settings.emergencyPhoneNumber = "5550100";
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.25);
		// The simulated fix goes to location listeners, and idle delivers it before the emergency.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle(1);

		band.raiseEmergency();
		idle(1);
		waitFor(() -> server.requests.size() > 0);
		// The extra wait lets any duplicate request arrive before asserting there is exactly one.
		Thread.sleep(200);
		server.stop();
		assertEquals(1, server.requests.size());
		// The phone is country code plus number, and the name is first and last name joined
		// without a space.
		assertEquals("/friends/send_alert_sms.php?phone=+15550100&name=AnnLee&latitude=52.5&longitude=13.25",
				URLDecoder.decode(server.requests.get(0), "UTF-8"));
	}

	@Test
	public void uploadPutsEachDaysFilesUnderTheBandsSerial() throws Exception {
		File home = folder.newFolder();
		// The web/HRMSystem folder is created first, so the upload's per-serial folders land under
		// an existing path.
		new File(home, "web/HRMSystem").mkdirs();
		FtpServer server = FtpHost.start(app, home, "FTP_PASSWORD");
		Date today = AppState.today();
		for (int d = 0; d < 3; d++) {
			// Activity for today and the two days before it, plus one short sleep an hour after
			// midnight, so three daily files and one sleep file are expected.
			ActivityManager.getInstance().saveDailyActivity(AndUtils.getDateOffsetDay(today, -d, session.appTimeZone), 1000, 800, 50, 600);
		}
		SleepManager.getInstance().saveSleep(AndUtils.getDateOffsetMinute(today, 60, session.appTimeZone), Arrays.asList(1, 2, 2));

		tabs.findViewById(R.id.uploadButton).performClick();
		File serial = new File(home, "web/HRMSystem/ESN" + band.serial);
		// Done once the progress dialog has closed; its final message is checked below.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop();

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Uploading 100%...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd");
		name.setTimeZone(session.appTimeZone);
		for (int d = 0; d < 3; d++) {
			assertTrue(new File(serial, "HRMDaily/" + name.format(AndUtils.getDateOffsetDay(today, -d, session.appTimeZone)) + ".txt").exists());
		}
		assertEquals(1, new File(serial, "HRMSleep").list().length);
		assertTrue(new File(serial, "Config/HRMSettings.txt").length() > 0);
	}

	private void uploadFails(FtpServer server) throws Exception {
		tabs.findViewById(R.id.uploadButton).performClick();
		// Waits until the latest alert is no longer a showing progress dialog, meaning the failure
		// alert has replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		server.stop();
		assertEquals("Upload failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed upload must not record an upload date for the user.
		assertNull(FtpManager.getInstance().getLastUploadDateByUser(session.user));
	}

	@Test
	public void refusedLoginOrStoreShowsTheFailureAndKeepsTheLastUpload() throws Exception {
		ActivityManager.getInstance().saveDailyActivity(AppState.today(), 1000, 800, 50, 600);
		// The server starts with a password other than "FTP_PASSWORD", so login is refused.
		uploadFails(FtpHost.start(app, folder.newFolder(), "another password"));

		// A folder where the settings file goes makes the server refuse to store it.
		File home = folder.newFolder();
		new File(home, "web/HRMSystem/ESN" + band.serial + "/Config/HRMSettings.txt").mkdirs();
		uploadFails(FtpHost.start(app, home, "FTP_PASSWORD"));
	}
}
