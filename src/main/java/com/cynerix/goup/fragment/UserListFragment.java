/*
 * Lists every user that UserManager returns, one row each with name, gender, age, height and
 * weight. Tapping a row stores that user's id as the session preference, loads that user and
 * refreshes the title. The adapter and the click listener both index the same users list, so a
 * tapped position always names the row's user.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.smartwear.R;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.User;

import java.util.List;

/**
 * The users on this phone; picking one makes it the current user.
 */
public class UserListFragment extends BaseFragment {
	public static final String TAG = "UserListFragment";
	/**
	 * The same list object is handed to the adapter, so adapter positions and indexes into this
	 * list agree.
	 */
	private List<User> users;

	private View.OnClickListener selectButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onShowMenu();
			}
		}
	};

	private AdapterView.OnItemClickListener userClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
			// The position indexes users, the list the adapter shows. The id is stored before
			// loadUser runs.
			Session.getInstance().setPreferenceUserID(users.get(position).userID);
			Session.getInstance().loadUser();
			updateTitle();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.sc_user_list, container, false);

		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		if (listener != null) {
			listener.setTabBarVisibility(View.GONE);
		}

		// The list is fetched again each time the view is made, so users added elsewhere appear on
		// return.
		users = UserManager.getInstance().getUsers();
		ListView listView = (ListView) findViewById(R.id.listView);
		// The user_list_row layout and its userName id let ArrayAdapter fill and reuse rows. Its
		// default text, the item's toString, is overwritten in getView.
		listView.setAdapter(new ArrayAdapter<User>(context, R.layout.user_list_row, R.id.userName, users) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView recycles convertView when given one, so every field is set again
				// for each position to avoid stale values.
				View row = super.getView(position, convertView, parent);
				User user = users.get(position);
				((TextView) row.findViewById(R.id.userName)).setText(user.firstName + " " + user.lastName);
				((TextView) row.findViewById(R.id.userGender)).setText(User.stringFromGender(user.gender, context));
				((TextView) row.findViewById(R.id.userAge)).setText("" + user.getAge());
				((TextView) row.findViewById(R.id.userHeight)).setText(user.heightCM + " " + getString(R.string.cm));
				((TextView) row.findViewById(R.id.userWeight)).setText(user.weightKG + " " + getString(R.string.kg));
				return row;
			}
		});
		listView.setOnItemClickListener(userClickListener);

		updateTitle();
		return view;
	}
}
