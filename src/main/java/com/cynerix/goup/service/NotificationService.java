package com.cynerix.goup.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cynerix.goup.listener.NotificationListener;

/**
 * Hears the phone's notifications once the user has given the app notification access, and tells
 * NotificationListener of each one, with the package of the app that posted it.
 */
public class NotificationService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		Intent intent = new Intent(NotificationListener.ACTION);
		// Keeps the broadcast inside this app, so other apps never see which packages posted
		// notifications.
		intent.setPackage(getPackageName());
		// Only the posting app's package is passed on, never the notification's text.
		intent.putExtra("application", notification.getPackageName());
		sendBroadcast(intent);
	}
}
