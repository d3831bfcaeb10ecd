/*
 * Persists users in the "user" table through a lazily created singleton. save reads the current
 * Session settings to decide whether height and weight are in inches and pounds, and writes both
 * the value as entered and its cm, inch, kg and lb forms. It inserts when userID is 0, otherwise
 * it updates that row. getUser and getUsers share one private query ordered by user_id, which maps
 * each row back into a User by column index.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The users on this phone. height and weight are kept in the units the user's settings choose;
 * the row also keeps both units of each.
 */
public class UserManager extends DataManager {
	public static final String TAG = "UserManager";
	private static UserManager instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * Inserts a new user (userID 0), which then gets its id, or updates an existing one.
	 */
	public void save(User user) {
		Settings settings = Session.getInstance().settings;
		// With no settings loaded, height is treated as cm and weight as kg.
		boolean inch = settings != null && settings.heightUnit == Settings.HeightUnit.INCH;
		boolean lb = settings != null && settings.weightUnit == Settings.WeightUnit.LB;
		ContentValues values = new ContentValues();
		values.put("first_name", user.firstName);
		values.put("last_name", user.lastName);
		values.put("email", user.email);
		values.put("password", user.password);
		values.put("picture_path", user.picturePath);
		values.put("phone", user.phoneNumber == null ? "" : user.phoneNumber);
		// Stored as an ordinal and read back with values()[ordinal], so reordering Gender changes
		// the meaning of existing rows.
		values.put("gender", user.gender.ordinal());
		values.put("height", user.height);
		values.put("weight", user.weight);
		values.put("date_of_birth", user.dateOfBirth.getTime());
		values.put("device_age", user.deviceAge);
		// Converted values are truncated, not rounded: 70 inches gives 177.8 cm, stored as 177.
		values.put("height_cm", inch ? (int) AndUtils.inchConvertToCM(user.height) : user.height);
		values.put("height_inch", inch ? user.height : (int) AndUtils.cmCovertToInch(user.height));
		values.put("weight_kg", lb ? (int) AndUtils.lbCovertToKG(user.weight) : user.weight);
		values.put("weight_lb", lb ? user.weight : (int) AndUtils.kgCovertToLb(user.weight));
		if (user.userID == 0) {
			// The returned row id becomes userID, so a later save of the same object updates that
			// row instead of inserting again.
			user.userID = (int) getDatabase().insert("user", null, values);
		} else {
			getDatabase().update("user", values, "user_id = ?", args(user.userID));
		}
	}

	public User getUser(int userID) {
		List<User> users = getUsers("user_id = ?", args(userID));
		// Null when no row has that id.
		return users.isEmpty() ? null : users.get(0);
	}

	public List<User> getUsers() {
		return getUsers(null, null);
	}

	private List<User> getUsers(String where, String[] args) {
		List<User> users = new ArrayList<User>();
		Cursor c = getDatabase().query("user", new String[] { "user_id", "first_name", "last_name", "email", "password", "picture_path",
				"phone", "gender", "height", "weight", "date_of_birth", "device_age", "height_cm", "height_inch", "weight_kg", "weight_lb" },
				where, args, null, null, "user_id");
		while (c.moveToNext()) {
			// The indexes follow the projection order above, so a column added or moved there must
			// be changed here too.
			User user = new User(c.getString(1), c.getString(2), c.getString(3), c.getString(4), new Date(c.getLong(10)), c.getInt(11),
					c.getInt(9), c.getInt(8), User.Gender.values()[c.getInt(7)], c.getString(5));
			user.userID = c.getInt(0);
			user.phoneNumber = c.getString(6);
			user.heightCM = c.getInt(12);
			user.heightIN = c.getInt(13);
			user.weightKG = c.getInt(14);
			user.weightLB = c.getInt(15);
			users.add(user);
		}
		c.close();
		return users;
	}

	/**
	 * The user's height in cm, whichever unit the current settings keep it in.
	 */
	public float getHeightInCM(User user) {
		Settings settings = Session.getInstance().settings;
		if (settings != null && settings.heightUnit == Settings.HeightUnit.INCH) {
			return AndUtils.inchConvertToCM(user.height);
		}
		return user.height;
	}
}
