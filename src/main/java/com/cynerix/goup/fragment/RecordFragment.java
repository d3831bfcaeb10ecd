/*
 * Runs the record screen's five confirm-first maintenance actions: clear data on the linked
 * device, clear the current user's sleep, run and activity data, clear the whole app database, and
 * two ways of unlinking the device. Device work is asynchronous. Each handler stores the pending
 * operation in action, registers deviceManagerListener with DeviceManager and marks the session's
 * connectionHost as RECORD before calling the device. Clearing device data first goes through
 * checkAndMakeConnection, and performActionWhenConnectionSuccess then issues the clear. The
 * onDataDelete and onDeviceUnlink callbacks show the outcome, then reset the host, the listener
 * and action. Local data actions run at once on the database and the manager singletons.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldarel.smartwear.R;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;

public class RecordFragment extends ConnectionFragment {
    // Enumeration values for actions
    public enum Action {
        UNDEFINED,
        CLEAR_DEVICE_DATA,
        UNLINK_DEVICE,
        UNLINK_DEVICE_TO_ACCOUNT
    }

    /**
     * Shared by the click handlers and both callbacks. It is set before a device call starts, read
     * when the connection or result arrives, and put back to UNDEFINED after every result and on
     * each resume.
     */
    private Action action = Action.UNDEFINED;

    private View.OnClickListener selectButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener attached the tap is simply ignored.
                    if (listener != null) {
                        listener.onShowMenu();
                    }
                }
            };

    private View.OnClickListener clearDeviceButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This handler takes the activity directly, while the others use the context
                    // field that setUp assigns.
                    Context context = getActivity();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.confirm);
                    alertDialog.setMessage(R.string.ask_confirm_clear_all_data_on_device);
                    alertDialog.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The device is only touched after the user confirms; a "no" closes
                            // the dialog, because its listener is null.
                            performClearDeviceData();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.popup_no, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            };

    /**
     * Purely local: the device is not contacted, so this works with no connection.
     */
    private View.OnClickListener clearMyDataButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.confirm);
                    alertDialog.setMessage(R.string.ask_confirm_clear_all_your_data);
                    alertDialog.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            User user = Session.getInstance().user;
                            // With no signed-in user the confirmation does nothing and shows no
                            // message.
                            if (user != null) {
                                SleepManager.getInstance().clearSleepData(user);
                                RunManager.getInstance().clearRunData(user);
                                ActivityManager.getInstance().clearActivityData(user);
                                // The success alert appears straight after the three clear calls,
                                // without waiting on any callback.
                                UIUtils.showAlert(R.string.success, R.string.data_cleared_successfully,
                                        context);
                            }
                        }
                    });
                    alertDialog.setNegativeButton(R.string.popup_no, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            };

    private View.OnClickListener unlinkDeviceButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.confirm);
                    alertDialog.setMessage(R.string.ask_confirm_unlink_device);
                    alertDialog.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                                // Only a connected device is sent closeDataLink; otherwise
                                // confirming has no effect here. The success message comes later,
                                // through onDeviceUnlink.
                                if (ConnectionManager.getInstance().isCurrentDeivceConnected()) {
                                    // Disconnect device
                                    action = Action.UNLINK_DEVICE;
                                    // Host, listener and action are all set before closeDataLink,
                                    // so onDeviceUnlink finds UNLINK_DEVICE and shows the plain
                                    // unlink message.
                                    Session.getInstance().connectionHost = Session.ConnectionHost.RECORD;
                                    DeviceManager.getInstance().setListener(deviceManagerListener);
                                    DeviceManager.getInstance().closeDataLink();
                                }
                            }
                    });
                    alertDialog.setNegativeButton(R.string.popup_no, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            };

    private View.OnClickListener unlinkDeviceToAccountButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.confirm);
                    alertDialog.setMessage(R.string.ask_unlink_device_to_my_account);
                    alertDialog.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                            // The link is closed only when a device is connected, but the account
                            // unlink below runs either way once deviceInfo is present.
                            if (ConnectionManager.getInstance().isCurrentDeivceConnected()) {
                                // Disconnect device
                                action = Action.UNLINK_DEVICE_TO_ACCOUNT;
                                Session.getInstance().connectionHost = Session.ConnectionHost.RECORD;
                                DeviceManager.getInstance().setListener(deviceManagerListener);
                                DeviceManager.getInstance().closeDataLink();
                            }
                            // Removes the device record locally, drops it from the session and
                            // reloads the user, so the screen no longer counts a linked device
                            // even if the device callback never arrives.
                            if (deviceInfo != null) {
                                DeviceInfoManager.getInstance().unlinkDevice(deviceInfo);
                                Session.getInstance().deviceInfo = null;
                                Session.getInstance().loadUser();
                            }
                        }
                    });
                    alertDialog.setNegativeButton(R.string.popup_no, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            };

    private View.OnClickListener clearAppDataButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.confirm);
                    alertDialog.setMessage(R.string.ask_confirm_clear_all_app_data);
                    alertDialog.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Wipes the whole database and sets the stored user ID to 0 before
                            // loadUser, so the session reloads as if no user had been saved.
                            // updateTitle then refreshes the header to match.
                            GoUpDB database = GoUpDB.getInstance(context);
                            database.clearDatabase();
                            Session.getInstance().setPreferenceUserID(0);
                            Session.getInstance().loadUser();
                            UIUtils.showAlert(R.string.success, R.string.data_cleared_successfully, context);
                            updateTitle();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.popup_no, null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            };

    /**
     * Receives results only while a handler has registered it with DeviceManager. Each callback
     * unregisters it, so one device request gets one result.
     */
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void onDataDelete(boolean isOk) {
            // A failed delete shows no message, but the cleanup below still runs.
            if (isOk) {
                UIUtils.showAlert(R.string.success, R.string.data_cleared_successfully, context);
            }

            // Cleanup runs whatever the result, leaving the fragment ready for a new action.
            Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);
            action = Action.UNDEFINED;
        }

        @Override
        public void onDeviceUnlink(boolean isOk) {
            DLog.e("ConnectionFragment", "onDeviceUnlink:" + isOk);
            if (isOk) {
                // The action stored when the unlink began picks the message. For example,
                // UNLINK_DEVICE_TO_ACCOUNT shows the account text. Any other action shows nothing,
                // though the cleanup still follows.
                if (action == Action.UNLINK_DEVICE_TO_ACCOUNT) {
                    UIUtils.showAlert(R.string.success, R.string.device_unlinked_to_account_successfully,
                            context);
                }
                else if (action == Action.UNLINK_DEVICE) {
                    UIUtils.showAlert(R.string.success, R.string.device_unlinked_successfully,
                            context);
                }
            }

            Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
            DeviceManager.getInstance().setListener(null);
            action = Action.UNDEFINED;
        }
    };

    private void setUp() {
        // context must be set before the buttons are wired, because most confirmation handlers
        // build their dialogs from this field.
        context = getActivity();
        setUpButtons();
        updateTitle();
    }

    private void setUpButtons() {
        Button unlinkDeviceButton = (Button)findViewById(R.id.unlinkDeviceButton);
        Button unlinkDeviceToAccountButton = (Button)findViewById(R.id.unlinkDeviceToAccountButton);
        Button clearDeviceDataButton = (Button)findViewById(R.id.clearAllDeviceDatautton);
        Button clearMyDataButton = (Button)findViewById(R.id.clearAllMyDataDatautton);
        Button clearAppDataButton = (Button)findViewById(R.id.clearAllAppDataDatautton);

        // The font is loaded from assets once and shared by all five buttons.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Light.ttf");

        unlinkDeviceButton.setOnClickListener(unlinkDeviceButtonClickListener);
        unlinkDeviceToAccountButton.setOnClickListener(unlinkDeviceToAccountButtonClickListener);
        clearDeviceDataButton.setOnClickListener(clearDeviceButtonClickListener);
        clearMyDataButton.setOnClickListener(clearMyDataButtonClickListener);
        clearAppDataButton.setOnClickListener(clearAppDataButtonClickListener);

        unlinkDeviceButton.setTypeface(typeface);
        unlinkDeviceToAccountButton.setTypeface(typeface);
        clearDeviceDataButton.setTypeface(typeface);
        clearMyDataButton.setTypeface(typeface);
        clearAppDataButton.setTypeface(typeface);

    }

    /**
     * Without a linked device the user gets an error and nothing changes.
     */
    private void performClearDeviceData() {
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        if (deviceInfo != null) {
            DeviceManager.getInstance().setListener(deviceManagerListener);
            // action is recorded before the connection is requested, so the CLEAR_DEVICE_DATA
            // branch below can run once the connection succeeds.
            action = Action.CLEAR_DEVICE_DATA;
            checkAndMakeConnection(Session.ConnectionHost.RECORD);
        } else {
            UIUtils.showAlert(R.string.error, R.string.no_device_linked_your_account,
                    context);
        }
    }

    @Override
    public void performActionWhenConnectionSuccess() {
        DLog.e("ConnectionFragment", "peroformActionWhenConnectionSuccess(A)");
        super.performActionWhenConnectionSuccess();
        DLog.e("ConnectionFragment", "peroformActionWhenConnectionSuccess(B)");
        // Only a data clear needs an open connection. The unlink actions start from closeDataLink
        // in their handlers, so their cases do nothing here.
        switch (action) {
            case CLEAR_DEVICE_DATA:
                DLog.e("ConnectionFragment", "peroformActionWhenConnectionSuccess(C)");
                // Host and listener are set again so the clear's result reaches onDataDelete;
                // onDataDelete then resets them.
                Session.getInstance().connectionHost = Session.ConnectionHost.RECORD;
                DeviceManager.getInstance().setListener(deviceManagerListener);
                DeviceManager.getInstance().clearDeviceData();
                break;

            case UNLINK_DEVICE:
                break;

            case UNLINK_DEVICE_TO_ACCOUNT:
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into the view field before any lookup, because the buttons are
        // found inside it.
        view = inflater.inflate(R.layout.sc_record, container, false);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);
        // The tab bar is hidden while this screen is open.
        if (listener != null) listener.setTabBarVisibility(View.GONE);
        setUp();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any action left pending from before the pause, so a late connection success does
        // not start a stale clear.
        action = Action.UNDEFINED;
    }

    @Override
    public void onPause() {
        // The dialog is hidden before the pause so none stays on screen once the fragment leaves.
        UIUtils.hideDialog();
        super.onPause();
    }
}
