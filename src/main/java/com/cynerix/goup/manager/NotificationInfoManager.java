/*
 * Maps the package name of a notification's source to a NotificationType, and loads or saves each
 * user's on/off modes in the "notification" table. The constructor fills the package map, and
 * setUp supplies the context that loading and saving need. Types and modes are stored as enum
 * ordinals, so reordering either enum changes what the stored rows mean.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.NotificationInfo.NotificationMode;
import com.cynerix.goup.model.NotificationInfo.NotificationType;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotificationInfoManager {
	private static NotificationInfoManager instance;
	private Context context;
	public HashMap<String, NotificationType> packageMap;
	public static final String TAG = "NotificationInfoManager";
	public static synchronized NotificationInfoManager getInstance() {
        if (instance == null) {
            instance = new NotificationInfoManager();
        }
        return instance;
    }
	
	public NotificationInfoManager() {
		setUpPackageMap();
	}
	
	public void setUp(Context context) {
		if (this.context == null) {
			this.context = context;
		}
    }
	
	/**
	 * The keys are prefixes, not exact package names, and both the stock mail app and Gmail map to
	 * EMAIL.
	 */
	private void setUpPackageMap() {
		packageMap = new HashMap<String, NotificationType>();
		packageMap.put("com.whatsapp", NotificationType.WHATS_APP);
		packageMap.put("com.tencent.mm", NotificationType.WE_CHAT);
		packageMap.put("jp.naver.line.android", NotificationType.LINE);
		packageMap.put("com.tencent.mobileqq", NotificationType.QQ);
		packageMap.put("com.android.email", NotificationType.EMAIL);
		packageMap.put("com.google.android.gm", NotificationType.EMAIL);
		packageMap.put("com.facebook", NotificationType.FACEBOOK);
		packageMap.put("com.twitter", NotificationType.TWITTER);
		packageMap.put("com.skype", NotificationType.SKYPE);
	}
	
	/**
	 * Matching is by prefix, so "com.facebook.orca" gives FACEBOOK and an unlisted package gives
	 * OTHERS. HashMap iteration order is unspecified, so if two keys ever both matched, which one
	 * wins would not be fixed.
	 */
	public NotificationType getNotificationByPackage(String packageName) {
		for (Map.Entry<String, NotificationType> entry : packageMap.entrySet()) {
			if (packageName.startsWith(entry.getKey())) {
				return entry.getValue();
			}
		}
		return NotificationType.OTHERS;
	}
	
	public NotificationInfo loadNotificationInfo(User user) {
		NotificationInfo ni = new NotificationInfo();
		
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String sql = String.format("SELECT type, is_on FROM notification WHERE user_id=%d", user.userID);
		
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			int type = c.getInt(0);
			// The is_on column holds a NotificationMode ordinal.
			int pos = c.getInt(1);
			NotificationMode mode = NotificationMode.OFF;
			// A stored mode ordinal beyond the enum's range falls back to OFF.
			if (pos < NotificationMode.values().length) {
				mode = NotificationMode.values()[pos];
			}
			// The type column is used directly as an index into NotificationType.values().
			ni.parseWithType(NotificationType.values()[type], mode);
		}
		c.close();
		
		return ni;
	}
	
	public void save(NotificationInfo ni, User user) {
		Set<NotificationType> keys = ni.notifications.keySet();
		// Only the types present in the notifications map are written, one statement per type.
		for (NotificationType type: keys) {
			int typeInt = type.ordinal();
			NotificationMode mode = ni.getDBWithType(type);
			int modeInt = mode.ordinal();
			
			SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
			String sql = String.format("INSERT OR REPLACE INTO notification"
					+ "(user_id, type, is_on) " +
					"VALUES" + "(%d, %d, %d)", user.userID, typeInt, modeInt);
			DLog.e(TAG, sql);
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				DLog.e(TAG, "INSERT failed");
			}
		}
		
	}
}
