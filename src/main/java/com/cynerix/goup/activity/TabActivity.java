/*
 * Hosts the main screen: a four-tab bar and a left sliding menu, both of which swap a single
 * fragment in the contentFragment container, plus a sign-out dialog. onCreate runs its steps in a
 * fixed order: layout, tab buttons, the first fragment chosen from the startFragment extra, then
 * the menu, because later steps use views and lists filled by earlier ones. Every swap empties the
 * fragment back stack first, replaces without adding to it, and then resets which tab and menu
 * buttons show as selected. Fragments call back through BaseFragmentListener to open the menu and
 * to show or hide the tab bar, and every touch stamps the session's last touch time.
 */
package com.cynerix.goup.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.fragment.AboutFragment;
import com.cynerix.goup.fragment.ActivityFragment;
import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.CalibrateHomeFragment;
import com.cynerix.goup.fragment.ExerciseFragment;
import com.cynerix.goup.fragment.HeartRateFragment;
import com.cynerix.goup.fragment.HomeFragment;
import com.cynerix.goup.fragment.RecordFragment;
import com.cynerix.goup.fragment.ReminderFragment;
import com.cynerix.goup.fragment.SettingsCrackerFragment;
import com.cynerix.goup.fragment.SettingsFragment;
import com.cynerix.goup.fragment.SleepFragment;
import com.cynerix.goup.fragment.UserListFragment;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TabActivity extends FragmentActivity implements BaseFragmentListener{

	private final static String TAG = "TabActivity";
	
	Context context;
	
	LinearLayout tabBarLayout;
	
	// slide menu
	SlidingMenu menu;
	
	/**
	 * Index i holds the tab button tagged i (0 to 3), which lets the click listener select
	 * tabButtons.get(tag) directly.
	 */
	protected List<RadioButton>  tabButtons= new ArrayList<RadioButton>();
	/**
	 * Index i holds menu button i (0 to 6); showContent highlights the entry whose index equals
	 * its tag.
	 */
	protected List<Button>  menuButtons= new ArrayList<Button>();
	
	/**
	 * Read back by ordinal from the startFragment int extra: 0 is HOME and 1 is
	 * FIRST_TIME_SETTINGS.
	 */
	public enum StartFragment {
		HOME, FIRST_TIME_SETTINGS
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DLog.e(TAG, "onCreate");
		DLog.e(TAG, "Session hasStarted:" + Session.getInstance().hasSetUp);
		
		// When the session has not been set up, StartActivity is started, and CLEAR_TOP removes
		// any activities above it if it is already in the task.
		if (!Session.getInstance().hasSetUp) {
			Intent intent = new Intent(this, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		// Must be set before setUpTabButtons and setUpMenu, which load fonts through
		// context.getAssets().
		context = this;
		
		// check fragment to popup
		int startFragmentInt = getIntent().getExtras().getInt("startFragment");
		DLog.e("", "startFragmentInt:"+startFragmentInt);
		
		// layout
		setContentView(R.layout.sc_tab);
		// Kept as a field so setTabBarVisibility can later show or hide the whole bar.
		tabBarLayout = (LinearLayout) findViewById(R.id.tabLayout);
		
		// tab buttons
		this.setUpTabButtons();
		
		// fragment
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack
		// before the first fragment is committed.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		// decide fragment
		Fragment startFragment = null;
		// Bundle.getInt returns 0 for a missing key, so no extra means HOME; a value above 1 has
		// no enum constant and throws ArrayIndexOutOfBoundsException.
		StartFragment fragmentEnum = StartFragment.values()[startFragmentInt];
		switch (fragmentEnum) {
		case FIRST_TIME_SETTINGS:
			DLog.e("", "FIRST_TIME_SETTINGS");
			// The device type decides which settings screen opens, and isFirst is set to true on
			// whichever one is created.
			if(checkCracker()){
				startFragment = new SettingsCrackerFragment();
				SettingsCrackerFragment settingFragment = (SettingsCrackerFragment)startFragment;
				settingFragment.isFirst = true;
			}
			else{
				startFragment = new SettingsFragment();
				SettingsFragment settingFragment = (SettingsFragment)startFragment;
				settingFragment.isFirst = true;
			}
			break;
		default:
			DLog.e("", "default");
			startFragment = new HomeFragment();
			break;
		}
		// The same tag string is used for every content fragment that this class commits.
		fragmentTransaction.replace(R.id.contentFragment, startFragment,"TAG");
		fragmentTransaction.commit();
		
		// update UI
		tabButtons.get(0).setSelected(true);
		
		// menu
		this.setUpMenu();
	}
	
	// buttons
	private void setUpTabButtons() {
		// Needs setContentView to have run first, because the four tab buttons come from the
		// sc_tab layout.
		RadioButton tabButton0 = (RadioButton)findViewById(R.id.tabButton0);
		RadioButton tabButton1 = (RadioButton)findViewById(R.id.tabButton1);
		RadioButton tabButton2 = (RadioButton)findViewById(R.id.tabButton2);
		RadioButton tabButton3 = (RadioButton)findViewById(R.id.tabButton3);
		
		// tag
		tabButton0.setTag(0);
		tabButton1.setTag(1);
		tabButton2.setTag(2);
		tabButton3.setTag(3);
		
        // fonts
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Light.ttf");
        tabButton0.setTypeface(tf);
        tabButton1.setTypeface(tf);
        tabButton2.setTypeface(tf);
        tabButton3.setTypeface(tf);
        
		tabButtons.add(tabButton0);
		tabButtons.add(tabButton1);
		tabButtons.add(tabButton2);
		tabButtons.add(tabButton3);
		
		for (RadioButton button : tabButtons) {
			button.setOnClickListener(tabButtonClickListener);
		}

	}
	
	/**
	 * Builds a new fragment instance on every click, so a tab's screen is rebuilt even when that
	 * tab is already shown; an unknown tag yields null and the click changes nothing.
	 */
	private View.OnClickListener tabButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer)v.getTag();
			
			// decide new fragment
			Fragment newFragment;
			switch (tag) {
			case 0:
				newFragment = new HomeFragment();
				break;
			case 1:
				newFragment = new ActivityFragment();
				break;
			case 2:
				newFragment = new SleepFragment();
				break;
			case 3:
				newFragment = new ExerciseFragment();
				break;
			default:
				newFragment = null;
				break;
			}
			
			if (newFragment != null) {
				// fragment
				getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.contentFragment, newFragment,"TAG");
				fragmentTransaction.commit();
				
				// update button
				for (RadioButton button : tabButtons) {
					button.setSelected(false);
				}
				// Every tab is cleared first so that exactly one stays selected; for tag 2, only
				// tabButtons.get(2) ends up selected.
				tabButtons.get(tag).setSelected(true);
			}
		}
	};
	
	// BLE
	private static final int STATE_OFF = 10;
	private static BLEService service = null;
	private static BluetoothDevice device = null;
	private static BluetoothAdapter btAdapter = null;
	private Handler handler = new Handler();
	private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int BLE_PROFILE_CONNECTED = 20;
    private static final int BLE_PROFILE_DISCONNECTED = 21;
    private static final int STATE_READY = 10;
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs each time the activity returns to the foreground, including right after the first
    	// onCreate.
    	DeviceManager.getInstance().stopNotification();

    	DLog.e(TAG,"onResume(A)");
    }
    
    @Override
    protected void onPause() {
    	DLog.e(TAG,"onPause(A)");
    	super.onPause();
    }

    /**
     * Called through BaseFragmentListener; on every opening it refreshes the name label from the
     * session, showing first and last name or an empty string when no user is stored, before
     * sliding the menu open.
     */
    @Override
    public void onShowMenu() {
    	// boombox
    	Typeface boombox = Typeface.createFromAsset(getAssets(), "fonts/boombox2.ttf");
    	TextView nameTextView = (TextView)findViewById(R.id.userNameTextView);
    	nameTextView.setTypeface(boombox);
    	
    	// name
    	User user = Session.getInstance().user;
    	if (user != null) {
    		nameTextView.setText(user.firstName + " " + user.lastName);
        	
    	} else {
    		nameTextView.setText("");
    	}
    	
    	nameTextView.setVisibility(View.VISIBLE);
    	
        
    	menu.showMenu();
    }

    // menu
    private void setUpMenu() {
        // config the SlidingMenu
    	menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT attaches the menu behind the activity's content view rather than the
        // whole window.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // setMenu inflates the menu layout into the activity, which is why findViewById can find
        // button0 to button6 below.
        menu.setMenu(R.layout.menu);
        
        // fonts
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Light.ttf");
        
        // get buttons
        Button button0 = (Button)this.findViewById(R.id.button0);
        Button button1 = (Button)this.findViewById(R.id.button1);
        Button button2 = (Button)this.findViewById(R.id.button2);
        Button button3 = (Button)this.findViewById(R.id.button3);
        Button button4 = (Button)this.findViewById(R.id.button4);
        Button button5 = (Button)this.findViewById(R.id.button5);
        Button button6 = (Button)this.findViewById(R.id.button6);
        
        // set fonts
        button0.setTypeface(tf);
        button1.setTypeface(tf);
        button2.setTypeface(tf);
        button3.setTypeface(tf);
        button4.setTypeface(tf);
        button5.setTypeface(tf);
        button6.setTypeface(tf);
        
        // set buttons
        menuButtons.add(button0);
        menuButtons.add(button1);
        menuButtons.add(button2);
        menuButtons.add(button3);
        menuButtons.add(button4);
        menuButtons.add(button5);
        menuButtons.add(button6);
        
        // default
        button0.setSelected(true);
    }

    // navigation
	public void showContent(int tag) {
		// Tag 0, tag 6 and any unlisted value fall to HomeFragment; onButton6 never calls this
		// method and shows a sign-out dialog instead. Tag 2 picks the settings screen by device
		// type, as onCreate does.
		Fragment newFragment;		
		switch (tag) {
		case 1:
			newFragment = new UserListFragment();
			break;
		case 2:
			if (checkCracker()) {
				newFragment = new SettingsCrackerFragment();
			} else {
				newFragment = new SettingsFragment();
			}
			break;
		case 3:
			newFragment = new CalibrateHomeFragment();
	        break;
		case 4:
			newFragment = new AboutFragment(); 
	        break;
		case 5:
			newFragment = new RecordFragment();  
	        break;
		case 7:
			newFragment = new HeartRateFragment();  
		        break;

		case 8:
            newFragment = new ReminderFragment();
            break;
		default:
			newFragment = new HomeFragment();
			break;
		}
		
		// replace main content
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentFragment, newFragment,"TAG");
        fragmentTransaction.commit();
			
        // close menu
        menu.showContent();
        
        // update buttons
        for (Button button : menuButtons) {
        	// For tag 7 or 8, every menu button is cleared and none is selected again, since the
        	// list only reaches index 6.
        	button.setSelected(false);
        }
        // only buttons 0-6 are kept in menuButtons
        if (tag >= 0 && tag < menuButtons.size()) {
        	menuButtons.get(tag).setSelected(true);
        }
        
        // update tab bar
        for (RadioButton button: tabButtons) {
        	button.setSelected(false);
        }
        // Whatever screen the menu opened, the tab bar shows the first tab as selected.
        tabButtons.get(0).setSelected(true);
        tabButtons.get(1).setSelected(false);
	}

	@Override
	public void setTabBarVisibility(int visibility) {
		// The value is passed straight to View.setVisibility, so it takes View.VISIBLE, INVISIBLE
		// or GONE.
		tabBarLayout.setVisibility(visibility);
	}
	
	// menu
	public void onButton0(View view) {
		// onButton0 to onButton8 take a View, the signature Android requires for handlers named in
		// a layout's onClick attribute; all but onButton6 pass their own number to showContent as
		// the tag.
		Log.e("","onButton0");
		this.showContent(0);
	}

	public void onButton1(View view) {
		Log.e("","onButton1");
		this.showContent(1);
	}

	public void onButton2(View view) {
		Log.e("","onButton2");
		this.showContent(2);
	}

	public void onButton3(View view) {
		Log.e("","onButton3");
		this.showContent(3);
	}

	public void onButton4(View view) {
		Log.e("","onButton4");
		this.showContent(4);
	}

	public void onButton5(View view) {
		Log.e("","onButton5");
		this.showContent(5);
	}

	public void onButton6(View view) {
		Log.e("","onButton6");
		
		// Sign-out only asks for confirmation: Yes finishes this activity, No just logs, and
		// either choice dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sign_out);
		builder.setMessage(R.string.ask_sign_out);
		
		builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DLog.e("","yes");
				TabActivity.this.finish();
			}
		});
		
		builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DLog.e("","no");
			}
		});
	
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	 public void onButton7(View view) {
		 Log.e("", "onButton7");
		 this.showContent(7);
	 }

	 public void onButton8(View view) {
		 Log.e("", "onButton8");
		 this.showContent(8);
	}
	

	/**
	 * True only when the session holds device info whose type is CRACKER; a missing deviceInfo
	 * counts as false, and the log message records which of the three cases applied.
	 */
	private Boolean checkCracker() {
		String msg = "deviceInfo is null";
		Boolean isCracker = false;
		if (Session.getInstance().deviceInfo != null) {
			msg = "deviceInfo is not null, but not a cracker";
			if(Session.getInstance().deviceInfo.getDeviceType() == DeviceInfo.DeviceType.CRACKER){
				isCracker = true;
				msg = "deviceInfo is not null, and is a cracker";
			}
		}
		DLog.e(TAG, msg);
		return isCracker;
	}
	
	// back
	@Override
	public void onBackPressed() {
		DLog.e(TAG, "onBackPressed(A)");

    	// With no back-stack entries the activity is not finished; instead the home screen is
    	// launched and this activity moves to the background. Each navigation in this class leaves
    	// the stack empty.
    	if (getFragmentManager().getBackStackEntryCount() == 0) {
    		DLog.e(TAG,"onBackPressed(B)");

    		Intent intent = new Intent();
    		intent.setAction(Intent.ACTION_MAIN);
    		intent.addCategory(Intent.CATEGORY_HOME);
    		 startActivity(intent);
    	} else {
    		DLog.e(TAG,"onBackPressed(C)");
    		getFragmentManager().popBackStackImmediate();
    	}
	}
	
	// event
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super still delivers the event to the views, and the method returns false whatever super
		// returned; every touch anywhere in the activity updates the session's lastTouchTime.
		super.dispatchTouchEvent(ev);
        Session.getInstance().lastTouchTime = new Date();
        return false;
	}

}
