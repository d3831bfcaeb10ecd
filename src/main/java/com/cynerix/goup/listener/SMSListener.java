/*
 * Handles SMS_RECEIVED broadcasts by decoding each PDU in the "pdus" extra into an SmsMessage and
 * resolving the sender's address to a contact name. It forwards a message to the device only when
 * three things hold: the current time is inside the phone alert window, SMS alerts are not OFF,
 * and Session holds device info. The device info picks the send path: GB2312 text, an analog alert
 * with no text, or plain text. Each message is checked and sent on its own. Any exception inside
 * the bundle handling is logged and stops the remaining messages.
 */
package com.cynerix.goup.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

import no.nordicsemi.android.nrftoolbox.proximity.ProximityService;

public class SMSListener extends BroadcastReceiver {
    public static final String TAG = "PhoneStateListener";
    public ProximityService.ProximityBinder binder;

    /**
     * Primes Session. onReceive reads appTimeZone, notificationInfo, settings and deviceInfo from
     * it.
     */
    public void setUp(Context context){
        Session.getInstance().setUp(context);
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        DLog.e(TAG,"intent.getAction():"+intent.getAction().toString());
        // Intents with any other action are only logged and then ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                try {
                    // A missing "pdus" extra makes pdus.length throw, and the catch below logs it.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String msg_from = msgs[i].getOriginatingAddress();
                        String msgBody = msgs[i].getMessageBody();
                        String senderName = AndUtils.getNameFormContactNumber(context, msg_from);
                        DLog.e(TAG,"senderName : "+ senderName);
                        DLog.e(TAG,"message from:"+msg_from+"\nmessage body:"+msgBody);

                        // The time, settings and notification mode are read again for every
                        // message in the bundle, so each one is judged separately.
                        Settings settings = new Settings();
                        Date date = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);
                        Date now = new java.util.Date();

                        long thisMoment = (now.getTime() - date.getTime()) / 1000;
                        long oneDay = 24 * 60 * 60;
                        NotificationInfo mNotificationInfo = new NotificationInfo();
                        if(Session.getInstance().notificationInfo != null) {
                            mNotificationInfo = new NotificationInfo(Session.getInstance().notificationInfo);
                        }
                        if(Session.getInstance().settings !=null){
                            settings = new Settings(Session.getInstance().settings);
                        }
                        // SMS alerts share the phone alert start and end with incoming calls.
                        // There is no separate window for messages.
                        long frontTime = settings.phoneAlertStartTime;
                        long backTime = settings.phoneAlertEndTime;
                        // An overnight alert window shifts the end forward by one day, and the
                        // current moment too when it is before the start.
                        if(frontTime>backTime)
                        {
                            backTime += oneDay;
                            if (thisMoment < frontTime) {
                                thisMoment += oneDay;
                            }
                        }
                            // Bodies longer than 32 characters become their first 29 plus "...",
                            // so 32 in total. For example, a 40-character body is sent as 29 + 3 =
                            // 32 characters. A body of exactly 32 characters is kept whole.
                            if(msgBody.length()>32){
                                msgBody = msgBody.substring(0,29)+"...";
                            }
                            DeviceInfo deviceInfo =  Session.getInstance().deviceInfo;
                            // Unlike calls, nothing is sent when Session has no device info,
                            // because the send path below depends on it.
                            if(thisMoment >= frontTime && thisMoment <= backTime
                                    && mNotificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS) != NotificationInfo.NotificationMode.OFF && deviceInfo != null ){
                                if(deviceInfo.supportGB2312()){
                                    DeviceManager.getInstance().sendMessageGB2312(senderName,msgBody);
                                }else{
                                // Analog devices receive only an alert, without the sender name or
                                // the body.
                                if(deviceInfo.isAnalog()){
                                    DeviceManager.getInstance().sendAnalogSms();
                                }else{
                                    DeviceManager.getInstance().sendMessage(senderName,msgBody);
                                }
                                }
                            }
                    }
                } catch (Exception e) {
                    // This catch wraps the whole loop, so a failure on one message skips every
                    // message after it in the same broadcast.
                    DLog.e(TAG,"err : " + e.toString());
                }
            }
        }
    }
}
