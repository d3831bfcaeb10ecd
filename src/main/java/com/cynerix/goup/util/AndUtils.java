package com.cynerix.goup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.daldarel.smartwear.R;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Unit conversions, health formulas, date arithmetic and small Android helpers. Distances are in
 * metres, km or miles as the name says, heights in cm or inches, weights in kg or lb, and time
 * intervals in seconds.
 */
public class AndUtils {
	public static final String TAG = "AndUtils";

	private static final float KM_PER_MILE = 1.609344f;
	private static final float CM_PER_INCH = 2.54f;
	private static final float LB_PER_KG = 2.2046226f;
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// distance
	public static float mCovertToMile(float metres) {
		// 1609.344 m gives 1 mile.
		return metres / 1000f / KM_PER_MILE;
	}

	public static float mFromMile(float miles) {
		return miles * KM_PER_MILE * 1000f;
	}

	public static float kmCovertToMile(float km) {
		return km / KM_PER_MILE;
	}

	public static float mileCovertToKm(float miles) {
		return miles * KM_PER_MILE;
	}

	/**
	 * Minutes per km to km/h; a pace of 0 gives 0.
	 */
	public static float speedFromPace(float pace) {
		// 6 min per km gives 10 km/h.
		return pace > 0 ? 60f / pace : 0;
	}

	// height and weight
	public static float cmCovertToInch(float cm) {
		return cm / CM_PER_INCH;
	}

	public static float inchConvertToCM(float inch) {
		return inch * CM_PER_INCH;
	}

	/**
	 * A length in cm as feet and inches, e.g. 72 cm gives 2'4".
	 */
	public static String cmCovertToFeet(float cm) {
		// Rounds to whole inches before splitting them into feet.
		int inches = Math.round(cmCovertToInch(cm));
		return (inches / 12) + "'" + (inches % 12) + "\"";
	}

	public static String ftLongStringFromInch(int inches, Context context) {
		return (inches / 12) + " " + context.getString(R.string.ft) + " " + (inches % 12) + " " + context.getString(R.string.in);
	}

	public static float kgCovertToLb(float kg) {
		return kg * LB_PER_KG;
	}

	public static float lbCovertToKG(float lb) {
		return lb / LB_PER_KG;
	}

	// health
	public static float getBmi(float weightInKg, float heightInCm) {
		// A zero or negative height gives 0 instead of dividing by zero.
		if (heightInCm <= 0) {
			return 0;
		}
		float heightInM = heightInCm / 100f;
		// 70 kg at 175 cm gives 70 / 3.0625 = 22.9.
		return weightInKg / (heightInM * heightInM);
	}

	/**
	 * Daily calories of a lightly active day: the Mifflin-St Jeor resting rate times 1.375.
	 */
	public static float getCalories(int age, User.Gender gender, int weightInKg, int heightInCm) {
		// A 30-year-old male of 70 kg and 175 cm: 700 + 1093.75 - 150 + 5 = 1648.75, and times
		// 1.375 that is about 2267.
		float bmr = 10f * weightInKg + 6.25f * heightInCm - 5f * age + (gender == User.Gender.FEMALE ? -161 : 5);
		return bmr * 1.375f;
	}

	/**
	 * Daily exercise goal in seconds: an hour for the young or overweight, else half an hour.
	 */
	public static long getExerciseTime(float bmi, User.Gender gender, int age) {
		return (age < 18 || bmi >= 25) ? 3600 : 1800;
	}

	/**
	 * Recommended sleep in seconds for an age.
	 */
	public static long goalSleepFromAge(int age) {
		float hours = 7.5f;
		// People aged 65 and over keep the 7.5 hours set above. At 30 the goal is 8 h, or 28800 s.
		if (age < 6) hours = 11;
		else if (age < 14) hours = 10;
		else if (age < 18) hours = 9;
		else if (age < 65) hours = 8;
		return (long) (hours * 3600);
	}

	public static int calculateWalkStride(int heightInCm) {
		// 180 cm gives a walk stride of 74.7, rounded to 75, and a run stride of 117.
		return Math.round(heightInCm * 0.415f);
	}

	public static int calculateRunStride(int heightInCm) {
		return Math.round(heightInCm * 0.65f);
	}

	// dates
	public static int getAge(Date dateOfBirth) {
		Calendar birth = Calendar.getInstance();
		birth.setTime(dateOfBirth);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Takes off a year when this year's birthday is still to come, judged in the phone's time
		// zone.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Midnight of the given day in timeZone; month is 1-based.
	 */
	public static Date getDateByInt(int year, int month, int day, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		// clear() zeroes the time fields, so the result is midnight rather than the current time
		// of day.
		c.clear();
		// Calendar months start at 0.
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * Midnight of the day that holds date in timeZone.
	 */
	public static Date getNormalizedDate(Date date, TimeZone timeZone) {
		// Null comes back as null.
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * The moment whose wall-clock time in timeZone is the phone's wall-clock time at date.
	 */
	public static Date getAppDateFromSystemDate(Date date, TimeZone timeZone) {
		long time = date.getTime();
		// Both offsets are taken at the same instant. With the phone at UTC+8 and timeZone UTC, 8
		// hours are added so that formatting in UTC shows the phone's clock.
		return new Date(time + TimeZone.getDefault().getOffset(time) - timeZone.getOffset(time));
	}

	/**
	 * The date moved by an amount of a Calendar field, in timeZone.
	 */
	public static Date getDateOffset(Date date, int field, int amount, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		// Adding within timeZone follows its daylight saving and month lengths, so 31 January plus
		// one month gives the last day of February.
		c.add(field, amount);
		return c.getTime();
	}

	public static Date getDateOffsetMinute(Date date, int minutes, TimeZone timeZone) {
		return getDateOffset(date, Calendar.MINUTE, minutes, timeZone);
	}

	public static Date getDateOffsetDay(Date date, int days, TimeZone timeZone) {
		return getDateOffset(date, Calendar.DATE, days, timeZone);
	}

	public static Date getDateOffsetMonth(Date date, int months, TimeZone timeZone) {
		return getDateOffset(date, Calendar.MONTH, months, timeZone);
	}

	/**
	 * Whole days from one date to another, counting a day that lost or gained an hour to daylight
	 * saving as a whole day.
	 */
	public static int daysBetween(Date from, Date to) {
		// The extra hour lets a 23-hour daylight-saving day count as 1, since (23 + 1) / 24 = 1. A
		// 25-hour day floors to 1 as well.
		return (int) Math.floor((to.getTime() - from.getTime() + DAY / 24) / (double) DAY);
	}

	public static String stringFromDate(Date date) {
		// A new formatter each call, because SimpleDateFormat is not thread-safe. It formats in
		// the phone's default time zone.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Parses what stringFromDate writes; anything else gives null.
	 */
	public static Date dateFromString(String string) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(string);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * The 12-hour time of date in timeZone, e.g. "9:05 PM".
	 */
	public static String dateStringFromCustomFormat(Date date, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	// time intervals
	public static int[] timesFromTimeInterval(long seconds) {
		// Hours are not wrapped, so 90000 gives 25, 0, 0.
		return new int[] { (int) (seconds / 3600), (int) (seconds % 3600 / 60), (int) (seconds % 60) };
	}

	public static long intervalFromTimes(int hours, int minutes) {
		return hours * 3600L + minutes * 60L;
	}

	/**
	 * "HH:MM", e.g. 27000 gives "07:30".
	 */
	public static String stringFromTimeInterval(long seconds) {
		int[] times = timesFromTimeInterval(seconds);
		return String.format(Locale.US, "%02d:%02d", times[0], times[1]);
	}

	/**
	 * "H:MM", e.g. 27000 gives "7:30".
	 */
	public static String stringFromTimeIntervalNoPad(long seconds) {
		int[] times = timesFromTimeInterval(seconds);
		return String.format(Locale.US, "%d:%02d", times[0], times[1]);
	}

	/**
	 * A time of day given in seconds from midnight, e.g. 84600 gives "11:30 PM" or "23:30".
	 */
	public static String stringFromTimeIntervalNoPad(long seconds, Settings.TimeFormat timeFormat) {
		// Wraps past midnight, so 90000 shows as 1:00 AM. Hour 0 shows as 12 AM.
		int[] times = timesFromTimeInterval(seconds % (24 * 3600));
		if (timeFormat == Settings.TimeFormat.FORMAT_24) {
			return String.format(Locale.US, "%d:%02d", times[0], times[1]);
		}
		int hour = times[0] % 12 == 0 ? 12 : times[0] % 12;
		return String.format(Locale.US, "%d:%02d %s", hour, times[1], times[0] < 12 ? "AM" : "PM");
	}

	/**
	 * "H:MM:SS", e.g. 3725 gives "1:02:05".
	 */
	public static String stringFromTimeIntervalWithSecNoPad(long seconds) {
		int[] times = timesFromTimeInterval(seconds);
		return String.format(Locale.US, "%d:%02d:%02d", times[0], times[1], times[2]);
	}

	// text
	/**
	 * The number in the string, or 0 when there is none.
	 */
	public static float getPositiveNumberFromString(String string) {
		try {
			// Negative numbers come back as 0, so "-3" gives 0.
			return Math.max(Float.parseFloat(string), 0f);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// android
	public static float convertDpToPixels(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A bottom margin in dp that leaves room for the x labels, which grow with the font scale.
	 */
	public static float dirtyAChartEngineFixBottom(Context context, float dp) {
		// At a font scale of 1.3, 20 dp becomes 26 dp.
		return dp * context.getResources().getConfiguration().fontScale;
	}

	/**
	 * The contact name for a phone number, or the number when no contact has it.
	 */
	public static String getNameFormContactNumber(Context context, String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return "";
		}
		String name = phoneNumber;
		try {
			// Encoding keeps characters such as + and # inside the path segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor c = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				if (c.moveToFirst() && c.getString(0) != null) {
					name = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			DLog.e(TAG, "contact lookup failed:" + e);
		}
		return name;
	}

	/**
	 * The body of an HTTP GET, or null when the request fails.
	 */
	public static String getHttpContnent(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status outside 200 to 299 gives null.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			DLog.e(TAG, "http failed:" + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return and failures.
				connection.disconnect();
			}
		}
	}
}
