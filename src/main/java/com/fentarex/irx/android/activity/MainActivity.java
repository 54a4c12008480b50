/*
 * The home screen after sign-in: a header with the user's name and picture, a pager of five module
 * tabs and an options menu that leads to the other screens and dialogs. Other code reaches the
 * running screen through the static getInstance to switch tabs or to refresh the menu counts
 * through budgeShowhide. The notification count comes from two shared-preference values: the
 * stored "notification" list and the "notification_seen" length, which showNotifications brings
 * level. Signing out sends a request through IProcess, and its reply ends the session in
 * APP.logout.
 */
package com.fentarex.irx.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMyPageAdapter;
import com.fentarex.irx.android.common.gui.ConversationFragment;
import com.fentarex.irx.android.common.gui.IRXAccountSettingDialog;
import com.fentarex.irx.android.common.gui.IrxMachingProReqActivity;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.common.gui.IrxPendingInvitationFragment;
import com.fentarex.irx.android.common.gui.NotificationFragment;
import com.fentarex.irx.android.contact.gui.ContactsListActivity;
import com.fentarex.irx.android.feeds.gui.FeedCommentsFragment;
import com.fentarex.irx.android.feeds.gui.FeedFragment;
import com.fentarex.irx.android.groups.gui.MyGroupFragment;
import com.fentarex.irx.android.property.gui.PropertyFragment;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.requirement.gui.RequirementFragment;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after log-in: the user's header, the module tabs and the menu.
 */
public class MainActivity extends IRXBaseActivity {

    public static int checkdialog;
    private static MainActivity instance;
    public String matchingReq = "", matchingProp = "", reqId = "", propId = "";
    public ImageView userImage;
    private ViewPager pager;
    /**
     * Fragments in tab order: feeds, properties, requirements, agents, groups. The index is the
     * pager position used by the "pos" extra, getSelectedTab and setModuleTabPosition.
     */
    private final List<Fragment> tabs = new ArrayList<Fragment>();
    /**
     * Stored notifications not yet seen. budgeShowhide sets it and onPrepareOptionsMenu reads it.
     */
    private int notificationCount;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        userImage = (ImageView) findViewById(R.id.user_image);
        ((TextView) findViewById(R.id.user_name)).setText(APP.NAME);
        // The picture loads only when a URL is stored; the agent icon shows while it loads.
        if (!IRXUtils.isStringNullOrEmpty(APP.IMAGE)) {
            Picasso.with(APP.getContext()).load(APP.IMAGE).placeholder(R.drawable.irx_nav_agent_icon).into(userImage);
        }
        tabs.add(FeedFragment.newInstance("FEEDS"));
        tabs.add(PropertyFragment.newInstance("PROPERTIES"));
        tabs.add(RequirementFragment.newInstance("REQUIREMENTS"));
        tabs.add(AgentFragment.newInstance("AGENTS"));
        tabs.add(MyGroupFragment.newInstance(""));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new IRXMyPageAdapter(getSupportFragmentManager(), tabs));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // A "pos" of 5 or more is ignored and the pager keeps its first tab. A negative value
        // passes this check and goes to setCurrentItem.
        if (getIntent().getIntExtra("pos", 0) < tabs.size()) {
            pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        }
        // This runs before the menu exists, so the count waits in notificationCount until the menu
        // is prepared.
        budgeShowhide();
        // Opened from a notification: the notifications show.
        if (getIntent().getBooleanExtra("Notification", false)) {
            showNotifications();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this activity, so a newer MainActivity created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_notification);
        // The count is appended in brackets only when it is positive. For example, 3 unseen gives
        // the title followed by " (3)", while 0 or a negative count leaves the plain title.
        item.setTitle(getString(R.string.notifications) + (notificationCount > 0 ? " (" + notificationCount + ")" : ""));
        // The conversation count is the APP global that APP.unreadConversationCount sets from the
        // conversation list.
        menu.findItem(R.id.menu_conversations).setTitle(getString(R.string.conversations)
                + (APP.UNREAD_CONVERSATION_COUNT > 0 ? " (" + APP.UNREAD_CONVERSATION_COUNT + ")" : ""));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_terms:
                startActivity(new Intent(this, IRXTermsAndPolicyActivity.class));
                return true;
            case R.id.menu_read_more:
                startActivity(new Intent(this, ReadMoreActivity.class));
                return true;
            case R.id.menu_logout:
                signOut();
                return true;
            case R.id.menu_account_settings:
                // The account dialog receives the current name, company and location from the APP
                // globals as arguments.
                IRXAccountSettingDialog accountDialog = new IRXAccountSettingDialog();
                Bundle args = new Bundle();
                args.putString("contact_name", APP.NAME);
                args.putString("company_name", APP.COMPANY);
                args.putString("location_name", APP.LOCATION_NAME);
                accountDialog.setArguments(args);
                accountDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                accountDialog.show(getSupportFragmentManager(), "IRXAccountSettingDialog");
                return true;
            case R.id.menu_notification:
                showNotifications();
                return true;
            case R.id.menu_conversations:
                // The conversation list is added over the whole content view rather than shown as
                // a dialog. It goes on the back stack, so Back removes it.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, ConversationFragment.newInstance(""), "ConversationFragment")
                        .addToBackStack(null).commit();
                return true;
            case R.id.menu_my_leads:
                startActivity(new Intent(this, IrxMachingProReqActivity.class));
                return true;
            case R.id.menu_my_favourites:
                startActivity(new Intent(this, IrxMyFavoriteActivity.class));
                return true;
            case R.id.menu_pending_invitation:
                IrxPendingInvitationFragment invitations = IrxPendingInvitationFragment.newInstance("");
                invitations.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                invitations.show(getSupportFragmentManager(), "IrxPendingInvitationFragment");
                return true;
            case R.id.menu_my_profile:
                // Opens ProfileFragment as an activity with the signed-in user's own id and
                // details, the same extras AgentFragment sends for other agents plus the location
                // name.
                startActivity(new Intent(this, ProfileFragment.class).putExtra("ID", APP.ID)
                        .putExtra("contact_name", APP.NAME).putExtra("company_name", APP.COMPANY)
                        .putExtra("location_name", APP.LOCATION_NAME));
                return true;
            case R.id.menu_invite_agents:
                inviteAgent();
                return true;
            case R.id.menu_broadcast:
                sendBroadcastMsg();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void signOut() {
        // The spinner stops in onResponse or onErrorResponse below.
        startSppiner();
        IProcess.signOut(this, this);
    }

    public int getSelectedTab() {
        // Both tab methods need onCreate to have set pager first.
        return pager.getCurrentItem();
    }

    public void setModuleTabPosition(int pos) {
        pager.setCurrentItem(pos);
    }

    public FeedFragment getFeedFragment() {
        return FeedFragment.getInstance();
    }

    public void showFeedCommentDialog(String feedId) {
        FeedCommentsFragment fragment = new FeedCommentsFragment();
        fragment.feedId = feedId;
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        fragment.show(getSupportFragmentManager(), "FeedCommentsFragment");
    }

    /**
     * Opens the message screen for a broadcast to the whole network.
     */
    public void sendBroadcastMsg() {
        // No recipient id is set, unlike the one-agent chat in AgentFragment, which fills toId.
        ShareMsgReq req = new ShareMsgReq();
        req.fromName = APP.NAME;
        req.fromCompany = APP.COMPANY;
        req.toType = "Network";
        req.toName = getString(R.string.my_network);
        IrxMsgShareDialogFragment fragment = new IrxMsgShareDialogFragment();
        Bundle bundle = new Bundle();
        // The "from" value differs per caller; AgentFragment passes "from_list_share_agent" for a
        // single agent.
        bundle.putString("from", "from_broadcast_network");
        bundle.putParcelable("shared_message", req);
        fragment.setArguments(bundle);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        fragment.show(getSupportFragmentManager(), "MsgShareFragment");
    }

    /**
     * Opens the phone's contacts to invite agents by SMS.
     */
    public void inviteAgent() {
        startActivity(new Intent(this, ContactsListActivity.class).putExtra("Mode", "sms"));
    }

    /**
     * Shows on the menu the count of notifications not yet listed and of unread conversations,
     * or no count when there are none.
     */
    public void budgeShowhide() {
        try {
            // The count is the stored list's length minus the length recorded when the list was
            // last shown; for example, 7 stored and 4 seen gives 3. A missing list reads as "[]",
            // so the count is 0, and unparsable JSON drops to 0 in the catch.
            notificationCount = new JSONArray(IRXSharedPreferences.getString("notification", "[]", this)).length()
                    - IRXSharedPreferences.getInt("notification_seen", 0, this);
        } catch (Exception e) {
            notificationCount = 0;
        }
        // Rebuilds the menu so onPrepareOptionsMenu redraws both titles.
        supportInvalidateOptionsMenu();
    }

    /**
     * Lists the notifications; those stored now count as seen.
     */
    public void showNotifications() {
        try {
            // Only the stored value changes here. notificationCount and the menu update on the
            // next budgeShowhide call, after which the count is 0 until APP.sendNotification
            // appends another entry.
            IRXSharedPreferences.putInt("notification_seen",
                    new JSONArray(IRXSharedPreferences.getString("notification", "[]", this)).length(), this);
        } catch (Exception e) {
            // If the list can't be parsed, the seen count stays as it was, but the list still
            // opens.
            e.printStackTrace();
        }
        NotificationFragment notifications = new NotificationFragment();
        notifications.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        notifications.show(getSupportFragmentManager(), "NotificationFragment");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The sign-out reply: the session ends here.
     */
    @Override
    public void onResponse(JSONObject o) {
        stopSppiner();
        // APP.logout clears the stored user and the globals, then opens log-in on a fresh task.
        APP.getInstance().logout();
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // Only the spinner stops; the session stays as it is.
        stopSppiner();
        new IDialogBox(this, "IRX", e.getMessage());
    }
}
