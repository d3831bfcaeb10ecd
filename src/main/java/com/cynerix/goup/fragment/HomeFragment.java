/*
 * Shows today's step, calorie, distance and sleep totals, battery level and last-sync time on the
 * home screen, and runs a Bluetooth sync and an FTP upload on request. A sync press registers
 * deviceManagerListener with DeviceManager. Its callbacks then chain the work: discover, connect,
 * services, data link, settings, then optional calibration, calories, username and vibration, then
 * data, then device info or battery. performActionAfterSync unregisters the listener at the end or
 * on failure. The flags performSync, needConnect, hasPairError, goToSignUp and retry carry state
 * between callbacks. A shared Handler refreshes the views every second and polls for newly
 * discovered devices every three seconds.
 */
package com.cynerix.goup.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.ble.BLEData_Daily;
import com.cynerix.goup.ble.BLEData_Run;
import com.cynerix.goup.ble.BLEData_Sleep;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.FtpManager;
import com.cynerix.goup.manager.FtpManagerListener;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.Settings.TimeFormat;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.service.WeatherService;
import com.cynerix.goup.service.WeatherService.LocalBinder;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("ResourceAsColor")
public class HomeFragment extends BaseFragment {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; every runnable below runs there, and onPause removes them.
     */
    private final Handler handler=new Handler();
    private static final int REQUEST_SELECT_DEVICE=1;
    private static final int REQUEST_ENABLE_BT=2;
    private final static int BLE_PROFILE_CONNECTED=20;
    private final static int BLE_PROFILE_DISCONNECTED=21;
    private final static int STATE_READY=10;
    private final static int STATE_OFF=10;
    /**
     * When true, a successful data link opens the sign-up screen instead of syncing settings; set
     * only by the unknown-device paths and cleared on each sync press.
     */
    private boolean goToSignUp=false;
    /**
     * Index into DeviceManager's device list chosen in the device dialog; connectAtSelectedIndex
     * reads it later, after the alerts are answered.
     */
    private int selectedIndex=0;
    /**
     * Set when the sync button drops a connected but non-current device; onDeviceDisconected then
     * starts discovery instead of ending the sync, and clears it.
     */
    private boolean needConnect=false;
    /**
     * Set by a pair error or link loss and reset on each sync press; while set it blocks
     * connecting on discovery, blocks the data link on service discovery and silences the
     * disconnect alert.
     */
    private boolean hasPairError=false;
    byte[] comm_data=new byte[20];

    private TextView lastSyncTimeTextView;
    private TextView lastSyncDateTextView;
    private TextView lastSleepDateTextView;

    private TextView lastSyncTextView;
    private TextView caloriesTextView;
    private TextView stepsTextView;
    private TextView distanceTextView;
    private TextView sleepTimeTextView;
    private TextView sleepPercentageTextView;
    private TextView percentageTextView;
    private TextView batteryTextView;
    private Button uploadButton;
    private Button selectButton;
    private Typeface boxFont;
    private ProgressDialog progressDialog;
    private ImageView circleView;
    private ImageView lowBatteryView;

    public static final String TAG="HomeFragment";
    private static Context mContext=null;

    public static int mState= BLE_PROFILE_DISCONNECTED;
    private static BLEService mService=null;
    private static BluetoothDevice mDevice=null;
    private static BluetoothAdapter mBtAdapter=null;

    private static BLEData_Run ble_run_data=new BLEData_Run();
    private static BLEData_Sleep ble_sleep_data=new BLEData_Sleep();
    private static BLEData_Daily ble_daily_data=new BLEData_Daily();


    private List<Byte> tempData;
    private int tempID=0;

    /**
     * Consumed once in onServiceDiscover, so only the service discovery that follows a sync press
     * starts a data link.
     */
    private boolean performSync=false;
    /**
     * Counts data-link retries after a timeout; with the limit of 2 a sync gets three link
     * attempts before it fails.
     */
    private int retry=0;
    protected PowerManager.WakeLock wakeLock;

    /**
     * Non-null only while bound to WeatherService; used to ask it to update after a battery
     * reading.
     */
    private WeatherService.LocalBinder binder;
    /**
     * Kept in a field only so onPause can cancel the delayed sync check posted in onResume.
     */
    private Runnable syncRequestRunnable;
    /**
     * Re-posts itself every 1000 ms, so the labels and sleep bar are rebuilt from stored data once
     * a second while the fragment is resumed.
     */
    private Runnable updateRunnable=new Runnable() {
        @Override
        public void run() {
            updateTextViews();
            updateBar();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Picks one of three routes. If this device is already connected, it goes straight to the data
     * link. If some other device is connected, it disconnects first and finishes in
     * onDeviceDisconected. If nothing is connected, it starts discovery. Each route registers the
     * listener before acting so that the callbacks reach this fragment.
     */
    private OnClickListener syncButtonClickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With Bluetooth off, only an alert is shown and no state is touched.
            if (DeviceManager.getInstance().isBluetoothEnabled()){

                goToSignUp=false;

                performSync=true;


                DLog.e(TAG, "syncButtonClickListener(A)");

                boolean triggedConnect=false;
                hasPairError=false;
                retry=0;


                // Both checks must hold. A connection to a device other than the current one falls
                // to the disconnect branch below.
                if (DeviceManager.getInstance().isConnected()&&ConnectionManager.getInstance().isCurrentDeivceConnected()){


                    performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);

                    DeviceManager.getInstance().makeDataLink();

                    triggedConnect=true;

                }

                if (!triggedConnect){



                    if (DeviceManager.getInstance().isConnected()){
                        performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);
                        // No dialog is shown here. The discovering dialog appears once the
                        // disconnect callback restarts discovery.
                        DeviceManager.getInstance().disconnectCurrentDevice();
                        needConnect=true;

                    } else {



                        // Starts the three-second poll that offers any newly found device to the
                        // user; a matching discovery or service discovery cancels it first.
                        handler.postDelayed(deviceDetectRunnable, 3000);


                        performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);

                        DeviceManager.getInstance().discoverAll();

                        UIUtils.showDialog(context, R.string.discovering);
                    }

                }
                else{
                    UIUtils.showDialog(context, R.string.connecting);
                }


            } else{
                UIUtils.showAlert(R.string.error, R.string.turn_on_bluetooth_alert, context);
            }
        }
    };

    private OnClickListener uploadButtonClickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            performUpload();
        }
    };

    private OnClickListener selectButtonClickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener!=null){
                listener.onShowMenu();
            }
        }
    };
    /**
     * Each callback requests the next step from DeviceManager. Errors hide the progress dialog and
     * show an alert.
     */
    private DeviceManagerListener deviceManagerListener=new DeviceManagerListener() {
        @Override
        public void onDeviceDiscover(boolean succeed, BluetoothDevice device) {
            DLog.e(TAG, "onDeviceDiscover"+succeed);
            if (succeed){
                if (!hasPairError){
                    // A true result means a connection to the user's own device was started, so
                    // the new-device poll is cancelled and the prompt will not appear.
                    boolean result=ConnectionManager.getInstance().connectIfMatchCurrentUser();
                    if (result){
                        DLog.e(TAG, "onDeviceDiscover(B)");
                        handler.removeCallbacks(deviceDetectRunnable);
                    }
                }
            } else{
                DLog.e(TAG, "onDeviceDiscover(C)");
                handler.removeCallbacks(deviceDetectRunnable);
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
            }

            DLog.e(TAG, "onDeviceDiscover(D)");
        }

        @Override
        public void onDeviceConnect(boolean succeed, BluetoothDevice device) {
            if (!succeed){
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
            }
        }

        @Override
        public void onServiceDiscover(boolean succeed) {

            // Cancels the poll and hides the dialog whatever the outcome, since the device has
            // already been reached.
            handler.removeCallbacks(deviceDetectRunnable);
            UIUtils.hideDialog();

            if (succeed && !hasPairError&&performSync) {
                UIUtils.showDialog(context, R.string.linking);
                DeviceManager.getInstance().makeDataLink();

                performSync = false;

            }


            DLog.e(TAG, "onDeviceConnect"+succeed);
        }

        // On failure only the dialog is hidden. Neither sign-up nor the settings sync is started.
        @Override
        public void onDeviceLink(boolean succeed, BluetoothDevice device) {

            UIUtils.hideDialog();
            if (succeed){
                UIUtils.showDialog(context, R.string.sync_settings);

                if (goToSignUp){
                    Intent intent=new Intent(context, SignUpActivity.class);
                    // NO_HISTORY keeps the sign-up screen off the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }else{
                    DeviceManager.getInstance().syncSettings();
                }

            }

            DLog.e(TAG, "onDeviceLink"+succeed);
        }

        // Runs the first optional step the device supports, in the order calibration, calories,
        // username, notification. Each step's callback continues down the same order and ends in
        // syncData. Example: a device with only username and notification support goes
        // syncUsername, then sendVibrationControl, then syncData. Without device info all flags
        // stay false and the chain goes straight to syncData.
        @Override
        public void onSettingsSync(boolean succeed) {

            boolean supportCalibration=false;
            boolean supportUsername=false;
            boolean supportCalories=false;

            DeviceInfo deviceInfo=Session.getInstance().deviceInfo;
            if (deviceInfo!=null){
                supportCalibration=deviceInfo.supportCalibration();
                supportUsername=deviceInfo.supportUsername();
                supportCalories=deviceInfo.supportCalories();
            }
            if (succeed){
                if (supportCalibration){
                    DeviceManager.getInstance().syncCalibration();
                }else if(supportCalories){
                    DeviceManager.getInstance().syncCalories();
                }else if(supportUsername){
                    DeviceManager.getInstance().syncUsername();
                }else if(deviceInfo!=null&&deviceInfo.supportNotification()){
                    DeviceManager.getInstance().sendVibrationControl();
                }else{
                    DeviceManager.getInstance().syncData();
                }
            }else{
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.sync_settings_failed, context);
            }

            DLog.e(TAG, "onSettingsSync"+succeed);
        }

        // On failure an alert is shown and no further sync step is requested.
        @Override
        public void onCalibrationSync(boolean succeed) {
            UIUtils.hideDialog();
            if (succeed){
                DLog.e(TAG, "onCalibrationSync(A)");
                UIUtils.showDialog(context, R.string.sync_data);
                DeviceInfo deviceInfo=Session.getInstance().deviceInfo;
                if(deviceInfo!=null&&deviceInfo.supportCalories()){


                    DLog.e(TAG, "onCalibrationSync(B)");
                    DeviceManager.getInstance().syncCalories();
                } else if(deviceInfo!=null&&deviceInfo.supportUsername()){

                    DLog.e(TAG, "onCalibrationSync(C)");
                    DeviceManager.getInstance().syncUsername();
                } else if(deviceInfo!=null&&deviceInfo.supportNotification()){

                    DeviceManager.getInstance().sendVibrationControl();
                }
                else{
                    DLog.e(TAG, "onCalibrationSync(D)");
                    DeviceManager.getInstance().syncData();
                }
            }  else{
                UIUtils.showAlert(R.string.error, R.string.sync_calibration_failed, context);
            }

            DLog.e(TAG, "onCalibrationSync"+succeed);
        }

        // Ignores succeed: the chain continues to the next supported step even if the calories
        // sync failed.
        @Override
        public void onCaloriesSync(boolean succeed) {
            DeviceInfo deviceInfo=Session.getInstance().deviceInfo;
            if(deviceInfo!=null&&deviceInfo.supportUsername()){

                DeviceManager.getInstance().syncUsername();
            } else if(deviceInfo!=null&&deviceInfo.supportNotification()){

                DeviceManager.getInstance().sendVibrationControl();
            }
            else{

                DeviceManager.getInstance().syncData();
            }
        }

        @Override
        public void onUsernameSync(boolean succeed) {
            DLog.e(TAG, "onUsernameSync");
            DeviceInfo deviceInfo=Session.getInstance().deviceInfo;

            if(deviceInfo!=null&&deviceInfo.supportNotification()){

                DeviceManager.getInstance().sendVibrationControl();
            }
            else{
                DeviceManager.getInstance().syncData();
            }

        }

        @Override
        public void onSendVibration(boolean succeed) {

            DeviceManager.getInstance().syncData();
        }

        @Override
        public void onDataSync(boolean succeed) {

            UIUtils.hideDialog();
            if (succeed){

                if (DeviceManager.getInstance().hasDeviceInfoService()){
                    DeviceManager.getInstance().getDeviceInfo();
                }else{
                    DeviceManager.getInstance().getBatteryLevel();
                }
            } else{
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
            }

            DLog.e(TAG, "onSettingsData"+succeed);
        }


        @Override
        public void onDeviceTimeout() {
            UIUtils.hideDialog();

            // retry values 0 and 1 relink, giving two retries; the third timeout alerts and
            // unregisters the listener.
            if (retry<2){
                UIUtils.showDialog(context, R.string.linking);
                DeviceManager.getInstance().makeDataLink();

                retry++;
            }else{
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
                performActionAfterSync();
            }
        }

        @Override
        public void onDeviceDisconected() {

            if(needConnect){
                handler.postDelayed(deviceDetectRunnable, 3000);

                performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);

                DeviceManager.getInstance().discoverAll();

                UIUtils.showDialog(context, R.string.discovering);
            }else{


                performActionAfterSync();

                if(!hasPairError){
                    UIUtils.showAlert(R.string.error, R.string.device_disconnected, context);
                    UIUtils.hideDialog();
                }

            }

            // Cleared in both branches, so one button press triggers at most one reconnect.
            needConnect=false;
        }

        @Override
        public void onBatteryLevelUpdate(int batteryLevel) {
            DLog.e(TAG, "onBatteryLevelUpdate(A)");
            DeviceInfo deviceInfo=Session.getInstance().deviceInfo;
            User user=Session.getInstance().user;
            if (deviceInfo!=null){
                DLog.e(TAG, "onBatteryLevelUpdate(B)"+batteryLevel);
                deviceInfo.batteryLevel=batteryLevel;
                DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
            }


            updateTextViews();
            if (binder!=null){
                binder.update();
            }
            DeviceManager.getInstance().closeDataLinkIfNeeded();
            performActionAfterSync();
        }

        @Override
        public void onDevicePairError() {


            // Only the first pair error after a sync press hides the dialog; later ones just keep
            // the flag set.
            if (!hasPairError){
                UIUtils.hideDialog();
            }
            hasPairError=true;
            performActionAfterSync();
        }

        @Override
        public void onLinklossOccur() {
            hasPairError=true;
            performActionAfterSync();
        }

        @Override
        public void onBleVersionUpdate(String bleVersion) {
            User user=Session.getInstance().user;
            DeviceInfo deviceInfo=Session.getInstance().deviceInfo;

            // The version is persisted only when both a user and device info exist, but the
            // battery request below is made in every case.
            if(user!=null&&deviceInfo!=null){
                DLog.e(TAG, "onBleVersionUpdate"+bleVersion);
                deviceInfo.bleVersion=bleVersion;
                DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
            }

            DeviceManager.getInstance().getBatteryLevel();
        }

    };

    private FtpManagerListener ftpManagerListener=new FtpManagerListener() {
        @Override
        public void onStart() {

            UIUtils.showDialog(context, R.string.uploading);
        }

        @Override
        public void onFinish(boolean succeed) {
            UIUtils.hideDialog();

            if (!succeed){
                UIUtils.showAlert(R.string.error, R.string.upload_failure, context);
            }
        }

        @Override
        public void onUpload(int percentage) {

            String uploadingString=context.getString(R.string.uploading_for_percentage);
            String dotdototString=context.getString(R.string.dot_dot_dot);

            UIUtils.updateDialog(uploadingString+" "+percentage+"%"+dotdototString);
        }
    };



    /**
     * Polls every three seconds until discovery has found at least one device. It then stops
     * discovery and asks whether to connect. Yes opens the device list, whose selection goes to
     * deviceListDialogListener; no only logs.
     */
    public Runnable deviceDetectRunnable=new Runnable() {
        @Override
        public void run() {

            DLog.e(TAG, "deviceDetectRunnable");
            if (DeviceManager.getInstance().getDeviceList().size()>0)
            {



                UIUtils.hideDialog();
                DeviceManager.getInstance().stopDiscover();

                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(R.string.new_device_found);
                builder.setMessage(R.string.ask_connect_new_device);
                builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceListDialogFragment deviceListDialogFragment=new DeviceListDialogFragment();
                        deviceListDialogFragment.addListener(deviceListDialogListener);
                        deviceListDialogFragment.show(getFragmentManager(), "");


                    }
                });

                builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DLog.e("", "no");
                    }
                });

                AlertDialog dialog=builder.create();
                dialog.show();


            } else{
                handler.postDelayed(this, 3000);
            }
        }
    };



    public DeviceListDialogFragment.DeviceListDialogFragmentListener deviceListDialogListener=new DeviceListDialogFragment.DeviceListDialogFragmentListener() {
        @Override
        public void onDeviceSelected(int index) {
            selectedIndex=index;
            List<BluetoothDevice> deviceList=DeviceManager.getInstance().getDeviceList();
            // Guards against an index beyond the current list, since the list can change while the
            // dialog is open.
            if (index<deviceList.size()){
                BluetoothDevice blueToothDevice=deviceList.get(index);
                if (blueToothDevice!=null){
                    User deviceUser=DeviceInfoManager.getInstance().getUserByDeviceID(blueToothDevice.getAddress());

                    if (deviceUser!=null){
                        Session.getInstance().setPreferenceUserID(deviceUser.userID);
                        Session.getInstance().loadUser();
                        DeviceManager.getInstance().connectDevice(blueToothDevice);
                        UIUtils.showDialog(context, R.string.connecting);
                    } else {

                        User user=Session.getInstance().user;
                        if (user!=null){
                            showUserNotFoundAlert();
                        } else{

                            goToSignUp=true;
                            Session.getInstance().user=null;
                            Session.getInstance().settings=null;
                            connectAtSelectedIndex();
                        }

                    }
                }
            }
        }
    };

    /**
     * Re-reads the device list and does nothing if selectedIndex is out of range.
     */
    public void connectAtSelectedIndex(){

        List<BluetoothDevice> deviceList=DeviceManager.getInstance().getDeviceList();
        if (selectedIndex<deviceList.size()){
            BluetoothDevice bluetoothDevice=deviceList.get(selectedIndex);
            UIUtils.showDialog(context, R.string.connecting);
            DeviceManager.getInstance().connectDevice(bluetoothDevice);
        }
    }
    /**
     * Yes clears the session user and settings and connects for sign-up; no moves on to the
     * upgrade question.
     */
    public void showUserNotFoundAlert(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(R.string.no_user_found);
        builder.setMessage(R.string.ask_create_new_user);
        builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSignUp=true;
                Session.getInstance().user=null;
                Session.getInstance().settings=null;
                connectAtSelectedIndex();
            }
        });

        builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showUpgradeAlert();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Yes leads to the clear-data question; no simply closes the dialog without connecting.
     */
    public void showUpgradeAlert(){

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(R.string.upgrade_device);
        builder.setMessage(R.string.ask_upgrade_device);
        builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showClearBeforeUpgradeAlert();
            }
        });

        builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {



            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Both answers connect to the selected device with goToSignUp unchanged. Yes first deletes the
     * current user's stored sleep, run and activity data, if a user is loaded.
     */
    public void showClearBeforeUpgradeAlert(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(R.string.upgrade_device);
        builder.setMessage(R.string.ask_clear_before_upgrade);
        builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                User user=Session.getInstance().user;
                if (user!=null){
                    SleepManager.getInstance().clearSleepData(user);
                    RunManager.getInstance().clearRunData(user);
                    ActivityManager.getInstance().clearActivityData(user);
                }

                connectAtSelectedIndex();
            }
        });

        builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                connectAtSelectedIndex();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }


    /**
     * Tracks the WeatherService binder while bound; onServiceDisconnected drops it so no call
     * reaches a dead binder.
     */
    private ServiceConnection	connection=
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {

                    binder = (LocalBinder) service;
                }
                @Override
                public void onServiceDisconnected(ComponentName className) {

                    binder = null;
                }
            };

    /**
     * Applies the light typeface from the app assets to every value label. Most labels also get a
     * black shadow of radius 3 offset by 1,1, while the date and time labels get the font only.
     */
    private void setUpTextViews(){

        lastSleepDateTextView=(TextView)  findViewById(R.id.cTime);


        caloriesTextView=(TextView) findViewById(R.id.caroris);
        caloriesTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);

        stepsTextView=(TextView) findViewById(R.id.T_step);
        stepsTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);

        distanceTextView=(TextView) findViewById(R.id.T_dist);
        distanceTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);

        sleepTimeTextView=(TextView) findViewById(R.id.T_HR);
        sleepTimeTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);

        sleepPercentageTextView=(TextView) findViewById(R.id.T_PS);
        sleepPercentageTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);


        percentageTextView=(TextView) findViewById(R.id.percentageTextView);
        percentageTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);

        lastSyncTextView=(TextView) findViewById(R.id.lastSyncTextView);
        boxFont=Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
        lastSyncTextView.setTypeface(boxFont);
        percentageTextView.setTypeface(boxFont);
        stepsTextView.setTypeface(boxFont);
        distanceTextView.setTypeface(boxFont);
        caloriesTextView.setTypeface(boxFont);
        sleepPercentageTextView.setTypeface(boxFont);
        sleepTimeTextView.setTypeface(boxFont);


        lastSyncDateTextView=(TextView) findViewById(R.id.lastSyncDateTextView);

        lastSyncTimeTextView=(TextView) findViewById(R.id.lastSyncTimeTextView);




        lastSyncDateTextView.setTypeface(boxFont);
        lastSleepDateTextView.setTypeface(boxFont);

        lastSyncTimeTextView.setTypeface(boxFont);

        batteryTextView=(TextView) findViewById(R.id.batteryValue);
        batteryTextView.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);
        batteryTextView.setTypeface(boxFont);

    }

    private void setUpButtons(){

        Button syncButton=(Button) findViewById(R.id.syncButton);
        syncButton.setOnClickListener(syncButtonClickListener);

        selectButton=(Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);

        uploadButton=(Button) findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(uploadButtonClickListener);
    }
    /**
     * Builds a two-frame looping animation that blinks between neighbouring circle frames.
     * Example: 50 gives 50/2.222222 = 22.50000225, rounded to 23, so frames 22 and 23 alternate
     * every 500 ms. 100 gives 45 and 44. Above 100 both frames are 45, and 0 gives 0 and 0.
     */
    private void upDateAnimationByPercentage(int percentage){

        // circle_0 .. circle_45 drawables, each frame covering about 2.22 percent
        int frameCount=45;
        // Negative input is clamped first, so the branch below handles it as zero.
        percentage=Math.max(0, percentage);
        int secondDrawableIndex=0;
        int firstDrawableIndex=0;

        if(percentage<=0){
            firstDrawableIndex=0;
            secondDrawableIndex=0;
        } else if (percentage>0&&percentage<=100){
            firstDrawableIndex=(int)Math.round(percentage/2.222222);
            secondDrawableIndex=Math.max(0, firstDrawableIndex-1);
        } else if (percentage>100){
            firstDrawableIndex=frameCount;
            secondDrawableIndex=frameCount;
        }

        String secondDrawableName="circle_"+secondDrawableIndex;
        String firstDrawableName="circle_"+firstDrawableIndex;



        // Resolves the frame drawables by name at run time, so every index from 0 to 45 needs a
        // matching drawable resource.
        int firstDrawableID=context.getResources().getIdentifier(firstDrawableName, "drawable", context.getPackageName());
        int secondDrawableID=context.getResources().getIdentifier(secondDrawableName, "drawable", context.getPackageName());

        Drawable circle_2 = context.getResources().getDrawable(firstDrawableID);
        Drawable circle_1 = context.getResources().getDrawable(secondDrawableID);

        AnimationDrawable draw = new AnimationDrawable();
        draw.setOneShot(false);
        draw.addFrame(circle_1,500);
        draw.addFrame(circle_2,500);
        circleView.setImageDrawable(draw);
        draw.start();

    }
    /**
     * context is assigned before the button, label and unit setup that use it.
     */
    private void setUp(){

        context=getActivity();
        if (listener!=null){
            listener.setTabBarVisibility(View.VISIBLE);
        }

        circleView=(ImageView) findViewById(R.id.circle);


        setUpButtons();
        setUpTextViews();

        setUpForMile();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stores the inflated layout in the inherited view field before setUp runs its view
        // lookups.
        view=inflater.inflate(R.layout.sc_home, container, false);
        setUp();
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();


        // Binding here and unbinding in onPause keep exactly one binding for each resume.
        doBindService();


        updateTextViews();
        updateBar();
        handler.post(updateRunnable);

        // A sync the session asked for runs one second after resume. The flag is cleared before
        // the click so it fires once, and the null view is ignored by the listener.
        handler.postDelayed(syncRequestRunnable=new Runnable() {

            @Override
            public void run() {
                if (Session.getInstance().shouldSync){

                    Session.getInstance().shouldSync=false;
                    syncButtonClickListener.onClick(null);
                }

            }
        }, 1000);
    }
    @Override
    public void onPause(){
        doUnbindService();
        UIUtils.hideDialog();
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(deviceDetectRunnable);
        // A pending sync request stays in the session and is posted again on resume.
        handler.removeCallbacks(syncRequestRunnable);
        super.onPause();
    }

    /**
     * Defaults to kilometres when no settings are loaded; any unit other than KM shows the mile
     * label.
     */
    protected void setUpForMile(){
        TextView distance_label=(TextView) findViewById(R.id.staticDistanceLabel);
        DistanceUnit distanceUlnit=DistanceUnit.KM;

        Settings settings=Session.getInstance().settings;
        if (settings!=null){
            distanceUlnit=settings.distanceUnit;
        }

        if (distanceUlnit==DistanceUnit.KM){
            String text="" + getResources().getText(R.string.distance_km);
            distance_label.setText(text);

        } else {
            String text="" + getResources().getText(R.string.distance_mi);
            distance_label.setText(text);
        }
    }
    /**
     * Takes "today" in the app time zone, normalised to a day, and reads that single day's
     * activity and sleep totals. It formats them with US separators and writes every label, the
     * battery level and the last-sync time.
     */
    protected void updateTextViews(){

        Date appToday=AndUtils.getAppDateFromSystemDate(new Date(), timeZone);


        Date appLastSyncDate=AndUtils.getNormalizedDate(appToday, timeZone);


        int calories=0;
        int steps=0;
        int distance=0;
        int percentage=0;

        if (appLastSyncDate!=null){
            ActivityInfo activityInfo=ActivityManager.getInstance().getDailyActivityInfo(appLastSyncDate, 1);
            calories=activityInfo.calories;
            steps=activityInfo.steps;
            distance=activityInfo.distance;

            percentage=activityInfo.goal;
            // Distance is zeroed when no steps were counted, so the two figures stay consistent.
            if (steps<=0){
                distance=0;
            }
        }


        Date appLastSleepDate=appLastSyncDate;

        float sleepPercentage=0;
        long sleepTime=0;
        if (appLastSleepDate!=null){
            SleepInfo sleepInfo=SleepManager.getInstance().getDailySleepInfo(appLastSleepDate, 1);
            sleepTime=sleepInfo.deepSleepTime+sleepInfo.lightSleepTime;

            sleepPercentage=SleepManager.getInstance().getGoalPercentage(appLastSleepDate, 1);

        }

        DistanceUnit distanceUnit = DistanceUnit.KM;
        Settings settings=Session.getInstance().settings;
        if (settings!=null){
            distanceUnit=settings.distanceUnit;
        }


        // Locale.US fixes the grouping comma and decimal point, e.g. 12345 steps shows as
        // "12,345". The two-decimal setting comes after the counts are formatted so they carry no
        // ".00".
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        String calString=formatter.format(calories);
        String stepsString=formatter.format(steps);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        // The 1.0f factor forces float division, e.g. 1500 becomes 1.5 and shows as "1.50".
        // Integer division would truncate it to 1.
        float final_distance = distance*1.0f/1000;
        if (distanceUnit==DistanceUnit.MILE){
            final_distance=AndUtils.kmCovertToMile(final_distance);
        }
        String distanceString = formatter.format(final_distance);


        caloriesTextView.setText(calString);
        stepsTextView.setText(stepsString);

        distanceTextView.setText(distanceString);
        percentageTextView.setText(percentage+"%");

        upDateAnimationByPercentage(percentage);

        String sleepTimeString=AndUtils.stringFromTimeIntervalNoPad(sleepTime);
        sleepTimeTextView.setText(sleepTimeString);
        // The sleep percentage is truncated, e.g. 87.9 shows as "87%".
        sleepPercentageTextView.setText(String.format("%d%%",(int)sleepPercentage));


        Date appLastSyncTime=null;
        if (settings!=null){
            appLastSyncTime =settings.lastSyncDate;
        }

        if (appLastSyncTime!=null){
            SimpleDateFormat format=new SimpleDateFormat("HH:mm", Locale.US);

            // The 24-hour text starts at size 18. In 12-hour mode it is replaced, and shrunk to 12
            // when longer than five characters, since text such as "10:30 PM" would not fit.
            lastSyncTimeTextView.setTextSize(18);
            lastSyncTimeTextView.setText(format.format(appLastSyncTime));

            if(settings.timeFormat==TimeFormat.FORMAT_12){

                lastSyncTimeTextView.setText(AndUtils.dateStringFromCustomFormat(appLastSyncTime, TimeZone.getDefault()));

                if (lastSyncTimeTextView.getText().length()>5){
                    lastSyncTimeTextView.setTextSize(12);
                }
            }
        } else{
            lastSyncTimeTextView.setText(""+getResources().getText(R.string.nil));
        }

        // Dates are compared as yyyy-MM-dd strings in the app time zone, so any time within the
        // same calendar day matches the TODAY label.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(timeZone);
        String systemTodayDateString=format.format(appToday);


        if (appLastSyncDate!=null){
            String appLastSyncDateString=format.format(appLastSyncDate);

            if (appLastSyncDateString.equals(systemTodayDateString)){
                lastSyncDateTextView.setText(""+getResources().getText(R.string.today_in_upper));
            } else {
                lastSyncDateTextView.setText(appLastSyncDateString);
            }
        }

        if (appLastSleepDate!=null){
            String appLastSleepDateString=format.format(appLastSleepDate);

            if (appLastSleepDateString.equals(systemTodayDateString)){
                lastSleepDateTextView.setText(""+getResources().getText(R.string.today_in_upper1));
            } else {
                lastSleepDateTextView.setText(appLastSleepDateString);
            }

        }


        DeviceInfo deviceInfo=Session.getInstance().deviceInfo;
        // Without device info the battery label keeps its previous text.
        if(deviceInfo!=null){
            batteryTextView.setText(deviceInfo.batteryLevel+"%");
        }




        updateTitle();
    }
    /**
     * Sets the sleep bar height from today's sleep, scaled to 180 dp at 12 hours or more. Example:
     * 27000 seconds gives 7 whole hours (the division is integer), so 7/12 of 180 makes 105 dp.
     */
    private void updateBar(){
        Date appToday=AndUtils.getAppDateFromSystemDate(new Date(), timeZone);


        Date appLastSleepDate=AndUtils.getNormalizedDate(appToday, timeZone);

        long sleepTime=0;
        if (appLastSleepDate!=null){
            SleepInfo sleepInfo=SleepManager.getInstance().getDailySleepInfo(appLastSleepDate, 1);
            sleepTime=sleepInfo.deepSleepTime+sleepInfo.lightSleepTime;
        }

        // Both divisions run on the long before conversion to float, so partial hours are dropped;
        // under one hour gives a ratio of 0.
        float sleepHour=sleepTime/60/60;



        float positionRatio=1;

        if (sleepHour<12){
            positionRatio=sleepHour/12;
        }

        int newHeight=(int) (180*positionRatio);


        float yPosition=455-newHeight/2;
        float newSleepTimeLabelY=yPosition-newHeight/2-15;
        float newSleepPercentageLabelY=yPosition-newHeight/2-15;

        newSleepTimeLabelY=Math.min(newSleepTimeLabelY, 419);
        newSleepPercentageLabelY=Math.min(newSleepPercentageLabelY, 419);

        View barView=findViewById(R.id.progressBarImageView);
        android.view.ViewGroup.LayoutParams layoutParams=barView.getLayoutParams();
        layoutParams.height=(int) AndUtils.convertDpToPixels(newHeight, context);
        barView.setLayoutParams(layoutParams);

        barView.setBackgroundColor(Color.GREEN);


        // Labels overlap the bar with a -17 dp bottom margin when it has height, and sit 5 dp
        // clear when the ratio is 0.
        int verticalMarginInDp=(int) AndUtils.convertDpToPixels(-17, context);
        int miniMumBottomMarginInDp=(int) AndUtils.convertDpToPixels(5, context);



        android.widget.RelativeLayout.LayoutParams sleepPercentageTextViewParams = (RelativeLayout.LayoutParams)sleepPercentageTextView.getLayoutParams();

        sleepPercentageTextViewParams.setMargins(sleepPercentageTextViewParams.leftMargin, sleepPercentageTextViewParams.topMargin, sleepPercentageTextViewParams.rightMargin, positionRatio<=0?miniMumBottomMarginInDp:verticalMarginInDp);

        android.widget.RelativeLayout.LayoutParams sleepTimeTextViewParams =(android.widget.RelativeLayout.LayoutParams) sleepTimeTextView.getLayoutParams();
        sleepTimeTextViewParams.setMargins(sleepTimeTextViewParams.leftMargin, sleepTimeTextViewParams.topMargin, sleepTimeTextViewParams.rightMargin, positionRatio<=0?miniMumBottomMarginInDp:verticalMarginInDp);



    }
    void doBindService() {
        Intent intent = new Intent(context, WeatherService.class);
        // Starting before binding keeps the service running after the unbind in onPause, because a
        // started service lasts until it is stopped.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

    }

    void doUnbindService() {

        context.unbindService(connection);

    }

    /**
     * Needs both a user and device info, otherwise it does nothing. The start date is the user's
     * last upload, else the first activity date, else now, normalised to a day in the app time
     * zone.
     */
    private void performUpload(){

        User user=Session.getInstance().user;
        DeviceInfo deviceInfo=Session.getInstance().deviceInfo;

        if(user!=null&&deviceInfo!=null){
            Date lastUpload=FtpManager.getInstance().getLastUploadDateByUser(user);


            if (lastUpload==null){
                lastUpload=ActivityManager.getInstance().getFirstDate();
            }




            if (lastUpload==null){
                lastUpload=new Date();
            }

            lastUpload=AndUtils.getNormalizedDate(lastUpload, Session.getInstance().appTimeZone);

            Date today=new Date();

            today=AndUtils.getNormalizedDate(today, Session.getInstance().appTimeZone);

            // A start date less than one day before today is moved back to yesterday, so the
            // upload always covers at least one day.
            if (AndUtils.daysBetween(lastUpload, today)<1){
                lastUpload=AndUtils.getDateOffsetDay(today, -1, Session.getInstance().appTimeZone);
            }

            if (lastUpload!=null){
                FtpManager.getInstance().setListener(ftpManagerListener);
                FtpManager.getInstance().startUpload(user, deviceInfo, lastUpload);
            }
        }
    }

    /**
     * Must run before any discover, connect or link call so that DeviceManager's callbacks for
     * that work reach the given listener.
     */
    public void performActionBeforeSync(ConnectionHost connectionHost, DeviceManagerListener listener){
        Session.getInstance().connectionHost=connectionHost;
        DeviceManager.getInstance().setListener(listener);
    }


    /**
     * Detaches the listener and resets the host, so later DeviceManager events no longer drive
     * this fragment's dialogs or steps.
     */
    public void performActionAfterSync(){
        DeviceManager.getInstance().setListener(null);

        Session.getInstance().connectionHost=ConnectionHost.UNKNOWN;
    }


}
