/*
 * Keeps a user's profile and body measurements, builds defaults with AndUtils conversions and date
 * helpers, and maps the gender enum to English or localized text.
 */
package com.cynerix.goup.model;

import android.content.Context;

import com.daldarel.smartwear.R;
import com.cynerix.goup.util.AndUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class User {

	public enum Gender {
		MALE, FEMALE
	}

	public int userID;
	public String firstName;
	public String lastName;
	public String email;
	public String password;
	public String picturePath;
	public String phoneNumber;
	public Gender gender;
	public int height;
	public int weight;
	public int deviceAge;
	public Date dateOfBirth;
	public int heightCM;
	public int heightIN;
	public int weightKG;
	public int weightLB;

	/**
	 * Birth date uses the current year minus the default deviceAge of 18, with 1 and 1 for the
	 * other date fields, in the default time zone; inch and pound values are truncated by the int
	 * cast.
	 */
	public User() {
		this.userID = 0;
		this.gender = Gender.MALE;
		this.deviceAge = 18;
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		this.dateOfBirth = AndUtils.getDateByInt(year - deviceAge, 1, 1, TimeZone.getDefault());

		this.height = 160;
		this.weight = 45;
		this.firstName = "";
		this.lastName = "";
		this.email = "";
		this.password = "";
		this.picturePath = "";
		this.phoneNumber = null;
		this.heightCM = this.height;
		this.heightIN = (int) AndUtils.cmCovertToInch(heightCM);
		this.weightKG = this.weight;
		this.weightLB = (int) AndUtils.kgCovertToLb(weightKG);

	}

	/**
	 * Leaves userID, phone number and the unit-specific height and weight fields at Java defaults
	 * of 0 or null; only the generic height and weight are set.
	 */
	public User(String firstName, String lastName, String email, String password, Date dateOfBirth, int age, int weight, int height, Gender gender, String picturePath) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.dateOfBirth = dateOfBirth;
		this.deviceAge = age;
		this.weight = weight;
		this.height = height;
		this.gender = gender;
		this.picturePath = picturePath;
	}

	/**
	 * Computed from dateOfBirth, so it can differ from deviceAge.
	 */
	public int getAge() {
		return AndUtils.getAge(dateOfBirth);
	}

	/**
	 * Null, like MALE, yields "Male".
	 */
	static public String stringFromGender(Gender g) {
		String result = "Male";
		if (g == Gender.FEMALE) result = "Female";

		return result;
	}

	static public String stringFromGender(Gender g, Context mcontext) {

		// Appending "" turns the resource CharSequence into a String.
		String result = mcontext.getResources().getText(R.string.gender_male) + "";
		if (g == Gender.FEMALE) result = mcontext.getResources().getText(R.string.gender_female) + "";

		return result;
	}
}
