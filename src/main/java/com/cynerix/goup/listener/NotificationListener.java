/*
 * Receives a broadcast about an app notification and maps the package in its "application" extra
 * to a notification type. If the user's notification info in Session allows that type, it forwards
 * an alert to the connected device through DeviceManager. Email goes to sendEmail, and every other
 * matched type goes to sendSocial with the type. A missing extra, an unknown package or no
 * notification info in Session ends handling without sending anything.
 */
package com.cynerix.goup.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.NotificationInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.util.DLog;

public class NotificationListener extends BroadcastReceiver {
    public static final String TAG = "NotificationListener";
    /**
     * The broadcast that tells of an app's notification, its package in the "application" extra.
     */
    public static final String ACTION = "com.daldarel.smartwear.NOTIFICATION";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        DLog.e(TAG,"intent.getStringExtra(application)");
        String package_name = intent.getStringExtra("application");
        if(package_name != null){
            // A null type means the package is not one the notification manager tracks, so the
            // broadcast is ignored.
            NotificationInfo.NotificationType notificationType = NotificationInfoManager.getInstance().getNotificationByPackage(package_name);
            DLog.e(TAG,"onReceive:"+notificationType);

            if (notificationType != null) {
                NotificationInfo notificationInfo = Session.getInstance().notificationInfo;
                if (notificationInfo != null) {
                    NotificationInfo.NotificationMode notificationMode = notificationInfo.getDBWithType(notificationType);
                    // Any mode other than OFF counts as enabled, so every non-OFF setting leads to
                    // a send.
                    if(notificationMode != NotificationInfo.NotificationMode.OFF) {
                        if(notificationType== NotificationInfo.NotificationType.EMAIL){
                            DeviceManager.getInstance().sendEmail();
                        }else {
                            DeviceManager.getInstance().sendSocial(notificationType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the context. onReceive uses the context passed to it, not this field.
     */
    public void setUp(Context context){
        this.context = context;
    }

}
