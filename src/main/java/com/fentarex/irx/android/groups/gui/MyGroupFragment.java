/*
 * Shows the user's groups in a RecyclerView bound to the adapter that APP holds for the MYGRPOOUP
 * module, with a pager of trending groups above it loaded through the TRENDINGGROUP search. Both
 * lists are driven by Search objects kept in AppData: code fetches a search, changes its start,
 * keywords or city, stores it back, then asks the adapter to refresh or load. Tapping a group or a
 * create control opens a CreateGroup dialog, and the public static groupid and check_exit fields
 * are written here and by TrendingPagerFragment before that dialog is shown. The fragment
 * registers itself in a static instance so other classes can reach search, refresh and
 * setNoResultLable.
 */
package com.fentarex.irx.android.groups.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.adapter.NewsFeedViewPagerAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.adapter.MyGroupAdapter;
import com.fentarex.irx.android.utils.IRXUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class MyGroupFragment extends Fragment implements JRecordAdapter.OnImgClickListener {
	/**
	 * Assigned in onCreateView and never cleared here, so getInstance returns null until a view
	 * has been built, and afterwards the fragment that built the most recent one.
	 */
	private static MyGroupFragment instance;
	public static String groupid = "";
	/**
	 * Entry mode flag: imgClicked sets it to 1 and TrendingPagerFragment's click handler sets it
	 * to 2, each just before opening CreateGroup.
	 */
	public static int check_exit = 0;

	public static MyGroupFragment getInstance() {
		return instance;

	}

	/**
	 * Not created by this fragment; loadAgent looks it up from APP by module name on each call.
	 */
	MyGroupAdapter agentAdapter;
	private RecyclerView listView;
	private LinearLayout zeroResultView;
	private ProgressBar progressBar1;
	public TextView new_group_tv, create_group_tv, broadcast_list_tv;

	public final static MyGroupFragment newInstance(String sampleText) {

		MyGroupFragment fragment = new MyGroupFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.irx_my_groups, container,
				false);

		// Set here rather than in onCreate, so getInstance hands out the fragment whose list and
		// empty views this call binds.
		instance = this;
		if (AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}

		listView = (RecyclerView) rootView.findViewById(R.id.list_view);
		zeroResultView = (LinearLayout) rootView
				.findViewById(R.id.row_count_layout);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		new_group_tv = (TextView) rootView.findViewById(R.id.new_group_tv);
		create_group_tv = (TextView) rootView.findViewById(R.id.create_group);
		broadcast_list_tv = (TextView) rootView
				.findViewById(R.id.broadcast_list_tv);
		listView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(llm);

		// The new-group and create-group labels both open a blank CreateGroup dialog, unlike
		// imgClicked, which fills in groupId and name first.
		new_group_tv.setOnClickListener((View v) -> {

			CreateGroup creategroup = new CreateGroup();
			creategroup.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.AppBaseThemeHololight);
			creategroup.show(getFragmentManager(), "");

		});
		create_group_tv.setOnClickListener((View v) -> {

			CreateGroup creategroup = new CreateGroup();
			creategroup.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.AppBaseThemeHololight);
			creategroup.show(getFragmentManager(), "");

		});
		// Does nothing when MainActivity has no live instance.
		broadcast_list_tv.setOnClickListener((View v) -> {

			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().sendBroadcastMsg();
			}

		});

		SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeContainer);
		// The spinner is stopped right after refresh() returns; nothing here waits for the
		// adapter's reload to finish.
		swipeContainer.setOnRefreshListener(() -> {
				refresh();
				swipeContainer.setRefreshing(false);
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		loadAgent();

		// The trending groups, one page each.
		NewsFeedViewPagerAdapter trendingAdapter = new NewsFeedViewPagerAdapter(getActivity(), getChildFragmentManager());
		((ViewPager) rootView.findViewById(R.id.trending_pager)).setAdapter(trendingAdapter);
		// Resets the trending search's start to -15 and stores it back in AppData before load, the
		// same reset that search and refreshAgent apply to the my-groups search.
		Search trending = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name());
		trending.setStart(-15);
		AppData.setSearch(APP.MODULE.TRENDINGGROUP.name(), trending);
		trendingAdapter.load();

		return rootView;
	}

	@Override
	public void onResume() {
		// The keyboard is hidden before super.onResume, the window's soft input is then set to
		// hidden, and hideKeyboard runs again on pause and detach.
		if (AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}
		super.onResume();
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().getWindow()
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}

	}

	/**
	 * Rebinds the list to whatever adapter APP holds for MYGRPOOUP, hands it the progress bar and
	 * this fragment as image-click listener, then calls load; when APP returns no adapter the list
	 * is left without one.
	 */
	public void loadAgent() {
		listView.setAdapter(null);
		if (listView != null) {
			agentAdapter = null;
			agentAdapter = (MyGroupAdapter) APP.getInstance().getAdapter(
					APP.MODULE.MYGRPOOUP.name());
			if (agentAdapter != null) {
				agentAdapter.setProgressBar(progressBar1);
				agentAdapter.setZeroResultView(zeroResultView);
				agentAdapter.setZeroResultView(null);
				listView.setAdapter(agentAdapter);
				agentAdapter.setOnImgClickListener(this);
				agentAdapter.load();
			}
		}
	}

	/**
	 * Copies AppData.keywords into the stored search and resets start to -15, then refreshes the
	 * adapter through refreshAgent and rebinds it through loadAgent.
	 */
	public void search() {
		Search search = AppData.getSearch(APP.MODULE.MYGRPOOUP.name());
		search.setKeywords(AppData.keywords);
		search.setStart(-15);
		AppData.setSearch(APP.MODULE.MYGRPOOUP.name(), search);
		refreshAgent();
		loadAgent();
	}

	/**
	 * Copies the global city id and name from APP into the search so the reload uses the currently
	 * selected city; the search is written back to AppData before refresh is called on the
	 * adapter.
	 */
	public void refreshAgent() {
		Search search = AppData.getSearch(APP.MODULE.MYGRPOOUP.name());
		search.setStart(-15);
		search.setSearchCityId(APP.SEARCH_CITY_ID);
		search.setSearchCityName(APP.SEARCH_CITY_NAME);

		AppData.setSearch(APP.MODULE.MYGRPOOUP.name(), search);
		JRecordAdapter recordAdapter = (JRecordAdapter) APP.getInstance()
				.getAdapter(APP.MODULE.MYGRPOOUP.name());
		recordAdapter.refresh();
	}

	/**
	 * Swipe-to-refresh entry point; unlike search, it leaves the stored keywords as they are.
	 */
	public void refresh() {
		refreshAgent();
	}

	/**
	 * Favourite, share, call and chat taps on a row have no effect on this screen.
	 */
	@Override
	public void imgFavClicked() {

	}

	@Override
	public void imgClicked(JSONObject record) {
		// Opened from my groups: members may exit, admins may appoint admins.
		check_exit = 1;
		// optString yields an empty string for a missing id, so groupid becomes empty rather than
		// null.
		groupid = record.optString("id");
		CreateGroup creategroup = new CreateGroup();
		creategroup.groupId = groupid;
		// Falls back to an empty name when the record's name is missing or empty.
		creategroup.name = !IRXUtils.isStringNullOrEmpty(record
				.optString("name")) ? record.optString("name") : "";
		creategroup.setStyle(DialogFragment.STYLE_NORMAL,
				R.style.AppBaseThemeHololight);
		creategroup.show(getFragmentManager(), "");

	}

	@Override
	public void imgShareClicked(JSONObject record) {

	}

	@Override
	public void imgCallClicked(JSONObject record) {

	}

	@Override
	public void imgChatClicked(JSONObject record) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The menu is only inflated when MainActivity has an instance; the create item's title is
		// then forced to black through an HTML font tag.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().getMenuInflater()
					.inflate(R.menu.groupcreate_menu, menu);
		}
		menu.findItem(R.id.menu_create).setTitle(
				Html.fromHtml("<font color='#000000'>CREATE GROUP</font>"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_create opens the same blank CreateGroup dialog as the labels, menu_manage_group
		// opens ManageGroup, and any other item goes to the default handling.
		switch (item.getItemId()) {
			case R.id.menu_create:
				CreateGroup creategroup = new CreateGroup();
				creategroup.setStyle(DialogFragment.STYLE_NORMAL,
						R.style.AppBaseThemeHololight);
				creategroup.show(getFragmentManager(), "");
				return true;
			case R.id.menu_manage_group:
				ManageGroup manageGroup = new ManageGroup();
				manageGroup.setStyle(DialogFragment.STYLE_NORMAL,
						R.style.AppBaseThemeHololight);
				manageGroup.show(getFragmentManager(), "");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (AgentFragment.getInstance() != null) {
			AgentFragment.getInstance().hideKeyboard();
		}

		// Clears the support Fragment's private child FragmentManager through reflection; if that
		// field is missing or cannot be set, the error is rethrown as a RuntimeException, so
		// detaching crashes.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True shows the empty-state layout and hides the list with INVISIBLE, which keeps its space;
	 * false removes the empty layout with GONE and shows the list.
	 */
	public void setNoResultLable(boolean isSizeZero) {
		if (isSizeZero) {
			zeroResultView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			zeroResultView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
