/*
 * Edits and syncs the user's reminders. The list view shows the reminders held by the
 * ReminderManager singleton. The add button appends to that shared list, up to five entries. The
 * sync button saves the list for the current user and syncs it, showing a progress dialog that the
 * sync or device callbacks hide. The device listener is registered only between onResume and
 * onPause. If the adapter reports changes when the screen pauses, the reminders are saved and
 * synced without a dialog.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.adapter.ReminderAdapter;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.ReminderManager;
import com.cynerix.goup.manager.ReminderManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Reminder;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.UIUtils;

public class ReminderFragment extends ConnectionFragment {
    private Button syncButton, addButton;
    private ReminderAdapter reminderAdapter;
    private ListView listView;

    /**
     * When no listener is set, the tap is ignored.
     */
    private View.OnClickListener selectButtonClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onShowMenu();
                    }
                }
            };

    private View.OnClickListener addButtonOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Allows at most five reminders: with four in the list a fifth is added, and
                    // with five the user gets an info alert instead.
                    if (ReminderManager.getInstance().reminders.size() < 5) {
                        ReminderManager.getInstance().reminders.add(
                                new Reminder(context.getString(R.string.empty)));
                        // Tells the list view that the shared list has grown so it redraws.
                        reminderAdapter.notifyDataSetChanged();
                    } else {
                        UIUtils.showAlert(R.string.info, R.string.add_reminders_failure, context);
                    }
                }
            };

    private View.OnClickListener syncButtonOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = Session.getInstance().user;
                    // With no signed-in user the tap does nothing: nothing is saved, synced or
                    // shown.
                    if (user != null) {
                        ReminderManager.getInstance().save(user);
                        // The listener is registered before sync starts, so the finished sync
                        // reaches onSyncReminder and closes the progress dialog.
                        ReminderManager.getInstance().setListener(reminderManagerListener);
                        ReminderManager.getInstance().sync();
                        UIUtils.showDialog(context, R.string.synchronizing);
                    }
                }
            };

    /**
     * Both device results only close the progress dialog, whether they succeed or fail.
     */
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void onSetEvent(boolean isOk) {
            UIUtils.hideDialog();
        }

        @Override
        public void onSetReminder(boolean isOk) {
            UIUtils.hideDialog();
        }
    };

    private ReminderManagerListener reminderManagerListener = new ReminderManagerListener() {
        @Override
        public void onSyncReminder(boolean isOK) {
            UIUtils.hideDialog();
            // Unregisters itself after one result, so a later sync, such as the one in onPause,
            // does not call back into this fragment.
            ReminderManager.getInstance().setListener(null);
        }
    };

    private void setUp() {
        // Must run before setUpListView and the click handlers, since the adapter and the new
        // reminder text both use context.
        context = getActivity();
    }

    private void setUpButtons() {
        addButton = (Button)findViewById(R.id.addButton);
        addButton.setOnClickListener(addButtonOnClickListener);

        syncButton = (Button)findViewById(R.id.syncButton);
        syncButton.setOnClickListener(syncButtonOnClickListener);
    }

    private void setUpListView() {
        listView = (ListView)findViewById(R.id.reminderListView);
        // The adapter is built from the activity context set in setUp.
        reminderAdapter = new ReminderAdapter(context);
        listView.setAdapter(reminderAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sc_reminder, container, false);
        // Call order matters: context first, then the adapter, then the buttons.
        setUp();
        setUpListView();
        setUpButtons();
        if (listener != null) listener.setTabBarVisibility(View.GONE);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(selectButtonClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed in onPause, so device results reach this fragment
        // only while it is in the foreground.
        DeviceManager.getInstance().setListener(deviceManagerListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsynced edits are saved and synced on leaving the screen, but only when a user is
        // signed in. No listener or dialog is set up for this sync.
        if (reminderAdapter.hasChanged) {
            User user = Session.getInstance().user;
            if (user != null) {
                ReminderManager.getInstance().save(user);
                ReminderManager.getInstance().sync();
            }
        }

        DeviceManager.getInstance().setListener(null);
    }
}
