/*
 * Shows the user's pending invitations in a dialog whose list is backed by the adapter that
 * APP.getAdapter returns for the PENDING_INVITATION module, with its paging state in a Search
 * stored in AppData under that name. onCreateView builds the view and attaches the adapter through
 * loadPendingInvitation. onResume, swipe-to-refresh and search() reset the search start and ask
 * the adapter to refresh. The IRecordAdapter.OnImgClickListener callbacks are no-ops here, while
 * an agent picked through the agent search opens that agent's profile.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentSearchDialog;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrxPendingInvitationFragment extends AppCompatDialogFragment implements
		IRecordAdapter.OnImgClickListener, AgentSearchDialog.OnAgentSearchListener
{

	protected static final String TAG = "IrxPendingInvitationFragment";
	private ListView mLvPendingInvitation;
	private IRecordAdapter pendingInvitationAdapter;
	private ProgressBar progressBar1;
	private TextView mTxvNoResult;
	private int agentCount = 0;

	/**
	 * Returns the dialog whose view was created last, or null before any onCreateView.
	 */
	public static IrxPendingInvitationFragment getInstance() {
		return instance;
	}

	private static IrxPendingInvitationFragment instance;

	public static final IrxPendingInvitationFragment newInstance(String s) {
		IrxPendingInvitationFragment f = new IrxPendingInvitationFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		View rootView = inflater.inflate(
				R.layout.irx_fragment_pending_invitation, container, false);
		mLvPendingInvitation = (ListView) rootView.findViewById(R.id.lv_pending_invitation);
		mTxvNoResult = (TextView) rootView.findViewById(R.id.row_count);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		// The dialog header is reused: the reset button is hidden, and the close button carries
		// the title and dismisses the dialog.
		rootView.findViewById(R.id.btn_dialog_reset).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.btn_dialog_close)).setText("Pending Invitations");
		rootView.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeContainer);

		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
				// The swipe spinner is stopped at once, not when new data arrives.
				swipeContainer.setRefreshing(false);
			}
		});
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Called last, after the list, empty-state text and progress bar are bound, because it
		// hands them to the adapter.
		loadPendingInvitation();
		return rootView;

	}

	@Override
	public void onResume() {
		// Each resume resets the start and refreshes, even right after onCreateView, when
		// loadPendingInvitation has already called load().
		refresh();
		super.onResume();
	}

	public void inviteAgent() {
		// Does nothing when MainActivity has no current instance.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().inviteAgent();
		}
	}

	public void search() {
		// Skipped while AppData.loading is set, so a keyword search does not start during a load.
		// The keywords come from the app-wide AppData.keywords.
		if (!AppData.loading) {
			Search pendingInvitationSearch = AppData.getSearch(APP.MODULE.PENDING_INVITATION
					.name());
			pendingInvitationSearch.setKeywords(AppData.keywords);
			// refreshPendingInvitation sets the same start again before refreshing.
			pendingInvitationSearch.setStart(-15);
			AppData.setSearch(APP.MODULE.PENDING_INVITATION.name(),
					pendingInvitationSearch);
			refreshPendingInvitation();
		}
	}

	public void loadPendingInvitation() {
		// Guarded because the list exists only after onCreateView has bound it; before that, the
		// call does nothing.
		if (mLvPendingInvitation != null) {
			pendingInvitationAdapter = null;
			mLvPendingInvitation.setAdapter(null);
			APP.getInstance();
			pendingInvitationAdapter = (IRecordAdapter) APP.getAdapter(APP.MODULE.PENDING_INVITATION.name());
			if (pendingInvitationAdapter != null) {
				pendingInvitationAdapter.setProgressBar(progressBar1);
				pendingInvitationAdapter.setZeroResultView(mTxvNoResult);

				mLvPendingInvitation.setAdapter(pendingInvitationAdapter);
				pendingInvitationAdapter.load();
				pendingInvitationAdapter.setOnImgClickListener(this);

			}
		}
	}

	
	public void refreshPendingInvitation() {
		Search pendingInvitationSearch = AppData.getSearch(APP.MODULE.PENDING_INVITATION.name());
		// The start is reset to -15 and written back, so the shared adapter's refresh reads it
		// from AppData.
		pendingInvitationSearch.setStart(-15);
		AppData.setSearch(APP.MODULE.PENDING_INVITATION.name(),pendingInvitationSearch);

		APP.getInstance();
		// This local shadows the field and is looked up again from APP, so the refresh reaches the
		// registered adapter whether or not loadPendingInvitation has run.
		IRecordAdapter pendingInvitationAdapter = (IRecordAdapter) APP.getAdapter(APP.MODULE.PENDING_INVITATION.name());
		pendingInvitationAdapter.refresh();
	}

	public void refresh() {
		refreshPendingInvitation();
	}

	public void receiveStatus(JSONArray jArr) {

	}

	/**
	 * Image callbacks from the adapter arrive here and in the methods below; none of them act for
	 * pending invitations.
	 */
	public void imgClicked(JSONObject record) {

	}

	public void imgChatClicked(JSONObject record) {

	}

	@Override
	public void onAgentSearchSubmit(String agentId, String agentName) {
		Intent intent = new Intent(getActivity(), ProfileFragment.class);
		intent.putExtra("ID", agentId);
		startActivity(intent);
		
	}

	public int getAgentCount() {
		return agentCount;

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

}
