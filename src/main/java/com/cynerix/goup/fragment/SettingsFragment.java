/*
 * Shows and edits the watch and user settings, holding private copies of the session's user,
 * settings and notification info so that changes stay local until they are saved. Each clickable
 * row goes through one shared click listener to a popup; each popup writes its choice into the
 * local copies or into the unit fields (heightCM/heightInch, weightKG/weightLB,
 * goalDistanceInM/goalDistanceInMile), then calls updateTextViews to redraw every row.
 * saveSettings copies everything back into Session and persists it through the user, settings and
 * notification managers, and runs on pause and before each sync. A sync runs as a chain:
 * performActionWhenConnectionSuccess sends the settings, and deviceManagerListener then moves on
 * to calibration and vibration control when the device supports them. The views must be looked up
 * and the local copies loaded before updateTextViews runs, which is the order onCreateView keeps.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldarel.smartwear.R;
import com.cynerix.goup.dialogfragment.DatePickerDialogFragment;
import com.cynerix.goup.dialogfragment.DoubleNumberDialogFragment;
import com.cynerix.goup.dialogfragment.NumberDialogFragment;
import com.cynerix.goup.dialogfragment.TimePickerDialogFragment;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.NotificationInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SettingsManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Besides the three local model copies, the fragment keeps each measurement in both units; on
 * save, the value for the current unit replaces what the popups wrote into localUser, so these
 * unit fields decide what is stored for height and weight.
 */
public class SettingsFragment extends ConnectionFragment
{

    public static final String TAG = "SettingsFragment";

    public static final float FONT_SIZE = 26; //Special font size

    /**
     * Goal exercise distance in metres, used for display and saving while the unit is KM;
     * loadSettings caps it at MAX_GOAL_DISTANCE_KM_IN_M.
     */
    private float goalDistanceInM = 0.f;
    /**
     * Goal exercise distance in miles as a float, used while the unit is MILE; saveSettings stores
     * it as hundredths of a mile, so 3.25 becomes 325.
     */
    private float goalDistanceInMile = 0.f;

    /**
     * Upper bound in metres (50 km) for both the exercise and daily distance goals when the unit
     * is KM.
     */
    public static final float MAX_GOAL_DISTANCE_KM_IN_M = 50000.f;
    /**
     * Upper bound in miles for both distance goals when the unit is MILE.
     */
    public static final float MAX_GOAL_DISTANCE_MILE = 50.f;

    /**
     * Lower end of the kilogram picker; it is also the smallest key of lbFromKg and the value
     * pinned to the smallest key of kgFromLb.
     */
    public static final Integer MIN_WEIGHT_IN_KG = 30;
    /**
     * Upper end of the kilogram picker; kgFromLb maps its largest pound key to this value.
     */
    public static final Integer MAX_WEIGHT_IN_KG = 460;

    /**
     * Bounds of the single picker that heightPopUp shows in centimetre mode; the feet/inch picker
     * uses its own 2–7 ft range.
     */
    public static final Integer MIN_HEIGHT_IN_CM = 91;
    public static final Integer MAX_HEIGHT_IN_CM = 241;

    /**
     * Bounds given to the display timeout picker, which stores the chosen number unchanged in
     * localSettings.display.
     */
    public static final int MAX_DISPLAY_TIMEOUT = 30;

    public static final int MIN_DISPLAY_TIMEOUT = 3;

    /**
     * Largest hour in the idle (move) time picker; with minutes from 0 to 59 the longest choice is
     * 4:59.
     */
    public static final Integer MAX_MOVE_TIME_HOURS = 4;

    /**
     * Largest window in minutes; the setting itself is kept in seconds, so 20 is stored as 1200.
     */
    public static final int MAX_WINDOW = 20;

    /**
     * Set by the caller before the fragment is shown: true shows the Next button, stops the
     * height-change alert and makes every save recompute calibration.
     */
    public boolean isFirst = false;
    /**
     * Set by showHeightChangeAlertIfNeeded and cleared by loadSettings; while true, saveSettings
     * recomputes the stride calibration from the new height.
     */
    public boolean heightHasChanged = false;
    /**
     * Layout inflated in onCreateView; it must contain every view id that the setup methods look
     * up, or findViewById returns null and the cast call fails.
     */
    protected int layoutID = R.layout.sc_settings2;

    /**
     * These statics are shared by every instance; they carry the current column values of a
     * two-column number dialog so that each column's listener can rebuild the full value from
     * both.
     */
    private static int moveTimeHours;
    private static int moveTimeMinutes;
    private static int goalDistance;
    private static int feet;
    private static int inch;

    private Handler handler = new Handler();

    private Typeface customFont;
    private Typeface customFont1;
    /**
     * Shared by the four free-text popups; each popup replaces them, and the button handlers read
     * them at click time, so they always refer to the most recently opened dialog.
     */
    private EditText dialogInput;
    private InputMethodManager imm;
    /**
     * Height and weight in both units; loadSettings fills one from user data and derives the other
     * by truncating conversion, and saveSettings stores only the one matching the current unit.
     */
    private int heightCM, heightInch, weightKG, weightLB;


    /*
    *   OnClickListeners
     */
    private View.OnClickListener selectButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(listener != null)
            {
                listener.onShowMenu();
            }
        }
    };

    /**
     * One listener serves every editable row; it dispatches on the clicked view's id, and a view
     * whose id has no case does nothing.
     */
    private View.OnClickListener textViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.countryCodeTextView:
                    emergencyCountryCodePopUp();
                    break;
                case R.id.phoneNumberTextView:
                    emergencyPhoneNumberPopUp();
                    break;
                case R.id.dateFormatTextView:
                    dateFormatPopUp();
                    break;

                case R.id.timeFormatTextView:
                    timeFormatPopUp();
                    break;

                case R.id.stepsTextView:
                    stepsPopUp();
                    break;

                case R.id.caloriesTextView:
                    caloriesPopUp();
                    break;

                case R.id.dailyDistanceTextView:
                    dailyDistancePopUp();
                    break;

                case R.id.sleepHourTextView:
                    sleepHourPopUp();
                    break;

                case R.id.exerciseTimeTextView:
                    exerciseTimePopUp();
                    break;
                case R.id.exerciseDistanceTextView:
                    distanceGoalPopUp();
                    break;

                case R.id.hourlyAlertTextView:
                    hourlyAlertPopUp();
                    break;

                case R.id.locationTextView:
                    locationAlertPopUp();
                    break;
                case R.id.languageTextView:
                    languagePopUp();
                    break;

                case R.id.moveTextView:
                    movePopUp();
                    break;

                case R.id.timeTextView:
                    moveTimePopUp();
                    break;

                case R.id.phoneAlertStartTextView:
                    phoneAlertStartPopUp();
                    break;

                case R.id.phoneAlertEndTextView:
                    phoneAlertEndPopUp();
                    break;

                case R.id.incomingCallTextView:
                    // Each notification row passes its type and the title string to
                    // notificationPopUp, so one dialog builder serves all eleven notification
                    // kinds.
                    notificationPopUp(NotificationInfo.NotificationType.CALLER_ID, R.string.incoming_call);
                    break;
                case R.id.incomingMsgTextView:
                    notificationPopUp(NotificationInfo.NotificationType.SMS, R.string.incoming_msg);
                    break;
                case R.id.emailTextView:
                    notificationPopUp(NotificationInfo.NotificationType.EMAIL, R.string.email);
                    break;

                case R.id.whatsAppTextView:
                    notificationPopUp(NotificationInfo.NotificationType.WHATS_APP, R.string.whats_app);
                    break;

                case R.id.lineTextView:
                    notificationPopUp(NotificationInfo.NotificationType.LINE, R.string.line);
                    break;

                case R.id.qqTextView:
                    notificationPopUp(NotificationInfo.NotificationType.QQ, R.string.qq);
                    break;

                case R.id.weChatTextView:
                    notificationPopUp(NotificationInfo.NotificationType.WE_CHAT, R.string.we_chat);
                    break;

                case R.id.facebookTextView:
                    notificationPopUp(NotificationInfo.NotificationType.FACEBOOK, R.string.facebook);
                    break;

                case R.id.twitterTextView:
                    notificationPopUp(NotificationInfo.NotificationType.TWITTER, R.string.twitter);
                    break;

                case R.id.skypeTextView:
                    notificationPopUp(NotificationInfo.NotificationType.SKYPE, R.string.skype);
                    break;

                case R.id.othersTextView:
                    notificationPopUp(NotificationInfo.NotificationType.OTHERS, R.string.others);
                    break;




                case R.id.sleepAutoTextView:
                    sleepAutoPopUp();
                    break;

                case R.id.timeToBedTextView:
                    timeToBedPopUp();
                    break;

                case R.id.wakeUpTextView:
                    wakeUpPopUp();
                    break;

                case R.id.windowTextView:
                    windowPopUp();
                    break;

                case R.id.distanceUnitTextView:
                    distanceUnitPopUp();
                    break;

                case R.id.genderTextView:
                    genderPopUp();
                    break;

                case R.id.ageTextView:
                    agePopUp();
                    break;

                case R.id.weightTextView:
                    weightPopUp();
                    break;

                case R.id.heightTextView:
                    heightPopUp();
                    break;

                case R.id.vibrationTextView:
                    vibrationPopUp();
                    break;

                case R.id.alarmTextView:
                    alarmPopUp();
                    break;

                case R.id.displayTimeoutTextView:
                    displayTimeoutPopUp();
                    break;
            }
        }
    };

    /**
     * Keeps the pound picker in step with the kilogram picker; every value in the kilogram range
     * is a key of lbFromKg, so the lookup finds an entry for any value the picker can hold.
     */
    private NumberPicker.OnValueChangeListener kgValueChangeListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            lbNumberPicker.setValue(lbFromKg.get(newVal));
            // weightInKg is the dialog's working value and becomes the saved weight only when Set
            // is pressed.
            weightInKg = newVal;
            // Returns focus to the kilogram field so typed text goes to the picker being changed.
            kgInput.requestFocus();
        }
    };

    private NumberPicker.OnValueChangeListener lbValueChangeListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            // This looks up the kilogram value for the pound value picked. The lb picker's range
            // comes from lbFromKg, so its ends match the table's pinned min and max keys.
            kgNumberPicker.setValue(kgFromLb.get(newVal));
            // Reads the value back from the picker rather than from the table, so weightInKg holds
            // what the picker actually shows after setValue.
            weightInKg = kgNumberPicker.getValue();
            lbInput.requestFocus();
        }
    };

    /**
     * Created once in setUpWeightPopUpElements; weightPopUp gives it a freshly inflated picker
     * view before each show, so the Set handler always reads the pickers of the latest dialog.
     */
    AlertDialog.Builder weightBuilder;
    private DialogInterface.OnClickListener weightBuilderClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Both pickers' values are taken; clearing the focus first commits a typed number.
            kgNumberPicker.clearFocus();
            lbNumberPicker.clearFocus();
            // The kilogram value becomes localUser.weight, which the calorie goal uses; the pound
            // value is kept apart in weightLB, and saveSettings stores whichever matches the
            // weight unit.
            weightInKg = kgNumberPicker.getValue();
            weightKG = weightInKg;
            weightLB = lbNumberPicker.getValue();
            localUser.weight = weightInKg;
            // Recomputed before the redraw so the calories row reflects the new weight.
            updateGoalCalories();
            updateTextViews();
        }
    };

    /**
     * Lookup tables built once per view setup; kgFromLb has a key for every whole pound between
     * the truncated conversions of the kilogram bounds, lbFromKg one for every whole kilogram.
     */
    HashMap<Integer, Integer> kgFromLb;
    HashMap<Integer, Integer> lbFromKg;

    NumberPicker kgNumberPicker;
    NumberPicker lbNumberPicker;

    /**
     * Copies typed text into weightKG on each edit, before the user presses Set; empty text is
     * skipped, and Integer.parseInt throws NumberFormatException on text that is not a plain
     * integer.
     */
    private TextWatcher kgTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(s.toString().length() != 0)
            {
                // For example, typing "72" stores 72 in weightKG at once, and the weight row shows
                // it at the next updateTextViews.
                weightKG = Integer.parseInt(s.toString());
            }
        }
    };

    /**
     * Returning false lets the platform carry out its default handling of the editor action, such
     * as closing the keyboard.
     */
    private TextView.OnEditorActionListener kgEAListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            return false;
        }
    };

    /**
     * Mirrors kgTextWatcher for the pound field and writes the typed number straight into
     * weightLB.
     */
    private TextWatcher lbTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(s.toString().length() != 0)
            {
                weightLB = Integer.parseInt(s.toString());
            }
        }
    };

    /**
     * Returns false, like kgEAListener, so the default editor action still runs.
     */
    private TextView.OnEditorActionListener lbEAListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            return false;
        }
    };

    /**
     * Inflated again on each weightPopUp, so every dialog gets new pickers and no view is attached
     * to two dialogs.
     */
    View weightView;

    /**
     * DatePicker gives zero-based months, so choosing March arrives as 2 and is stored as month 3;
     * the new birth date then drives the calorie and sleep goals, which depend on age.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            localUser.dateOfBirth = AndUtils.getDateByInt(year, monthOfYear + 1, dayOfMonth, TimeZone.getDefault());
            updateGoalCalories();
            updateGoalCalories();
            updateGoalSleep();
            updateTextViews();
        }
    };

    /*
    *   Buttons
     */
    private View.OnClickListener syncButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            saveSettings();
            checkAndMakeConnection(Session.ConnectionHost.SETTINGS);
        }
    };

    /**
     * Ends first-run setup: clears the whole back stack (a null name with the inclusive flag pops
     * every entry), then puts a UserFragment in first-run mode in the content area.
     */
    private View.OnClickListener nextButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Popping and replacing this fragment triggers its onPause, which saves the edits
            // before the next screen appears.
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment userFragment = new UserFragment();
            ((UserFragment) userFragment).isFirst = true;
            fragmentTransaction.replace(R.id.contentFragment, userFragment, "TAG");
            fragmentTransaction.commit();
        }
    };

    private View.OnClickListener helpButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            UIUtils.showAlert(R.string.help, R.string.notification_help, context);
        }
    };

    /**
     * The clicked view's tag must be an Integer ordinal of DistanceUnit, or the cast or the array
     * index throws; every unit other than KM is treated as MILE.
     */
    private View.OnClickListener distanceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int tag = (Integer) v.getTag();
            Settings.DistanceUnit unit = Settings.DistanceUnit.values()[tag];

            if(unit == Settings.DistanceUnit.KM)
            {
                localSettings.distanceUnit = Settings.DistanceUnit.KM;
            }
            else
            {
                localSettings.distanceUnit = Settings.DistanceUnit.MILE;
            }

            updateTextViews();
        }
    };

    /**
     * Same scheme for the weight unit: the tag is a WeightUnit ordinal, and every unit other than
     * KG becomes LB.
     */
    private View.OnClickListener weightClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int tag = (Integer) v.getTag();
            Settings.WeightUnit unit = Settings.WeightUnit.values()[tag];

            if(unit == Settings.WeightUnit.KG)
            {
                localSettings.weightUnit = Settings.WeightUnit.KG;
            }
            else
            {
                localSettings.weightUnit = Settings.WeightUnit.LB;
            }

            updateTextViews();
        }
    };


    /*
    *   Device Manager Listener
     */
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener()
    {
        @Override
        public void onSettingsSync(boolean success)
        {
            // The progress dialog of the finished step is hidden before the next step may show its
            // own.
            UIUtils.hideDialog();
            // Missing device info counts as no calibration support, so the chain ends after the
            // settings step.
            boolean supportCalibration = false;
            DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
            if(deviceInfo != null)
            {
                supportCalibration = deviceInfo.supportCalibration();
            }

            if(success)
            {
                if(supportCalibration)
                {
                    // Calibration is the second step; its result comes back in onCalibrationSync.
                    DeviceManager.getInstance().syncCalibration();
                    UIUtils.showDialog(context, R.string.sync_calibration);
                }
                else
                {
                    Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
                    DeviceManager.getInstance().setListener(null);
                }
            }
            else
            {
                UIUtils.showAlert(R.string.error, R.string.sync_settings_failed, context);
                Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
                DeviceManager.getInstance().setListener(null);
            }
            DLog.e(TAG, "onAllSettingsGet" + success);
        }

        // Second step: after a successful calibration the chain goes on to vibration control only
        // on devices that report notification support; otherwise it ends here.
        @Override
        public void onCalibrationSync(boolean success)
        {

            DLog.e(TAG, "onCalibrationSync" + success);
            UIUtils.hideDialog();
            if(success)
            {
                DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                if(deviceInfo != null && deviceInfo.supportNotification())
                {
                    UIUtils.showDialog(context, R.string.sync_settings);
                    // Third step; its result comes back in onSendVibration.
                    DeviceManager.getInstance().sendVibrationControl();
                }
                else
                {
                    Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
                    DeviceManager.getInstance().setListener(null);
                }
            }
            else
            {
                UIUtils.showAlert(R.string.error, R.string.sync_calibration_failed, context);
                Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
                DeviceManager.getInstance().setListener(null);
            }
        }

        // Last step of the chain: the chain is closed whether or not the device accepted the
        // vibration control.
        @Override
        public void onSendVibration(boolean success)
        {
            DLog.e(TAG, "onSendVibration" + success);
            UIUtils.hideDialog();
            Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);
        }

        // A timeout at any step aborts the whole chain with an error alert and the same reset as
        // the failure branches.
        @Override
        public void onDeviceTimeout()
        {
            UIUtils.hideDialog();
            UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
            Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);
        }
    };

    /*
 *  UI references
  */
    TextView timeTextView, timeFormatTextView, countryCodeTextView, phoneNumberTextView;
    TextView distanceUnitTextView, locationTextView, timeToBedTextView, wakeUpTextView, bmiTextView;
    TextView dateFormatTextView,vibrationTextView, genderTextView, lineTextView, qqTextView;
    TextView stepsTextView, dailyDistanceTextView, phoneAlertEndTextView, phoneAlertStartTextView, hourlyAlertTextView, exerciseDistanceTextView;
    TextView weightTextView, emailTextView;
    TextView caloriesTextView, skypeTextView, incomingCallTextView, incomingMsgTextView, weChatTextView, ageTextView;
    TextView moveTextView, windowTextView, heightTextView, twitterTextView, othersTextView, languageTextView;
    TextView exerciseTimeTextView, facebookTextView, whatsAppTextView;
    TextView sleepHourTextView, sleepAutoTextView, syncDateTextView, syncTimeTextView;

    /**
     * Working copies that every popup edits; loadSettings replaces them on each onResume, and
     * onPause saves before that happens, so edits survive a pause and resume.
     */
    NotificationInfo localNotificationInfo;
    Settings localSettings;
    User localUser;



    /*
    *   Set up UI elements
     */
    private void setUpImageViews()
    {

    }

    /**
     * Looks up every row, gives it the typeface and attaches the shared click listener; it must
     * run after the layout has been inflated into view, and it ends by building the weight tables
     * that weightPopUp reads.
     */
    private void setUpTextViews()
    {
        customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Bold.ttf");

        // customFont is assigned again here, so the title views and rows below all take this
        // typeface.
        customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");
        ((TextView) findViewById(R.id.unitTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.userTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.genderTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.ageTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.weightTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.heightTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.bmiTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.sleepTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.sleepTitle2TextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.toBedTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.wakeUpTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.windowTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.vibrationAlertTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.goalTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.dailyStepsTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.dailyCaloriesTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.dailyDistanceTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.sleepHourTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.exerciseTimeTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.exerciseDistanceTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.sleepHourTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.moveTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.moveTitle2TextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.moveTimeTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.formatTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.dateFormatTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.timeFormatTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.phoneAlertTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.phoneAlertStartTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.phoneAlertEndTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.callAlertTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.smsAlertTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.emailTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.whatsAppTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.lineTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.qqTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.weChatTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.facebookTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.twitterTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.skypeTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.othersTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.miscellaneousTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.hourlyAlertTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.locationTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.languageTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.timeTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.dateTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.lastSyncTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.lastSyncTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.emergencyCallTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.countryCodeTitleTextView)).setTypeface(customFont);
        ((TextView) findViewById(R.id.phoneNumberTitleTextView)).setTypeface(customFont);

        //KM miles text view
        distanceUnitTextView = (TextView) findViewById(R.id.distanceUnitTextView);
        distanceUnitTextView.setTypeface(customFont);
        distanceUnitTextView.setOnClickListener(textViewClickListener);

        //Sync Date TextView
        syncDateTextView = (TextView) findViewById(R.id.syncDateTextView);
        syncDateTextView.setTypeface(customFont);

        //Sync Time text view
        syncTimeTextView = (TextView) findViewById(R.id.syncTimeTextView);
        syncTimeTextView.setTypeface(customFont);

        //Gender text view
        genderTextView = (TextView) findViewById(R.id.genderTextView);
        genderTextView.setTypeface(customFont);
        genderTextView.setOnClickListener(textViewClickListener);

        //Age text view
        ageTextView = (TextView) findViewById(R.id.ageTextView);
        ageTextView.setTypeface(customFont);
        ageTextView.setOnClickListener(textViewClickListener);

        //Weight text view
        weightTextView = (TextView) findViewById(R.id.weightTextView);
        weightTextView.setTypeface(customFont);
        weightTextView.setOnClickListener(textViewClickListener);

        //Height text view
        heightTextView = (TextView) findViewById(R.id.heightTextView);
        heightTextView.setTypeface(customFont);
        heightTextView.setOnClickListener(textViewClickListener);

        //Time to bed text view
        timeToBedTextView = (TextView) findViewById(R.id.timeToBedTextView);
        timeToBedTextView.setTypeface(customFont);
        timeToBedTextView.setOnClickListener(textViewClickListener);

        //Sleep auto text view
        sleepAutoTextView = (TextView) findViewById(R.id.sleepAutoTextView);
        sleepAutoTextView.setTypeface(customFont);
        sleepAutoTextView.setOnClickListener(textViewClickListener);

        //Wake up text view
        wakeUpTextView = (TextView) findViewById(R.id.wakeUpTextView);
        wakeUpTextView.setTypeface(customFont);
        wakeUpTextView.setOnClickListener(textViewClickListener);

        //Window Text view
        windowTextView = (TextView) findViewById(R.id.windowTextView);
        windowTextView.setTypeface(customFont);
        windowTextView.setOnClickListener(textViewClickListener);

        //Sleep Hours Text view
        sleepHourTextView = (TextView) findViewById(R.id.sleepHourTextView);
        sleepHourTextView.setTypeface(customFont);
        sleepHourTextView.setOnClickListener(textViewClickListener);

        //Steps Text view
        stepsTextView = (TextView) findViewById(R.id.stepsTextView);
        stepsTextView.setTypeface(customFont);
        stepsTextView.setOnClickListener(textViewClickListener);

        //Distance Text View
        dailyDistanceTextView = (TextView) findViewById(R.id.dailyDistanceTextView);
        dailyDistanceTextView.setTypeface(customFont);
        dailyDistanceTextView.setOnClickListener(textViewClickListener);

        //Time Format Text view
        timeFormatTextView = (TextView) findViewById(R.id.timeFormatTextView);
        // This placeholder text is replaced by updateTextViews once the settings are loaded.
        timeFormatTextView.setText("12 Hr");
        timeFormatTextView.setTypeface(customFont);
        timeFormatTextView.setOnClickListener(textViewClickListener);

        //Calories Text View
        caloriesTextView = (TextView) findViewById(R.id.caloriesTextView);
        caloriesTextView.setTypeface(customFont);
        caloriesTextView.setOnClickListener(textViewClickListener);

        //Move Text view
        moveTextView = (TextView) findViewById(R.id.moveTextView);
        moveTextView.setTypeface(customFont);
        moveTextView.setOnClickListener(textViewClickListener);

        //Vibration Text View
        vibrationTextView = (TextView) findViewById(R.id.vibrationTextView);
        vibrationTextView.setTypeface(customFont);
        vibrationTextView.setOnClickListener(textViewClickListener);

        //Exercise Time Text View
        exerciseTimeTextView = (TextView) findViewById(R.id.exerciseTimeTextView);
        exerciseTimeTextView.setTypeface(customFont);
        exerciseTimeTextView.setOnClickListener(textViewClickListener);

        //Time Text View
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTypeface(customFont);
        timeTextView.setOnClickListener(textViewClickListener);

        //Date Format
        dateFormatTextView = (TextView) findViewById(R.id.dateFormatTextView);
        dateFormatTextView.setTypeface(customFont);
        dateFormatTextView.setOnClickListener(textViewClickListener);

        //Phone Alert start TextView
        phoneAlertStartTextView = (TextView) findViewById(R.id.phoneAlertStartTextView);
        phoneAlertStartTextView.setTypeface(customFont);
        phoneAlertStartTextView.setOnClickListener(textViewClickListener);

        //Phone Alert end TextView
        phoneAlertEndTextView = (TextView) findViewById(R.id.phoneAlertEndTextView);
        phoneAlertEndTextView.setTypeface(customFont);
        phoneAlertEndTextView.setOnClickListener(textViewClickListener);

        //Hourly Alert TextView
        hourlyAlertTextView = (TextView) findViewById(R.id.hourlyAlertTextView);
        hourlyAlertTextView.setTypeface(customFont);
        hourlyAlertTextView.setOnClickListener(textViewClickListener);

        //Exercise Distance TextView
        exerciseDistanceTextView = (TextView) findViewById(R.id.exerciseDistanceTextView);
        exerciseDistanceTextView.setTypeface(customFont);
        exerciseDistanceTextView.setOnClickListener(textViewClickListener);

        //BMI text view
        bmiTextView = (TextView) findViewById(R.id.bmiTextView);
        // BMI is computed from height and weight in updateTextViews and is not editable, so this
        // view gets no click listener.
        bmiTextView.setTypeface(customFont);

        //Location Text View
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        locationTextView.setTypeface(customFont);
        locationTextView.setOnClickListener(textViewClickListener);

        //Incoming Call text view
        incomingCallTextView = (TextView) findViewById(R.id.incomingCallTextView);
        incomingCallTextView.setTypeface(customFont);
        incomingCallTextView.setOnClickListener(textViewClickListener);

        //Incoming Message Text View
        incomingMsgTextView = (TextView) findViewById(R.id.incomingMsgTextView);
        incomingMsgTextView.setTypeface(customFont);
        incomingMsgTextView.setOnClickListener(textViewClickListener);

        //Email Text view
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        emailTextView.setTypeface(customFont);
        emailTextView.setOnClickListener(textViewClickListener);

        //whatsApp text view
        whatsAppTextView = (TextView) findViewById(R.id.whatsAppTextView);
        whatsAppTextView.setTypeface(customFont);
        whatsAppTextView.setOnClickListener(textViewClickListener);

        //line text view
        lineTextView = (TextView) findViewById(R.id.lineTextView);
        lineTextView.setTypeface(customFont);
        lineTextView.setOnClickListener(textViewClickListener);

        //qq text view
        qqTextView = (TextView) findViewById(R.id.qqTextView);
        qqTextView.setTypeface(customFont);
        qqTextView.setOnClickListener(textViewClickListener);

        //we chat text view
        weChatTextView = (TextView) findViewById(R.id.weChatTextView);
        weChatTextView.setTypeface(customFont);
        weChatTextView.setOnClickListener(textViewClickListener);

        //facebook text view
        facebookTextView = (TextView) findViewById(R.id.facebookTextView);
        facebookTextView.setTypeface(customFont);
        facebookTextView.setOnClickListener(textViewClickListener);

        //twitter text view
        twitterTextView = (TextView) findViewById(R.id.twitterTextView);
        twitterTextView.setTypeface(customFont);
        twitterTextView.setOnClickListener(textViewClickListener);

        //skype text view
        skypeTextView = (TextView) findViewById(R.id.skypeTextView);
        skypeTextView.setTypeface(customFont);
        skypeTextView.setOnClickListener(textViewClickListener);

        //others text view
        othersTextView = (TextView) findViewById(R.id.othersTextView);
        othersTextView.setTypeface(customFont);
        othersTextView.setOnClickListener(textViewClickListener);


        //Country Code Text view
        countryCodeTextView = (TextView) findViewById(R.id.countryCodeTextView);
        countryCodeTextView.setTypeface(customFont);
        countryCodeTextView.setOnClickListener(textViewClickListener);

        //Phone Number text view
        phoneNumberTextView = (TextView) findViewById(R.id.phoneNumberTextView);
        phoneNumberTextView.setTypeface(customFont);
        phoneNumberTextView.setOnClickListener(textViewClickListener);

        // Pressing the language text view shows the language menu
        languageTextView = (TextView) findViewById(R.id.languageTextView);
        languageTextView.setTypeface(customFont);
        languageTextView.setOnClickListener(textViewClickListener);

        TextView helpTextView = (TextView) findViewById(R.id.helpTextView);
        helpTextView.setTypeface(customFont);
        // ORing the underline flag onto the current paint flags keeps the flags already set.
        helpTextView.setPaintFlags(helpTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        helpTextView.setOnClickListener(helpButtonClickListener);

        // Must run before any weightPopUp, which reads weightBuilder and both lookup tables.
        setUpWeightPopUpElements();
    }

    /**
     * Builds the weight dialog's builder and the two conversion tables; lbFromKg maps each whole
     * kilogram in range to truncated pounds, and kgFromLb maps each whole pound to truncated
     * kilograms, with both ends pinned to the kilogram bounds.
     */
    private void setUpWeightPopUpElements()
    {
        //Weight pop up
        weightBuilder = new AlertDialog.Builder(getActivity());
        weightBuilder.setTitle(R.string.Select_weight);
        weightBuilder.setPositiveButton(R.string.set, weightBuilderClickListener);
        weightBuilder.setNegativeButton(R.string.cancel, null);

        // These pound bounds define the keys of kgFromLb. They must be computed with the same
        // conversion and truncation as the table entries, or lookups at the ends return null.
        int minWeightInLB = (int) AndUtils.kgCovertToLb(MIN_WEIGHT_IN_KG * 1.f);
        int maxWeightInLB = (int) AndUtils.kgCovertToLb(MAX_WEIGHT_IN_KG * 1.f);

        lbFromKg = new HashMap<Integer, Integer>();
        kgFromLb = new HashMap<Integer, Integer>();
        // Each key from MIN_WEIGHT_IN_KG to MAX_WEIGHT_IN_KG is filled, so the kilogram picker's
        // whole range has an entry; several kilograms can share no pound value while some pound
        // values have no kilogram key.
        for(int i = MIN_WEIGHT_IN_KG; i<= MAX_WEIGHT_IN_KG; i++)
        {
            Integer tempKG = i;
            Integer tempLB = (int) (AndUtils.kgCovertToLb(i * 1.f));
            lbFromKg.put(tempKG, tempLB);
        }

        // Pound keys are consecutive whole numbers, so the pound picker can hold any value in its
        // range and still find a kilogram entry.
        for(int x = minWeightInLB; x <= maxWeightInLB; x++)
        {
            Integer tempLB = x;
            Integer tempKG = (int) AndUtils.lbCovertToKG(x * 1.f);

            // If the conversion uses the usual factor of about 2.2046 lb per kg, 30 kg gives 66.1,
            // truncated to 66, and 66 lb converts back to 29.9, truncated to 29, which is below
            // the kilogram picker's minimum; pinning the end keys keeps the result in range.
            if(x == minWeightInLB)
            {
                kgFromLb.put(tempLB, MIN_WEIGHT_IN_KG);
            }
            else if(x == maxWeightInLB)
            {
                kgFromLb.put(tempLB, MAX_WEIGHT_IN_KG);
            }
            else
            {
                kgFromLb.put(tempLB, tempKG);
            }

        }
    }

    /**
     * The Next button appears only in first-run mode; INVISIBLE rather than GONE keeps its space
     * in the layout.
     */
    private void setUpButtons()
    {
        //Sync Button
        Button button = (Button) findViewById(R.id.syncButton);
        button.setOnClickListener(syncButtonClickListener);

        Button nextButton = (Button) findViewById(R.id.nextButton);
        if(isFirst)
        {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(nextButtonClickListener);
        }
        else
        {
            nextButton.setVisibility(View.INVISIBLE);
        }

        button = (Button) findViewById(R.id.syncButton);
        button.setTypeface(customFont);
    }

    /*
    *   Update views
     */
    private void updateTextViews()
    {
        // Last sync time shows as 24-hour HH:mm by default and is replaced by the helper's 12-hour
        // text when the time format is FORMAT_12.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Settings settings = localSettings;
        User user = localUser;

        //sync time
        if(settings.lastSyncDate != null)
        {
            syncTimeTextView.setText(dateFormat.format(settings.lastSyncDate));
            if(settings.timeFormat == Settings.TimeFormat.FORMAT_12)
            {
                syncTimeTextView.setText(AndUtils.dateStringFromCustomFormat(settings.lastSyncDate, TimeZone.getDefault()));
            }
            // The sync date is always written as yyyy-MM-dd, whatever the chosen date format.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            syncDateTextView.setText(dateFormat1.format(settings.lastSyncDate));
        }
        else
        {
            syncDateTextView.setText(getResources().getText(R.string.nil_in_upper) + "");
            syncTimeTextView.setText(getResources().getText(R.string.nil_in_upper) + "");
        }

        //user
        genderTextView.setText(User.stringFromGender(user.gender, context));
        ageTextView.setText(user.getAge() + "");
        heightTextView.setText(user.height + " " + getResources().getText(R.string.cm));

        //phone
        stepsTextView.setText(settings.goalSteps + "");

        timeToBedTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.timeToBed, settings.timeFormat));
        phoneAlertStartTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.phoneAlertStartTime, settings.timeFormat));
        phoneAlertEndTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.phoneAlertEndTime, settings.timeFormat));

        // The window is kept in seconds and shown in whole minutes: 600 shows as "10", and integer
        // division turns 90 into "1".
        windowTextView.setText(settings.window / 60 + " " +  getResources().getText(R.string.min_in_lower));
        sleepHourTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.goalSleep));

        if(settings.distanceUnit == Settings.DistanceUnit.KM)
        {
            distanceUnitTextView.setText(R.string.settings_unit_km);
        }
        else
        {
            distanceUnitTextView.setText(R.string.settings_unit_mi);
        }


        timeFormatTextView.setText(R.string.hr_12);
        if(settings.timeFormat == Settings.TimeFormat.FORMAT_24)
        {
            timeFormatTextView.setText(R.string.hr_24);
        }

        caloriesTextView.setText(settings.goalCalories + "");


        vibrationTextView.setText(getResources().getText(R.string.off));
        if(settings.vibrationOn)
        {
            vibrationTextView.setText(getResources().getText(R.string.on));
        }

        // Exercise time uses the formatter that includes seconds, while the idle time below uses
        // the one without.
        exerciseTimeTextView.setText(AndUtils.stringFromTimeIntervalWithSecNoPad(settings.goalExerciseTime));
        timeTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.idleTime));

        moveTextView.setText(getResources().getText(R.string.off));
        if(settings.idleTimeOn)
        {
            moveTextView.setText(getResources().getText(R.string.on));
        }

        dateFormatTextView.setText(getResources().getText(R.string.month_date));
        if(settings.dateFormat == Settings.DateFormat.FORMAT_DDMM)
        {
            dateFormatTextView.setText(getResources().getText(R.string.date_month));
        }


        //Weight and Height Measurement
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(0);

        int weightForBmi;

        // BMI is always computed in kilograms; in LB mode the pound value is converted and
        // truncated first.
        if(settings.weightUnit == Settings.WeightUnit.KG)
        {
            weightTextView.setText(weightKG + " " +getResources().getText(R.string.kg));
            weightForBmi = weightKG;
        }
        else
        {
            weightTextView.setText(weightLB + " " +getResources().getText(R.string.lb));
            weightForBmi = (int) AndUtils.lbCovertToKG(weightLB);
        }

        // Height for BMI is always in centimetres; in inch mode the conversion is truncated, so 70
        // in at 2.54 cm per inch, 177.8 cm, becomes 177.
        int heightForBmi;
        if(settings.heightUnit == Settings.HeightUnit.CM)
        {
            heightTextView.setText(heightCM + " " +getResources().getText(R.string.cm));
            heightForBmi = heightCM;
        }
        else
        {
            DLog.e(TAG, "heightInch(A)" + heightInch);
            heightTextView.setText(AndUtils.ftLongStringFromInch(heightInch, context));
            DLog.e(TAG, "heightInch(B)" + AndUtils.ftLongStringFromInch(heightInch, context));
            heightForBmi = (int) AndUtils.inchConvertToCM(heightInch);
        }

        // A zero height or weight, as with a fresh User when Session has no data, shows "0"
        // instead of calling the BMI formula.
        if((heightForBmi > 0) && (weightForBmi > 0))
        {
            bmiTextView.setText("" + numberFormat.format(AndUtils.getBmi(weightForBmi * 1.f, heightForBmi * 1.f)));
        }
        else
        {
            bmiTextView.setText("0");
        }

        // The same formatter is set up again for distances: one decimal in km, so 5250 m shows as
        // "5.2" (5.25 rounded half-even).
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumIntegerDigits(1);

        float distanceInKm = goalDistanceInM / 1000.f;


        if(settings.distanceUnit == Settings.DistanceUnit.KM)
        {
            exerciseDistanceTextView.setText(new StringBuilder().append(numberFormat.format(distanceInKm)).append(" ").append(getResources().getText(R.string.km)).toString());
            // Daily distance is stored in whole metres; multiplying by 1.f before dividing keeps
            // the fraction, so 7500 shows as "7.5".
            dailyDistanceTextView.setText(new StringBuilder().append(numberFormat.format((settings.goalDailyDistanceM * 1.f / 1000.f))).append(" ").append(context.getString(R.string.km)).toString());
        }
        else
        {
            // Miles get two decimals, so 3.256 shows as "3.26".
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
            float distanceInMile = goalDistanceInMile;
            exerciseDistanceTextView.setText(new StringBuilder().append(numberFormat.format(distanceInMile)).append(" ").append(getResources().getText(R.string.mile)).toString());
            dailyDistanceTextView.setText(new StringBuilder().append(numberFormat.format(settings.goalDailyDistanceMile)).append(" ").append(context.getString(R.string.mile)).toString());
        }

        hourlyAlertTextView.setText(getResources().getText(R.string.off));
        if(settings.hourlyAlertOn)
        {
            hourlyAlertTextView.setText(getResources().getText(R.string.on));
        }

        // In manual sleep mode (sleepAuto 0), bed time and wake time both show dashes and the
        // bed-time row stops taking clicks; any other value shows both times and makes it
        // clickable again.
        wakeUpTextView.setText("--:--");
        if(settings.sleepAuto == 0)
        {
            sleepAutoTextView.setText(getResources().getText(R.string.manual));
            timeToBedTextView.setText("--:--");
            timeToBedTextView.setClickable(false);
        }
        else
        {
            sleepAutoTextView.setText(getResources().getText(R.string.auto));
            timeToBedTextView.setClickable(true);
            wakeUpTextView.setText(AndUtils.stringFromTimeIntervalNoPad(settings.wakeUpTime, settings.timeFormat));
        }

        // Any location other than the two hands, including new enum values, shows as waist.
        int locationID;
        switch (settings.location)
        {
            case LEFT_HAND:
                locationID = R.string.left_hand;
                break;
            case RIGHT_HAND:
                locationID = R.string.right_hand;
                break;
            default:
                locationID = R.string.waist;
        }

        // Each notification row shows the mode stored for its type in the local notification copy.
        int stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.CALLER_ID));
        incomingCallTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS));
        incomingMsgTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.EMAIL));
        emailTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.WHATS_APP));
        whatsAppTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.LINE));
        lineTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.QQ));
        qqTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.WE_CHAT));
        weChatTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.FACEBOOK));
        facebookTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.TWITTER));
        twitterTextView.setText(getResources().getText(stringID));
        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.SKYPE));
        skypeTextView.setText(getResources().getText(stringID));

        stringID = stringIDFromNotificationMode(localNotificationInfo.getDBWithType(NotificationInfo.NotificationType.OTHERS));
        othersTextView.setText(getResources().getText(stringID));

        locationTextView.setText(getResources().getText(locationID));

        // No default case: a language missing from this switch leaves the row's previous text in
        // place.
        switch (settings.language)
        {
            case ENGLISH:
                languageTextView.setText(R.string.english);
                break;
            case FRENCH:
                languageTextView.setText(R.string.french);
                break;
            case SPANISH:
                languageTextView.setText(R.string.spanish);
                break;
            case ITALIAN:
                languageTextView.setText(R.string.italian);
                break;
            case GERMAN:
                languageTextView.setText(R.string.german);
                break;
            case DUTCH:
                languageTextView.setText(R.string.dutch);
                break;
            case PORTUGUESE:
                languageTextView.setText(R.string.portuguese);
                break;
            case SIMPLIFIED_CHINESE:
                languageTextView.setText(R.string.simplified_chinese);
                break;
            case TRADITIONAL_CHINESE:
                languageTextView.setText(R.string.traditional_chinese);
                break;
        }

        // A missing emergency number or country code shows as an empty row instead of the word
        // "null".
        if(localSettings.emergencyCountryCode != null)
        {
            countryCodeTextView.setText(localSettings.emergencyCountryCode);
        }
        else
        {
            countryCodeTextView.setText("");
        }

        if(localSettings.emergencyPhoneNumber != null)
        {
            phoneNumberTextView.setText(localSettings.emergencyPhoneNumber);
        }
        else
        {
            phoneNumberTextView.setText("");
        }

        // The inherited title is refreshed after the rows so that it reflects the same data.
        updateTitle();
    }

    /**
     * Maps a notification mode to its label; VIBRATION_ONLY and any mode not named here give the
     * vibration-only label, and a null mode makes the enum switch throw NullPointerException.
     */
    private int stringIDFromNotificationMode(NotificationInfo.NotificationMode mode)
    {
        int stringID;
        switch (mode)
        {
            case OFF:
                stringID = R.string.off;
                break;
            case SOUND_ONLY:
                stringID = R.string.sound_only;
                break;
            case VIBRATION_AND_SOUND:
                stringID = R.string.vibration_and_sound;
                break;
            case VIBRATION_ONLY:
            default:
                stringID = R.string.vibration_only;
                break;
        }

        return stringID;
    }

    /**
     * Rebuilds the three local copies from Session; the unit fields and distance goal are refilled
     * only when both user and settings exist, otherwise the locals stay at their defaults and the
     * unit fields keep their earlier values.
     */
    private void loadSettings()
    {
        User user = Session.getInstance().user;
        Settings settings = Session.getInstance().settings;
        NotificationInfo notificationInfo = Session.getInstance().notificationInfo;

        localUser = new User();
        localSettings = new Settings();
        localNotificationInfo = new NotificationInfo();

        if(user != null && settings != null)
        {
            localSettings = new Settings(settings);

            localUser.userID = user.userID;
            localUser.gender = user.gender;
            localUser.height = user.height;
            localUser.weight = user.weight;
            localUser.dateOfBirth = user.dateOfBirth;


            //distance unit and goal distance
            String msg = "" + getResources().getText(R.string.km);
            float distance = localSettings.goalDistance;

            // The stored goalDistance is metres in KM mode and hundredths of a mile in MILE mode:
            // 325 in MILE mode gives 3.25 mi, and the metre value is derived from that.
            if(settings.distanceUnit == Settings.DistanceUnit.MILE)
            {
                goalDistanceInMile = distance / 100.f;
                goalDistanceInM = AndUtils.mileCovertToKm(goalDistanceInMile) * 1000.f;
                msg = "" + getResources().getText(R.string.mile);
            }
            else
            {
                msg = "" + getResources().getText(R.string.km);
                goalDistanceInM = distance;
                goalDistanceInMile = AndUtils.kmCovertToMile(distance / 1000.f);
            }

            // user.weight is stored in the current weight unit; the other unit is derived with
            // truncation, so both weight rows can be shown without asking the user again.
            if(settings.weightUnit == Settings.WeightUnit.KG)
            {
                weightKG = user.weight;
                weightLB = (int) AndUtils.kgCovertToLb(user.weight);
            }
            else
            {
                weightKG = (int) AndUtils.lbCovertToKG(user.weight);
                weightLB = user.weight;
            }

            // user.height follows the same rule: centimetres in CM mode, total inches otherwise.
            if(settings.heightUnit == Settings.HeightUnit.CM)
            {
                heightCM = user.height;
                heightInch = (int) AndUtils.cmCovertToInch(user.height);
            }
            else
            {
                heightCM = (int) AndUtils.inchConvertToCM(user.height);
                heightInch = user.height;
            }


            // Caps both distance forms at their maximums after conversion, so a stored value above
            // the limit is shown at the limit.
            goalDistanceInM = Math.min(goalDistanceInM, MAX_GOAL_DISTANCE_KM_IN_M);
            goalDistanceInMile = Math.min(goalDistanceInMile, MAX_GOAL_DISTANCE_MILE);

            DLog.e(TAG, msg + ", M:" + goalDistanceInM + ", mile:" + goalDistanceInMile+   ", distance:" + settings.goalDistance);
        }

        // Without session notification data the local copy stays a fresh, empty NotificationInfo.
        if(notificationInfo != null)
        {
            localNotificationInfo = new NotificationInfo(notificationInfo);
        }

        DLog.e(TAG, "localNotificationInfo count" +  localNotificationInfo.notifications.size());
        // Reloading discards any pending height change, so a calibration recompute depends on
        // edits made after the last load.
        heightHasChanged = false;
    }

    /**
     * Writes the edits back only when Session has both a user and settings; the user object is
     * changed in place, settings are replaced by a new copy, and each is then persisted through
     * its manager.
     */
    private void saveSettings()
    {
        DLog.e(TAG, "saveSettings(A)");
        User user = Session.getInstance().user;
        Settings settings = Session.getInstance().settings;

        if(user != null && settings != null)
        {
            DLog.e(TAG, "saveSettings(B)");
            user.gender = localUser.gender;
            user.height = localUser.height;
            user.dateOfBirth = localUser.dateOfBirth;
            user.weight = localUser.weight;

            Settings newSettings = new Settings(localSettings);
            DLog.e(TAG, "Distance unit:" + newSettings.distanceUnit);

            // Height and weight from the unit fields overwrite the values just copied from
            // localUser, so the popups' unit fields decide what is stored.
            if(newSettings.heightUnit == Settings.HeightUnit.CM)
            {
                user.height = heightCM;
            }
            else
            {
                user.height = heightInch;
            }


            if(newSettings.weightUnit == Settings.WeightUnit.KG)
            {
                user.weight = weightKG;
            }
            else
            {
                user.weight = weightLB;
            }

            // KM stores truncated metres; MILE stores hundredths rounded half-up, so 3.257 mi
            // gives 325.7 + 0.5 = 326.2, stored as 326, which loadSettings reads back as 3.26.
            newSettings.goalDistance = (localSettings.distanceUnit == Settings.DistanceUnit.KM)?((int)goalDistanceInM):((int) (goalDistanceInMile * 100 + 0.5));
            String msg = (localSettings.distanceUnit == Settings.DistanceUnit.KM)?("" + getResources().getText(R.string.km)):("" + getResources().getText(R.string.mile));

            DLog.e(TAG, "on save, " + msg + ", " + newSettings.goalDistance);

            // Session is updated before the managers save, so other screens see the new values at
            // once.
            Session.getInstance().settings = newSettings;
            Session.getInstance().user = user;

            UserManager.getInstance().save(user);

            SettingsManager.getInstance().save(newSettings, user);


            // Walk and run strides are recomputed from the saved height on first run or after a
            // height change; otherwise the existing calibration is left alone.
            if(isFirst || heightHasChanged)
            {
                int walkStride = AndUtils.calculateWalkStride((int)UserManager.getInstance().getHeightInCM(user));
                int runStride = AndUtils.calculateRunStride((int)UserManager.getInstance().getHeightInCM(user));
                Calibration calibration = new Calibration(walkStride, runStride);
                Session.getInstance().calibration = calibration;
                SettingsManager.getInstance().save(calibration, user);
            }

            DLog.e(TAG, "window(B)" + newSettings.window);
            // The local notification object itself goes into Session; the two share it until the
            // next loadSettings makes a new copy.
            Session.getInstance().notificationInfo = localNotificationInfo;
            NotificationInfoManager.getInstance().save(localNotificationInfo, user);
        }
    }


    /*
    *   Fragment
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates into the inherited view field, which the findViewById calls in the setup
        // methods search.
        view = inflater.inflate(layoutID, container, false);

        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);

        if(listener != null)
        {
            listener.setTabBarVisibility(View.GONE);
        }

        // context is set before setup because updateTextViews and the popups pass it to helpers
        // and read strings through it.
        context = getActivity();

        setUpTextViews();
        setUpImageViews();
        setUpButtons();

        // Loading must come after view setup and before updateTextViews, which reads both the
        // views and the local copies.
        loadSettings();

        updateTextViews();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads from Session on every resume, which on first display repeats the load done in
        // onCreateView.
        loadSettings();
        updateTextViews();
    }

    @Override
    public void onPause()
    {
        // Saves before leaving; if a device is already connected, the sync starts at once without
        // a new connection attempt.
        saveSettings();
        if(ConnectionManager.getInstance().isCurrentDeivceConnected())
        {
            performActionWhenConnectionSuccess();
        }
        super.onPause();
    }


    /*
    *   PopUps
     */
    private void sleepHourPopUp()
    {
        UIUtils.showAlert(R.string.settings, R.string.goal_sleep_base, context);
    }

    /**
     * Exercise time is kept in seconds; timesFromTimeInterval splits it into hours and minutes for
     * the picker, and a choice of 1:30 is stored as 1*3600 + 30*60 = 5400.
     */
    private void exerciseTimePopUp()
    {
        final TimePickerDialogFragment popUp = new TimePickerDialogFragment();

        long time = localSettings.goalExerciseTime;
        int[] times = AndUtils.timesFromTimeInterval(time);
        popUp.hour = times[0];
        popUp.minute = times[1];

        popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                localSettings.goalExerciseTime = hourOfDay * 60 * 60 + minute * 60;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * Idle time is edited in two columns, 0–4 hours and 0–59 minutes; both columns start from the
     * current value, and each listener rebuilds idleTime from both static fields, so changing one
     * column keeps the other.
     */
    private void moveTimePopUp()
    {
        int[] times = AndUtils.timesFromTimeInterval(localSettings.idleTime);
        moveTimeHours = times[0];
        moveTimeMinutes = times[1];

        DoubleNumberDialogFragment dndPopUp = new DoubleNumberDialogFragment();
        dndPopUp.setValues(context, 0, MAX_MOVE_TIME_HOURS, moveTimeHours, 0, 59, moveTimeMinutes,  "" + getResources().getText(R.string.hr), ""  + getResources().getText(R.string.min));

        dndPopUp.leftNumberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                moveTimeHours = number;
                localSettings.idleTime = AndUtils.intervalFromTimes(moveTimeHours, moveTimeMinutes);
                updateTextViews();
            }
        };

        dndPopUp.rightnumberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                moveTimeMinutes = number;
                localSettings.idleTime = AndUtils.intervalFromTimes(moveTimeHours, moveTimeMinutes);
                updateTextViews();
            }
        };

        dndPopUp.show(getFragmentManager(), "");
    }

    /**
     * Returns the first EditText found among the group's direct children, or null when there is
     * none; weightPopUp adds listeners to the result, so it needs a non-null value.
     */
    private EditText findInput(ViewGroup viewGroup)
    {
        int count = viewGroup.getChildCount();
        for(int i = 0; i < count; i++)
        {
            View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup)
            {
                findInput((ViewGroup) child);
            }
            else if(child instanceof EditText)
            {
                return (EditText) child;
            }

        }
        return null;
    }

    EditText kgInput, lbInput;
    /**
     * 0 means the weight dialog has not set a working value yet; it is then seeded from weightKG.
     */
    private int weightInKg;

    /**
     * Builds a new picker view, sets both ranges from the kilogram bounds and the tables, loads
     * the current weights and attaches the listeners that keep the pickers in step, then shows it
     * through the shared builder.
     */
    private void weightPopUp()
    {
        if(weightInKg == 0)
        {
            weightInKg = weightKG;
        }
        weightView = View.inflate(context, R.layout.numberpickers, null);

        kgNumberPicker = (NumberPicker) weightView.findViewById(R.id.kgNumberPicker);
        lbNumberPicker = (NumberPicker) weightView.findViewById(R.id.lbNumberPicker);

        // Both ends are keys of lbFromKg, so these unboxings find a value; they match the
        // truncated end keys of kgFromLb.
        int minWeightInLB = lbFromKg.get(MIN_WEIGHT_IN_KG);
        int maxWeightInLB = lbFromKg.get(MAX_WEIGHT_IN_KG);

        kgNumberPicker.setMaxValue(MAX_WEIGHT_IN_KG);
        kgNumberPicker.setMinValue(MIN_WEIGHT_IN_KG);

        lbNumberPicker.setMaxValue(maxWeightInLB);
        lbNumberPicker.setMinValue(minWeightInLB);

        kgNumberPicker.setOnValueChangedListener(kgValueChangeListener);
        lbNumberPicker.setOnValueChangedListener(lbValueChangeListener);

        // Initial values come from the unit fields, so a value typed but never confirmed earlier
        // can show up here.
        kgNumberPicker.setValue(weightKG);
        lbNumberPicker.setValue(weightLB);

        kgInput = findInput(kgNumberPicker);
        lbInput = findInput(lbNumberPicker);

        kgInput.addTextChangedListener(kgTextWatcher);
        lbInput.addTextChangedListener(lbTextWatcher);

        kgInput.setOnEditorActionListener(kgEAListener);
        lbInput.setOnEditorActionListener(lbEAListener);

        //Dynamically add a view into the builder
        weightBuilder.setView(weightView);
        weightBuilder.show();
    }

    /**
     * Window is chosen in minutes from 0 to MAX_WINDOW and stored in seconds; a number above
     * MAX_WINDOW is stored as 0, so 25 gives 0 and 15 gives 900.
     */
    private void windowPopUp()
    {
        NumberDialogFragment popUp = new NumberDialogFragment();
        popUp.setValues(0, MAX_WINDOW, localSettings.window / 60);

        popUp.numberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                int value = number > MAX_WINDOW?0:number;
                localSettings.window = value * 60;
                updateTextViews();
            }
        };
        popUp.show(getFragmentManager(), "");
    }

    /**
     * Item position picks the format: 0 is 12-hour and 1 is 24-hour; Cancel leaves the setting as
     * it is.
     */
    private void timeFormatPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.hr_12));
        list.add("" + getResources().getText(R.string.hr_24));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.select_time_format)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.timeFormat = Settings.TimeFormat.FORMAT_12;
                                break;
                            case 1:
                                localSettings.timeFormat = Settings.TimeFormat.FORMAT_24;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 selects month-date order and 1 date-month; Cancel changes nothing.
     */
    private void dateFormatPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.month_date));
        list.add("" + getResources().getText(R.string.date_month));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.select_date_format)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.dateFormat = Settings.DateFormat.FORMAT_MMDD;
                                break;
                            case 1:
                                localSettings.dateFormat = Settings.DateFormat.FORMAT_DDMM;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 applies the UK unit set and 1 the US set through Settings.setUnit, which may
     * change more than the distance unit; the calorie goal is then recomputed.
     */
    private void distanceUnitPopUp()
    {
        List<String> gender = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        gender.add("" +  getResources().getText(R.string.settings_unit_km));
        gender.add("" + getResources().getText(R.string.settings_unit_mi));

        CharSequence[] cs = gender.toArray(new CharSequence[gender.size()]);

        builder.setTitle("")
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.setUnit(Settings.Unit.UK);
                                break;
                            case 1:
                                localSettings.setUnit(Settings.Unit.US);
                                break;

                            default:
                                break;
                        }
                        updateGoalCalories();

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 is female and 1 is male; the calorie goal depends on gender, so it is recomputed
     * before the redraw.
     */
    private void genderPopUp()
    {
        List<String> gender = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        gender.add("" +  getResources().getText(R.string.gender_female));
        gender.add("" + getResources().getText(R.string.gender_male));

        CharSequence[] cs = gender.toArray(new CharSequence[gender.size()]);

        builder.setTitle(R.string.select_gender)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localUser.gender = User.Gender.FEMALE;
                                break;
                            case 1:
                                localUser.gender = User.Gender.MALE;
                                break;

                            default:
                                break;
                        }
                        updateGoalCalories();

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 turns vibration off and 1 turns it on.
     */
    private void vibrationPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.off));
        list.add("" + getResources().getText(R.string.on));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.turn_vibration)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.vibrationOn = false;
                                break;
                            case 1:
                                localSettings.vibrationOn = true;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }


    /**
     * The list always has Off and Vibration only, and adds the two sound modes when the device
     * reports sound support; the chosen position is used as a NotificationMode ordinal, so the
     * list order must follow the enum's declaration order.
     */
    private void notificationPopUp(final NotificationInfo.NotificationType notificationType, int stringID)
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.off));
        list.add("" + getResources().getText(R.string.vibration_only));
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        if(deviceInfo != null && deviceInfo.supportSound())
        {
            list.add("" + getResources().getText(R.string.sound_only));
            list.add("" + getResources().getText(R.string.vibration_and_sound));
        }

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(stringID)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The bound check ignores any position beyond the enum's size, leaving the
                        // stored mode unchanged.
                        if(which < NotificationInfo.NotificationMode.values().length)
                        {
                            NotificationInfo.NotificationMode mode = NotificationInfo.NotificationMode.values()[which];
                            localNotificationInfo.parseWithType(notificationType, mode);
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 turns the alarm off and 1 turns it on.
     */
    private void alarmPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.off));
        list.add("" + getResources().getText(R.string.on));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.turn_alarm)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.alarmOn = false;
                                break;
                            case 1:
                                localSettings.alarmOn = true;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Position 0 turns the hourly alert off and 1 turns it on.
     */
    private void hourlyAlertPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.off));
        list.add("" + getResources().getText(R.string.on));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.turn_hourly_alert)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.hourlyAlertOn = false;
                                break;
                            case 1:
                                localSettings.hourlyAlertOn = true;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Positions 0, 1 and 2 give left hand, right hand and waist; any other position falls back to
     * left hand.
     */
    private void locationAlertPopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.left_hand));
        list.add("" + getResources().getText(R.string.right_hand));
        list.add("" + getResources().getText(R.string.waist));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.location)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Settings.Location location = Settings.Location.LEFT_HAND;
                        switch (which)
                        {
                            case 0:
                                location = Settings.Location.LEFT_HAND;
                                break;
                            case 1:
                                location = Settings.Location.RIGHT_HAND;
                                break;
                            case 2:
                                location = Settings.Location.WAIST;
                                break;

                            default:
                                break;
                        }
                        localSettings.location = location;
                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Toggles the idle (move) reminder; 0 is off and 1 is on.
     */
    private void movePopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.off));
        list.add("" + getResources().getText(R.string.on));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.turn_move_time)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.idleTimeOn = false;
                                break;
                            case 1:
                                localSettings.idleTimeOn = true;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * sleepAuto is stored as 0 for manual and 1 for auto; the redraw then enables or disables the
     * bed-time row.
     */
    private void sleepAutoPopUp()
    {
        List<String> gender = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        gender.add("" +  getResources().getText(R.string.manual));
        gender.add("" + getResources().getText(R.string.auto));

        CharSequence[] cs = gender.toArray(new CharSequence[gender.size()]);

        builder.setTitle(R.string.set_sleep_auto)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                localSettings.sleepAuto = 0;
                                break;
                            case 1:
                                localSettings.sleepAuto = 1;
                                break;

                            default:
                                break;
                        }

                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Reads a free-text exercise distance goal in the current unit: metres for KM, miles for MILE;
     * empty or blank input is ignored, and negative results become 0 before the unit cap applies.
     */
    private void distanceGoalPopUp()
    {
        DLog.e(TAG, "distanceGoalPopUp");
        dialogInput = new EditText(context);
        // The phone input class brings up a numeric keypad that also offers signs and separators,
        // so the text goes through getPositiveNumberFromString.
        dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        String distanceMessage = (localSettings.distanceUnit == Settings.DistanceUnit.KM)?("" + getResources().getText(R.string.enter_goal_distance_m)):("" + getResources().getText(R.string.enter_goal_distance_mile));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(distanceMessage);
        builder.setView(dialogInput);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                if(dialogInput.getText().toString().trim().isEmpty())
                {
                    return;
                }

                float distance = Math.max(AndUtils.getPositiveNumberFromString(dialogInput.getText().toString().trim()), 0.f);

                if(localSettings.distanceUnit == Settings.DistanceUnit.KM)
                {
                    // For example, typing 60000 in KM mode is capped to 50000 m and shows as "50.0
                    // km".
                    distance = Math.min(distance, SettingsFragment.MAX_GOAL_DISTANCE_KM_IN_M);
                    goalDistanceInM = distance;
                    localSettings.goalDistance = (int)goalDistanceInM;
                }
                else
                {
                    distance = Math.min(distance, SettingsFragment.MAX_GOAL_DISTANCE_MILE);
                    goalDistanceInMile = distance;
                    // In MILE mode the whole-mile value written here is replaced on save, where
                    // saveSettings encodes goalDistance again from goalDistanceInMile in
                    // hundredths.
                    localSettings.goalDistance = (int)goalDistanceInMile;

                }

                updateTextViews();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                    }
                });

        builder.create();
        builder.show();
        // Focus and the forced soft keyboard are requested after show so the dialog's field
        // receives them; both buttons hide the keyboard again.
        dialogInput.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Same input flow as the exercise goal, but it writes the daily distance in both units each
     * time, so switching units needs no conversion later.
     */
    private void dailyDistancePopUp()
    {
        dialogInput = new EditText(context);
        dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        String distanceMessage = (localSettings.distanceUnit == Settings.DistanceUnit.KM)?("" + getResources().getText(R.string.enter_goal_distance_m)):("" + getResources().getText(R.string.enter_goal_distance_mile));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(distanceMessage);
        builder.setView(dialogInput);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                if(dialogInput.getText().toString().trim().isEmpty())
                {
                    return;
                }

                float distance = Math.max(AndUtils.getPositiveNumberFromString(dialogInput.getText().toString().trim()), 0.f);

                if(localSettings.distanceUnit == Settings.DistanceUnit.KM)
                {
                    // In KM mode the input is read as metres, capped at 50000 and truncated to
                    // whole metres, and the mile value is derived from the capped float.
                    distance = Math.min(distance, SettingsFragment.MAX_GOAL_DISTANCE_KM_IN_M);
                    localSettings.goalDailyDistanceM = (int) distance;
                    localSettings.goalDailyDistanceMile = AndUtils.mCovertToMile(distance);
                }
                else
                {
                    // In MILE mode miles are capped at 50 and the metre value is derived and
                    // truncated.
                    distance = Math.min(distance, SettingsFragment.MAX_GOAL_DISTANCE_MILE);
                    localSettings.goalDailyDistanceMile = distance;
                    localSettings.goalDailyDistanceM = (int)AndUtils.mFromMile(distance);
                }

                updateTextViews();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                    }
                });

        builder.create();
        builder.show();
        dialogInput.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Outside first-run mode it warns the user and sets heightHasChanged, which makes the next
     * saveSettings recompute the stride calibration.
     */
    private void showHeightChangeAlertIfNeeded()
    {
        if(!isFirst)
        {
            UIUtils.showAlert(R.string.info, R.string.height_changed_info, context);
            heightHasChanged = true;
        }
    }

    /**
     * Shows a centimetre picker or a feet/inch picker depending on the height unit; the height at
     * opening is captured so that a change can be detected and the calibration alert raised.
     */
    private void heightPopUp()
    {
        final int oldHeightInch = heightInch;
        final int oldHeightCM = heightCM;

        if(localSettings.heightUnit == Settings.HeightUnit.CM)
        {
            NumberDialogFragment popUp = new NumberDialogFragment();
            popUp.setValues(MIN_HEIGHT_IN_CM, MAX_HEIGHT_IN_CM, heightCM);

            popUp.numberChangeListener = new NumberDialogFragment.NumberChangeListener()
            {
                @Override
                public void onNumberChange(int number)
                {
                    heightCM = number;


                    updateGoalCalories();
                    updateTextViews();

                    // Compared with the height at opening, so choosing the original value again
                    // raises no alert.
                    if(oldHeightCM != heightCM)
                    {
                        showHeightChangeAlertIfNeeded();
                    }
                }
            };
            popUp.show(getFragmentManager(), "");

        }
        else
        {

            DoubleNumberDialogFragment dndPopUp = new DoubleNumberDialogFragment();
            // Total inches are split for the two columns: 70 in gives 5 ft 10 in, and setting the
            // feet to 6 then gives 6*12 + 10 = 82.
            feet = heightInch / 12;
            inch = heightInch % 12;
            dndPopUp.setValues(context, 2, 7, feet, 0, 11, inch, "" + getResources().getText(R.string.ft), "" + getResources().getText(R.string.in));

            dndPopUp.leftNumberChangeListener = new NumberDialogFragment.NumberChangeListener()
            {
                @Override
                public void onNumberChange(int number)
                {
                    feet = number;
                    DLog.e(TAG, "feet" + feet + " inch" + inch);

                    heightInch = feet * 12 + inch;

                    DLog.e(TAG, "heightInch" + heightInch);
                    updateGoalCalories();
                    updateTextViews();
                }
            };

            dndPopUp.rightnumberChangeListener = new NumberDialogFragment.NumberChangeListener()
            {
                @Override
                public void onNumberChange(int number)
                {
                    inch = number;
                    DLog.e(TAG, "feet" + feet + " inch" + inch);

                    heightInch = feet * 12 + inch;

                    DLog.e(TAG, "heightInch" + heightInch);
                    updateGoalCalories();
                    updateTextViews();
                }
            };
            // In feet/inch mode the change check runs only when the dialog's set button is
            // clicked, after both columns have had their say.
            dndPopUp.setClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(oldHeightInch != heightInch)
                    {
                        showHeightChangeAlertIfNeeded();
                    }
                }
            };

            dndPopUp.show(getFragmentManager(), "");
        }
    }

    /**
     * Timeout is picked between MIN_DISPLAY_TIMEOUT and MAX_DISPLAY_TIMEOUT and stored unchanged
     * in localSettings.display.
     */
    private void displayTimeoutPopUp()
    {
        NumberDialogFragment popUp = new NumberDialogFragment();
        popUp.setValues(MIN_DISPLAY_TIMEOUT, MAX_DISPLAY_TIMEOUT, localSettings.display);

        popUp.numberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                localSettings.display = number;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * The picker allows any non-negative int, but the listener caps the goal at 90000, so entering
     * 120000 stores 90000.
     */
    private void stepsPopUp()
    {
        NumberDialogFragment popUp = new NumberDialogFragment();
        popUp.setValues(0, Integer.MAX_VALUE, localSettings.goalSteps);

        popUp.numberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                int value = number > 90000?90000:number;
                localSettings.goalSteps = value;
                updateTextViews();
            }
        };
        popUp.show(getFragmentManager(), "");
    }

    /**
     * Same pattern as steps, with the calorie goal capped at 9999.
     */
    private void caloriesPopUp()
    {
        NumberDialogFragment popUp = new NumberDialogFragment();
        popUp.setValues(0, Integer.MAX_VALUE, localSettings.goalCalories);

        popUp.numberChangeListener = new NumberDialogFragment.NumberChangeListener()
        {
            @Override
            public void onNumberChange(int number)
            {
                int value = number > 9999?9999:number;
                localSettings.goalCalories = value;
                updateTextViews();
            }
        };
        popUp.show(getFragmentManager(), "");
    }

    /**
     * Bed time is kept as seconds after midnight: 22:30 is stored as 22*3600 + 30*60 = 81000.
     */
    private void timeToBedPopUp()
    {
        DLog.e("", "call method success");

        final TimePickerDialogFragment popUp = new TimePickerDialogFragment();

        long time = localSettings.timeToBed;
        int[] times = AndUtils.timesFromTimeInterval(time);
        popUp.hour = times[0];
        popUp.minute = times[1];

        popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                localSettings.timeToBed = hourOfDay * 60 * 60 + minute * 60;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * Start of the phone alert period, stored as seconds after midnight in the same way as bed
     * time.
     */
    private void phoneAlertStartPopUp()
    {
        final TimePickerDialogFragment popUp = new TimePickerDialogFragment();
        long time = localSettings.phoneAlertStartTime;
        int[] times = AndUtils.timesFromTimeInterval(time);

        popUp.hour = times[0];
        popUp.minute = times[1];

        popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                localSettings.phoneAlertStartTime = hourOfDay * 60 * 60 + minute * 60;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * End of the phone alert period; nothing here checks it against the start time, so a period
     * may run past midnight.
     */
    private void phoneAlertEndPopUp()
    {
        final TimePickerDialogFragment popUp = new TimePickerDialogFragment();
        long time = localSettings.phoneAlertEndTime;
        int[] times = AndUtils.timesFromTimeInterval(time);

        popUp.hour = times[0];
        popUp.minute = times[1];

        popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                localSettings.phoneAlertEndTime = hourOfDay * 60 * 60 + minute * 60;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * Wake-up time is stored as seconds after midnight; updateTextViews shows it only in auto
     * sleep mode.
     */
    private void wakeUpPopUp()
    {
        final TimePickerDialogFragment popUp = new TimePickerDialogFragment();
        long time = localSettings.wakeUpTime;
        int[] times = AndUtils.timesFromTimeInterval(time);

        popUp.hour = times[0];
        popUp.minute = times[1];

        popUp.onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                localSettings.wakeUpTime = hourOfDay * 60 * 60 + minute * 60;
                updateTextViews();
            }
        };

        popUp.show(getFragmentManager(), "");
    }

    /**
     * Starts from the current birth date; the shared onDateSetListener stores the result and
     * recomputes the goals that depend on age.
     */
    private void agePopUp()
    {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        dialog.date = localUser.dateOfBirth;
        dialog.onDateSetListener = onDateSetListener;
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Whitespace-only input is ignored; any other input is stored exactly as typed, surrounding
     * spaces included.
     */
    private void emergencyCountryCodePopUp()
    {
        dialogInput = new EditText(context);
        dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        String msg = getString(R.string.country_code);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);

        builder.setView(dialogInput);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                if(dialogInput.getText().toString().trim().isEmpty())
                {
                    return;
                }

                localSettings.emergencyCountryCode = dialogInput.getText().toString();
                updateTextViews();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                    }
                });

        builder.create();
        builder.show();
        dialogInput.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Same flow as the country code, storing the emergency phone number.
     */
    private void emergencyPhoneNumberPopUp()
    {
        dialogInput = new EditText(context);
        dialogInput.setInputType(InputType.TYPE_CLASS_PHONE);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        String msg = getString(R.string.phone_number);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);

        builder.setView(dialogInput);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                if(dialogInput.getText().toString().trim().isEmpty())
                {
                    return;
                }

                localSettings.emergencyPhoneNumber = dialogInput.getText().toString();
                updateTextViews();
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
                    }
                });

        builder.create();
        builder.show();
        dialogInput.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Pop up to select from a menu the language used for the watch text.
    private void languagePopUp()
    {
        List<String> list = new ArrayList<String>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list.add("" +  getResources().getText(R.string.english));
        list.add("" + getResources().getText(R.string.french));
        list.add("" + getResources().getText(R.string.spanish));
        list.add("" + getResources().getText(R.string.italian));
        list.add("" + getResources().getText(R.string.german));
        list.add("" + getResources().getText(R.string.dutch));
        list.add("" + getResources().getText(R.string.portuguese));
        list.add("" + getResources().getText(R.string.simplified_chinese));
        list.add("" + getResources().getText(R.string.traditional_chinese));

        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);

        builder.setTitle(R.string.watch_language)
                .setItems(cs, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The chosen position is used as a Language ordinal, so the list order
                        // above must follow the enum's order; an out-of-range position leaves
                        // English.
                        Settings.Language language = Settings.Language.ENGLISH;
                        if(which < Settings.Language.values().length)
                        {
                            language = Settings.Language.values()[which];
                        }
                        localSettings.language = language;
                        updateTextViews();
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create();
        builder.show();
    }


    /**
     * First step of the device sync chain: sends the settings, shows progress and marks this
     * screen as the connection host; deviceManagerListener takes over from the result.
     */
    @Override
    public void performActionWhenConnectionSuccess()
    {
        super.performActionWhenConnectionSuccess();
        DeviceManager.getInstance().syncSettings();
        UIUtils.showDialog(context, R.string.sync_settings);
        Session.getInstance().connectionHost = Session.ConnectionHost.SETTINGS;
        DeviceManager.getInstance().setListener(deviceManagerListener);
    }

    /**
     * Derives the daily calorie goal from localUser's age, gender, height and weight, dropping the
     * fraction; callers run it after each change to one of these inputs and before the redraw.
     */
    private void updateGoalCalories()
    {
        int age = AndUtils.getAge(localUser.dateOfBirth);
        User.Gender gender  = localUser.gender;
        int height = localUser.height;
        int weight = localUser.weight;

        float calories = AndUtils.getCalories(age, gender, weight, height);
        localSettings.goalCalories = (int)calories;
    }

    /**
     * Derives the exercise time goal from BMI, gender and age, all taken from localUser.
     */
    private void updateGoalExerciseTime()
    {
        int age = AndUtils.getAge(localUser.dateOfBirth);
        User.Gender gender  = localUser.gender;
        int height = localUser.height;
        int weight = localUser.weight;

        float bmi = AndUtils.getBmi(weight * 1.f, height * 1.f);
        localSettings.goalExerciseTime = AndUtils.getExerciseTime(bmi, gender, age);
    }

    /**
     * Sets the sleep goal from age alone, as given by the birth date in localUser.
     */
    private void updateGoalSleep()
    {
        int age = AndUtils.getAge(localUser.dateOfBirth);
        localSettings.goalSleep = AndUtils.goalSleepFromAge(age);
    }

}
