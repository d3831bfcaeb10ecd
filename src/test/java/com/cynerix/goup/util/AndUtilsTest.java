/*
 * Checks AndUtils' pure helpers: unit conversions, health formulas, time-of-day formatting,
 * calendar arithmetic in a zone with daylight saving, date string round trips and age.
 */
package com.cynerix.goup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynerix.goup.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AndUtilsTest {
	/**
	 * A zone with daylight saving, so a day can be 23 hours long.
	 */
	private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

	@Test
	public void conversionsRoundTripBetweenUnits() {
		assertEquals(1f, AndUtils.mCovertToMile(1609.344f), 1e-4);
		assertEquals(1609.344f, AndUtils.mFromMile(1f), 1e-2);
		assertEquals(5f, AndUtils.mileCovertToKm(AndUtils.kmCovertToMile(5f)), 1e-4);
		assertEquals(70, (int) AndUtils.cmCovertToInch(178), 0);
		assertEquals(178, Math.round(AndUtils.inchConvertToCM(70.08f)));
		assertEquals(154, (int) AndUtils.kgCovertToLb(70));
		assertEquals(70, Math.round(AndUtils.lbCovertToKG(154.3f)));
		// 72 cm is about 28.3 inches, so 2 feet and 4 whole inches.
		assertEquals("2'4\"", AndUtils.cmCovertToFeet(72));
		// A pace of 6 minutes per unit gives 60 / 6 = 10 units per hour; a zero pace gives 0
		// rather than infinity.
		assertEquals(10f, AndUtils.speedFromPace(6f), 1e-4);
		assertEquals(0f, AndUtils.speedFromPace(0f), 0);
	}

	@Test
	public void healthRulesFollowBodyAndAge() {
		// 70 / (1.75 * 1.75) = 22.86; a zero height gives 0.
		assertEquals(22.86f, AndUtils.getBmi(70, 175), 0.01);
		assertEquals(0f, AndUtils.getBmi(70, 0), 0);
		assertEquals(28800, AndUtils.goalSleepFromAge(30));
		assertEquals(32400, AndUtils.goalSleepFromAge(15));
		// A BMI of 22 gives 1800 seconds of exercise, while 27 gives 3600.
		assertEquals(1800, AndUtils.getExerciseTime(22f, null, 30));
		assertEquals(3600, AndUtils.getExerciseTime(27f, null, 30));
		assertEquals(73, AndUtils.calculateWalkStride(175));
	}

	@Test
	public void timeIntervalsAreFormattedAsHoursAndMinutes() {
		assertEquals("07:30", AndUtils.stringFromTimeInterval(27000));
		assertEquals("7:30", AndUtils.stringFromTimeIntervalNoPad(27000));
		// 84600 seconds is 23:30, shown as 11:30 PM; 300 seconds is 00:05, shown as 12:05 AM.
		assertEquals("11:30 PM", AndUtils.stringFromTimeIntervalNoPad(84600, Settings.TimeFormat.FORMAT_12));
		assertEquals("12:05 AM", AndUtils.stringFromTimeIntervalNoPad(300, Settings.TimeFormat.FORMAT_12));
		assertEquals("23:30", AndUtils.stringFromTimeIntervalNoPad(84600, Settings.TimeFormat.FORMAT_24));
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("1:02:05", AndUtils.stringFromTimeIntervalWithSecNoPad(3725));
		int[] times = AndUtils.timesFromTimeInterval(23400);
		// 23400 seconds is split into its parts and rebuilt to the same total.
		assertEquals(23400, AndUtils.intervalFromTimes(times[0], times[1]));
		assertEquals(0f, AndUtils.getPositiveNumberFromString("abc"), 0);
	}

	@Test
	public void dayArithmeticHoldsAcrossDaylightSaving() {
		// The zone switches clocks on this day, so the next midnight is only 23 hours later, yet
		// daysBetween still counts one day.
		Date beforeSwitch = AndUtils.getDateByInt(2026, 3, 29, BERLIN);
		Date afterSwitch = AndUtils.getDateOffsetDay(beforeSwitch, 1, BERLIN);
		assertEquals(23 * 3600 * 1000L, afterSwitch.getTime() - beforeSwitch.getTime());
		assertEquals(1, AndUtils.daysBetween(beforeSwitch, afterSwitch));
		assertEquals(0, AndUtils.daysBetween(beforeSwitch, beforeSwitch));
		assertEquals(-1, AndUtils.daysBetween(afterSwitch, beforeSwitch));

		Date evening = AndUtils.getDateOffsetMinute(afterSwitch, 22 * 60 + 30, BERLIN);
		// Normalizing 22:30 gives back midnight of the same day.
		assertEquals(afterSwitch, AndUtils.getNormalizedDate(evening, BERLIN));
		// Months are 1-based here: one month after March 30 is April 30.
		assertEquals(AndUtils.getDateByInt(2026, 4, 30, BERLIN), AndUtils.getDateOffsetMonth(afterSwitch, 1, BERLIN));
	}

	@Test
	public void cloudDateStringsRoundTrip() {
		Date date = new Date(1_700_000_000_000L);
		assertEquals(date, AndUtils.dateFromString(AndUtils.stringFromDate(date)));
		// An empty string yields null rather than a date.
		assertNull(AndUtils.dateFromString(""));
	}

	@Test
	public void ageCountsOnlyPassedBirthdays() {
		Calendar c = Calendar.getInstance();
		// A birthday 20 years ago tomorrow hasn't been reached yet, so the age is 19; moving it to
		// yesterday gives 20.
		c.add(Calendar.YEAR, -20);
		c.add(Calendar.DATE, 1);
		assertEquals(19, AndUtils.getAge(c.getTime()));
		c.add(Calendar.DATE, -2);
		assertEquals(20, AndUtils.getAge(c.getTime()));
	}
}
