/*
 * Reacts to phone call state changes. When the phone rings, it resolves the caller's number to a
 * contact name. It sends that name to the device only if two things hold: the current time falls
 * inside the phone alert window from the stored settings, and caller-ID alerts are not OFF. When
 * the call state becomes idle, it always tells the device the call ended. setUp must run before
 * calls arrive, so that Session is loaded and the context for the contact lookup is set.
 */
package com.cynerix.goup.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

import no.nordicsemi.android.nrftoolbox.proximity.ProximityService;

public class PhoneListener extends PhoneStateListener {
    public static final String TAG = "PhoneStateListener";
    public ProximityService.ProximityBinder binder;
    private boolean isPhoneCalling = false;
    private Context context;
    /**
     * Primes Session and loads the user, then keeps the context that onCallStateChanged passes to
     * the contact lookup. Without it, that lookup gets a null context.
     */
    public void setUp(Context context){
        Session.getInstance().setUp(context);
        Session.getInstance().loadUser();
        this.context = context;
    }

    /**
     * The GB2312 variant is used only when Session holds device info that reports support for it.
     * With no device info, the plain send is used.
     */
    public void sendTelephone(String name){
        DeviceInfo deviceInfo =  Session.getInstance().deviceInfo;
        if(deviceInfo !=null && deviceInfo.supportGB2312()){
            DeviceManager.getInstance().sendTelephoneGB2312(name);
        }else{
            DeviceManager.getInstance().sendTelephone(name);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        if (TelephonyManager.CALL_STATE_RINGING == state) {
            DLog.e(TAG,"incomingNumber 0 :"+ incomingNumber);
            String callerName = AndUtils.getNameFormContactNumber(context, incomingNumber);

            // Fresh default objects stand in when Session has no notification info or settings. In
            // that case the window and the caller-ID mode come from those defaults.
            NotificationInfo notificationInfo = new NotificationInfo();
            Settings settings = new Settings();
            Date date = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);
            Date now = new java.util.Date();

            // Seconds elapsed since the date returned by getNormalizedDate for the app time zone.
            // It is compared below against phoneAlertStartTime and phoneAlertEndTime, so all three
            // are in seconds.
            long thisMoment = (now.getTime() - date.getTime()) / 1000;
            long oneDay = 24 * 60 * 60;
            if(Session.getInstance().notificationInfo != null) {
                notificationInfo = new NotificationInfo(Session.getInstance().notificationInfo);
            }
            if(Session.getInstance().settings !=null){
                settings = new Settings(Session.getInstance().settings);
            }
            long frontTime = settings.phoneAlertStartTime;
            long backTime = settings.phoneAlertEndTime;
            DLog.e(TAG,"start time:"+settings.phoneAlertStartTime+", this moment:"+thisMoment+", end time:"+settings.phoneAlertEndTime);
            // A start later than the end means the alert window wraps past midnight, so the end
            // moves forward a day, and so does a moment before the start. For example start 79200
            // and end 25200 become end 111600, and a moment of 3600 becomes 90000.
            if(frontTime>backTime)
            {
                backTime += oneDay;
                if (thisMoment < frontTime) {
                    thisMoment += oneDay;
                }
            }
                // Both ends of the window are inclusive. For example, with start 28800 and end
                // 79200, a moment of exactly 79200 still sends.
                if (thisMoment >= frontTime && thisMoment <= backTime
                        && notificationInfo.getDBWithType(NotificationInfo.NotificationType.CALLER_ID) != NotificationInfo.NotificationMode.OFF) {
                    sendTelephone(callerName);
                    DLog.e(TAG, "phone call sent");
                }

        }else if(TelephonyManager.CALL_STATE_IDLE==state){
            // The end-call message goes out on every idle transition, regardless of the alert
            // window, the caller-ID mode or whether a ring alert was sent.
            DLog.e(TAG,"state:"+state);
            DeviceManager.getInstance().sendEndCall();
        }
    }
}
