/*
 * Shows a dialog listing notifications that are stored as a JSON array string under the
 * "notification" preference key. onCreateView registers the fragment as a preference listener,
 * wires the close button and does a first read; every later change to that key reads and parses
 * the string again and passes it to load. load binds the array to the notification adapter that
 * APP returns for the NOTIFICATION module. Tapping a row image opens a profile screen for the
 * record's "from_id". onDestroy removes the listener and calls MainActivity.budgeShowhide, and
 * onDetach clears the child fragment manager by reflection.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXNotificationAdapter;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener,
		IRecordAdapter.OnImgClickListener,SharedPreferences.OnSharedPreferenceChangeListener{

	private static final String TAG = "ContactFragment";
	private IRXNotificationAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar1;
	/**
	 * Holds the fragment whose view was created last; it stays null until onCreateView first runs
	 * and is never reset here.
	 */
	private static NotificationFragment instance;
	private TextView notifText;

	public static NotificationFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		instance = this;
		View rootView = inflater.inflate(R.layout.fragment_notification,
				container, false);

		// The listener stays registered from view creation until onDestroy, so changes to the
		// stored list reach load while the fragment lives.
		IRXSharedPreferences.getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

		listView = (ListView) rootView.findViewById(R.id.list_notification);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		notifText = (TextView) rootView.findViewById(R.id.row_count);
		TextView reset = (TextView) rootView.findViewById(R.id.btn_dialog_reset);
		// The shared dialog layout's reset control is hidden, and its close control is reused as
		// the title text.
		reset.setVisibility(View.GONE);
		TextView title = (TextView)rootView.findViewById(R.id.btn_dialog_close);
		title.setText("Notifications");
		rootView.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NotificationFragment.this.dismiss();


			}
		});
		// The list is filled from whatever is already stored, before any preference change
		// arrives.
		getNotificationListFromPreference();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Unbinds the current adapter before fetching it again from APP, so the list never keeps
	 * showing a previous adapter. If APP returns null, the list is left with no adapter and no
	 * click listeners.
	 */
	public void load(JSONArray list) {
		adapter=null;
		listView.setAdapter(adapter);
		adapter = (IRXNotificationAdapter) APP.getAdapter(APP.MODULE.NOTIFICATION.name());
		if (adapter != null) {
			adapter.setProgressBar(progressBar1);
			listView.setAdapter(adapter);
			// setList comes before load, so the adapter already holds this array when it is asked
			// to load.
			adapter.setList(list);
			adapter.load();
			adapter.setOnImgClickListener(this);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Refreshes the NOTIFICATION adapter registered in APP without touching the list view, and
	 * does nothing if no adapter is registered.
	 */
	public void refresh() {
		IRXNotificationAdapter recordAdapter = (IRXNotificationAdapter) APP.getAdapter(APP.MODULE.NOTIFICATION.name());
		if (recordAdapter != null) {
			recordAdapter.refresh();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void imgClicked(JSONObject record) {
		// The sender id is passed on as the "ID" extra of the started intent.
		if (record.optString("from_id") != null) {

			Intent intent = new Intent(getActivity(), ProfileFragment.class);
			intent.putExtra("ID", record.optString("from_id"));
			startActivity(intent);
		}
	}

	@Override
	public void imgChatClicked(JSONObject record) {

	}

	@Override
	public void imgCallClicked(JSONObject record) {

	}

	@Override
	public void imgShareClicked(JSONObject record) {

	}

	@Override
	public void imgFavClicked() {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The comparison ignores case, and a null key or any other key is ignored.
		if (key != null && key.equalsIgnoreCase("notification")) {

			getNotificationListFromPreference();
		}
	}

	private void getNotificationListFromPreference() {

		// If the stored text does not parse as a JSON array, the exception is swallowed and load
		// is not called, so the list keeps its previous contents.
		String savedNotificationArraycount = IRXSharedPreferences.getString("notification", "", getActivity());
		try {
			JSONArray notificationArray = new JSONArray(savedNotificationArraycount);

			load(notificationArray);
		} catch (JSONException e) {
		}
	}

	@Override public void onDestroy() {
		// Removing the listener first stops later preference changes from calling load on a
		// destroyed view.
		IRXSharedPreferences.getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		MainActivity.getInstance().budgeShowhide();
		super.onDestroy();
	}

	@Override public void onDetach() {
		super.onDetach();

		// Drop the child fragment manager so a re-attached fragment does not reuse a stale one
		try {
			// A missing field or denied access becomes a RuntimeException, so detaching fails
			// outright instead of going on silently.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
