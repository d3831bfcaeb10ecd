package com.cynerix.goup.model;

import java.util.HashMap;

/**
 * How the band alerts for each kind of phone notification. The ordinals of both enums are stored
 * in the notification table.
 */
public class NotificationInfo {

	public enum NotificationType {
		/**
		 * Ordinals are stored, so add new types only at the end.
		 */
		CALLER_ID, SMS, EMAIL, WHATS_APP, LINE, QQ, WE_CHAT, FACEBOOK, TWITTER, SKYPE, OTHERS
	}

	public enum NotificationMode {
		/**
		 * Ordinals are stored, so keep this order.
		 */
		OFF, VIBRATION_ONLY, SOUND_ONLY, VIBRATION_AND_SOUND
	}

	public HashMap<NotificationType, NotificationMode> notifications = new HashMap<NotificationType, NotificationMode>();

	/**
	 * Every type starts OFF.
	 */
	public NotificationInfo() {
		for (NotificationType type : NotificationType.values()) {
			notifications.put(type, NotificationMode.OFF);
		}
	}

	/**
	 * Copies only the types present in the source; it does not fill missing types with OFF.
	 */
	public NotificationInfo(NotificationInfo notificationInfo) {
		notifications.putAll(notificationInfo.notifications);
	}

	public NotificationMode getDBWithType(NotificationType type) {
		NotificationMode mode = notifications.get(type);
		// A type with no entry reads as OFF.
		return mode == null ? NotificationMode.OFF : mode;
	}

	public void parseWithType(NotificationType type, NotificationMode mode) {
		notifications.put(type, mode);
	}
}
