/*
 * The application object holds the signed-in user's session and profile in static fields, the
 * server endpoints, and a registry of list adapters, one per MODULE, shared by every screen.
 * getPreferences loads the stored session into the globals, and setPreferences writes the session
 * and then reloads it. init and logout both reset AppData and empty the registry, so lists start
 * afresh. The class also raises the update dialog, stores and posts notifications, and counts
 * unread conversations, handing screen work to the main thread and asking MainActivity to refresh
 * its menu counts.
 */
package com.fentarex.irx.android.app;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.fentarex.irx.android.activity.CustomActivityOnCrash;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.IRXLoginActivity;
import com.fentarex.irx.android.activity.IRXSplashActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.AgentRequirementAdapter;
import com.fentarex.irx.android.agent.adapter.IRXAgentPropertyAdapter;
import com.fentarex.irx.android.agent.adapter.IrxAgentAdapter;
import com.fentarex.irx.android.agent.adapter.IrxNetworkAgentAdapter;
import com.fentarex.irx.android.agent.bean.AgentSearch;
import com.fentarex.irx.android.common.adapter.ConversationAdapter;
import com.fentarex.irx.android.common.adapter.IRXMatchingPropertyAdapter;
import com.fentarex.irx.android.common.adapter.IRXMatchingRequirementsAdapter;
import com.fentarex.irx.android.common.adapter.IRXMyFavPropertyAdapter;
import com.fentarex.irx.android.common.adapter.IRXMyFavRequirementAdapter;
import com.fentarex.irx.android.common.adapter.IRXNotificationAdapter;
import com.fentarex.irx.android.common.adapter.IrxPendingInvitationAdapter;
import com.fentarex.irx.android.common.adapter.MessageAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsPropertyAdapter;
import com.fentarex.irx.android.common.adapter.MyLeadsRequirementAdapter;
import com.fentarex.irx.android.common.adapter.SharePropertyAdapter;
import com.fentarex.irx.android.common.adapter.ShareRequirementAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.constants.IRXConstants;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.feeds.adapter.FeedAdapter;
import com.fentarex.irx.android.feeds.adapter.FeedCommentsAdapter;
import com.fentarex.irx.android.feeds.bean.FeedSearch;
import com.fentarex.irx.android.gcm.GCMUtils;
import com.fentarex.irx.android.groups.adapter.AddParticipntAdapter;
import com.fentarex.irx.android.groups.adapter.MyGroupAdapter;
import com.fentarex.irx.android.groups.adapter.SearchParticipntsAdapter;
import com.fentarex.irx.android.groups.adapter.TrendingGroupAdapter;
import com.fentarex.irx.android.groups.gui.GroupSearch;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.property.bean.PropertySearch;
import com.fentarex.irx.android.requirement.adapter.RequirementAdapter;
import com.fentarex.irx.android.requirement.bean.LeadSearch;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.sharedprefs.PreferenceModal;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.widget.CustomAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The application: session and profile globals, configuration, the list-adapter registry and the
 * session's start and end.
 */
public class APP extends Application {

    /**
     * The server the app talks to; the system property "irx.server" points it elsewhere.
     */
    public static final String SERVER = System.getProperty("irx.server", "http://127.0.0.1:8099/");
    /**
     * Every endpoint derives from SERVER, so the one property moves them all together.
     */
    public static final String IRX_BASE_URL = SERVER + "api/";
    public static final String IRX_NEW_BASE_URL = SERVER + "api/v2/";
    public static final String IRX_BASE = SERVER + "irx";
    public static final String QDP_BASE = SERVER + "qdp/";
    public static final int APP_ID = 1001;
    public static final String APP_SEC = "irx-app-secret";
    public static final String GOOGLE_PROJECT_ID = "irx-project";
    public static final String[] randomURLs = {SERVER + "static/property1.png", SERVER + "static/property2.png"};

    /**
     * getPreferences fills most of these, and they are empty strings when no one is signed in;
     * _ID_ copies ID. OTHER_ID and the two MATCHING_ ids are not loaded there.
     */
    public static String ID = "", _ID_ = "", TOKEN = "", USER_EMAIL_OR_MOBILE = "", PASSWORD = "", EMAIL = "",
            MOBILE = "", NAME = "", COMPANY = "", IMAGE = "", CITY_ID = "", CITY_NAME = "", LOCATION_ID = "",
            LOCATION_NAME = "", SEARCH_CITY_ID = "", SEARCH_CITY_NAME = "", FACEBOOK_ID = "", FACEBOOK_TOKEN = "",
            GOOGLE_ID = "", GOOGLE_TOKEN = "", OTHER_ID = "", MATCHING_PROPERTIES_REQ_ID = "",
            MATCHING_REQUIREMENTS_PROP_ID = "";
    public static int AGENT_COUNT, PROPERTY_COUNT, REQUIREMENT_COUNT;
    /** Conversations with unseen messages in the last conversation list from the server. */
    public static int UNREAD_CONVERSATION_COUNT;

    /**
     * Each name is a registry key for getAdapter and a key for AppData searches. ADD_GROUP and
     * AGENT_PROJECT have no case in createAdapter, so getAdapter throws for them.
     */
    public enum MODULE {
        AGENT, NETWORK, GROUPAGENT, ADD_GROUP, ADDAGENT, PROPERTY, FAV_PROPERTY, MATCH_PROPERTY,
        MATCH_LEAD_PROPERTY, REQUIREMENT, FAV_REQUIREMENT, MATCH_REQUIREMENT, MATCH_LEAD_REQUIREMENT,
        TRENDINGGROUP, MYGRPOOUP, NEWS_FEED, FEED_COMMENT, AGENT_PROPERTY, AGENT_REQUIREMENT, AGENT_PROJECT,
        SHARE_PROPERTY, SHARE_REQUIREMENT, CONVERSATION, MESSAGE, NOTIFICATION, PENDING_INVITATION
    }

    private static APP instance;
    private static Context context;
    /**
     * Keyed by MODULE name and guarded by the APP class lock, which getAdapter, as a static
     * synchronized method, and the blocks in init and logout all take.
     */
    private static HashMap<String, Object> adapters = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the SDK setup below, and any later static call, can use getContext.
        instance = this;
        context = getApplicationContext();
        FacebookSdk.sdkInitialize(context);
        AnalyticsHelper.init(context);
        CustomActivityOnCrash.install(context);
    }

    public static APP getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The list adapters are shared process-wide, one per module, made on first use.
     */
    public static synchronized Object getAdapter(String moduleName) {
        Object adapter = adapters.get(moduleName);
        if (adapter == null) {
            // MODULE.valueOf throws for a name that isn't a constant, and createAdapter throws for
            // a module with no case, so nothing is stored in either case.
            adapter = createAdapter(MODULE.valueOf(moduleName));
            adapters.put(moduleName, adapter);
        }
        return adapter;
    }

    private static Object createAdapter(MODULE module) {
        switch (module) {
            case CONVERSATION:
                return new ConversationAdapter(getContext());
            case MESSAGE:
                return new MessageAdapter(getContext());
            case NOTIFICATION:
                return new IRXNotificationAdapter(getContext());
            case MYGRPOOUP:
                return new MyGroupAdapter(context);
            case TRENDINGGROUP:
                return new TrendingGroupAdapter(context);
            case GROUPAGENT:
                return new SearchParticipntsAdapter(context);
            case ADDAGENT:
                return new AddParticipntAdapter(context);
            case PENDING_INVITATION:
                return new IrxPendingInvitationAdapter(context);
            case NEWS_FEED:
                return new FeedAdapter(context, new JSONArray());
            case FEED_COMMENT:
                return new FeedCommentsAdapter(context);
            case PROPERTY:
                return new PropertyAdapter(context);
            case SHARE_PROPERTY:
                return new SharePropertyAdapter(context, new JSONArray());
            case SHARE_REQUIREMENT:
                return new ShareRequirementAdapter(context, new JSONArray());
            case MATCH_REQUIREMENT:
                return new IRXMatchingRequirementsAdapter(context);
            case AGENT:
                return new IrxAgentAdapter(context);
            case NETWORK:
                return new IrxNetworkAgentAdapter(context);
            case AGENT_PROPERTY:
                return new IRXAgentPropertyAdapter(context);
            case AGENT_REQUIREMENT:
                return new AgentRequirementAdapter(context);
            case REQUIREMENT:
                return new RequirementAdapter(context);
            case MATCH_PROPERTY:
                return new IRXMatchingPropertyAdapter(context);
            case MATCH_LEAD_PROPERTY:
                return new MyLeadsPropertyAdapter(context);
            case MATCH_LEAD_REQUIREMENT:
                return new MyLeadsRequirementAdapter(context);
            case FAV_PROPERTY:
                return new IRXMyFavPropertyAdapter(context);
            case FAV_REQUIREMENT:
                return new IRXMyFavRequirementAdapter(context);
            default:
                throw new IllegalArgumentException("No list for " + module);
        }
    }

    /**
     * Stores the search under the module its kind belongs to.
     */
    public void setSearch(Search s) {
        // The first instanceof match wins. Any other Search type, or null, is not stored.
        MODULE module = s instanceof PropertySearch ? MODULE.PROPERTY
                : s instanceof AgentSearch ? MODULE.AGENT
                : s instanceof LeadSearch ? MODULE.REQUIREMENT
                : s instanceof GroupSearch ? MODULE.MYGRPOOUP
                : s instanceof FeedSearch ? MODULE.NEWS_FEED : null;
        if (module != null) {
            AppData.setSearch(module.name(), s);
        }
    }

    /**
     * Writes each field of the model and then reloads the globals. Passing a new PreferenceModal,
     * as logout does, therefore overwrites every stored key with that model's defaults.
     */
    public static void setPreferences(PreferenceModal p) {
        putString("id", p.id);
        putString("token", p.token);
        putString("userEmailOrMobile", p.userEmailOrMobile);
        putString("name", p.name);
        putString("email", p.email);
        putString("mobile", p.mobile);
        putString("image", p.image);
        putString("company", p.company);
        putString("password", p.password);
        putString("cityId", p.cityId);
        putString("cityName", p.cityName);
        putString("searchCityId", p.searchCityId);
        putString("searchCityName", p.searchCityName);
        putString("locationId", p.locationId);
        putString("locationName", p.locationName);
        putString("facebookId", p.facebookId);
        putString("facebookToken", p.facebookToken);
        putString("googleId", p.googleId);
        putString("googleToken", p.googleToken);
        getPreferences();
    }

    /**
     * Loads the stored session into the globals; true when it holds a user and a token.
     */
    public static boolean getPreferences() {
        ID = getString("id");
        _ID_ = ID;
        TOKEN = getString("token");
        USER_EMAIL_OR_MOBILE = getString("userEmailOrMobile");
        NAME = getString("name");
        EMAIL = getString("email");
        MOBILE = getString("mobile");
        IMAGE = getString("image");
        COMPANY = getString("company");
        PASSWORD = getString("password");
        CITY_ID = getString("cityId");
        CITY_NAME = getString("cityName");
        SEARCH_CITY_ID = getString("searchCityId");
        SEARCH_CITY_NAME = getString("searchCityName");
        LOCATION_ID = getString("locationId");
        LOCATION_NAME = getString("locationName");
        FACEBOOK_ID = getString("facebookId");
        FACEBOOK_TOKEN = getString("facebookToken");
        GOOGLE_ID = getString("googleId");
        GOOGLE_TOKEN = getString("googleToken");
        // Only the id and token decide; an id with an empty token returns false.
        return !ID.isEmpty() && !TOKEN.isEmpty();
    }

    private static void putString(String key, String value) {
        IRXSharedPreferences.putString(key, value, context);
    }

    private static String getString(String key) {
        // A missing key reads as "", which keeps the globals non-null.
        return IRXSharedPreferences.getString(key, "", context);
    }

    /**
     * Starts the session's lists afresh and registers the device for notifications; the
     * conversation list is loaded for its unread count.
     */
    public void init() {
        AppData.reset();
        synchronized (APP.class) {
            // Emptying the registry drops the old session's adapters and rows, and the next
            // getAdapter builds fresh ones.
            adapters.clear();
        }
        GCMUtils.registerGCM();
        ((ConversationAdapter) getAdapter(MODULE.CONVERSATION.name())).load();
    }

    /**
     * Ends the session: the stored user and the globals are cleared, open screens are told, and
     * log-in shows. Volley threads call it too, so the screen work goes to the main thread.
     */
    public void logout() {
        // Storing a fresh model also reloads the globals through getPreferences.
        setPreferences(new PreferenceModal());
        OTHER_ID = "";
        AppData.reset();
        synchronized (APP.class) {
            adapters.clear();
        }
        // The broadcast and the start of log-in run on the main thread, after the state above is
        // already cleared.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IRXConstants.INTENT_FILTER_LOGOUT));
                Intent intent = new Intent(context, IRXLoginActivity.class);
                // NEW_TASK is needed to start from the application context, and CLEAR_TASK removes
                // the signed-in screens from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * A positive api version or status 1001 forces the update; 1002 offers it, at most once a day.
     */
    public synchronized boolean showAppUpdateDialog(int apiVersion, String statusCode, String msg) {
        final int dialog;
        // For example, apiVersion 2 forces the update whatever the status, while apiVersion 0 with
        // "1002" only offers it.
        boolean force = apiVersion > 0 || "1001".equals(statusCode);
        // Requests answered together ask together: the dialog already shown stands for them.
        if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE || !force && CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
            // A forced dialog already showing absorbs both kinds of request. An optional one
            // absorbs only another optional request, so a forced request can still show over it.
            return true;
        }
        if (force) {
            dialog = CustomAlertDialog.PLAY_STORE_FORCE_DIALOG;
            // Each visible flag is set while the lock is still held, so a second call can't queue
            // a duplicate before the dialog appears.
            CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE = true;
        } else if ("1002".equals(statusCode) && System.currentTimeMillis()
                - IRXSharedPreferences.getLong("app_update_later_time", 0, context) > 24 * 60 * 60 * 1000L) {
            // Offered only when the time stored in app_update_later_time is more than 24 hours
            // (86,400,000 ms) old. A missing value reads as 0, so the first offer always shows.
            dialog = CustomAlertDialog.PLAY_STORE_LATER_DIALOG;
            CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE = true;
        } else {
            // Any other status without a positive api version returns false and shows nothing.
            return false;
        }
        final String message = msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog needs an activity, so it shows only while IRXBaseActivity has a
                // current instance.
                if (IRXBaseActivity.getInstance() != null) {
                    CustomAlertDialog.showDialog(IRXBaseActivity.getInstance(), message, dialog);
                }
            }
        });
        return true;
    }

    /**
     * Shows a system notification that opens the app, and keeps it in the "notification" list.
     */
    public static void sendNotification(Context ctx, String message) {
        try {
            // Appends to the same "notification" list that MainActivity counts. If the stored text
            // won't parse, nothing is stored, but the system notification still shows.
            JSONArray list = new JSONArray(IRXSharedPreferences.getString("notification", "[]", ctx));
            JSONObject item = new JSONObject();
            item.put("message", message);
            // Local time, with no zone in the text.
            item.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
            list.put(item);
            IRXSharedPreferences.putString("notification", list.toString(), ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(ctx, IRXSplashActivity.class);
        // MainActivity reads an extra with the same name to open the notification list.
        intent.putExtra("Notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras the newest call replaces.
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Each notification uses id 1, so a new one replaces the previous one in the shade, while
        // the stored list keeps every message.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.irx_nav_agent_icon)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending);
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
        // The menu refresh is posted to the main thread and skipped when no MainActivity is alive.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().budgeShowhide();
                }
            }
        });
    }

    /**
     * Counts the conversations with unseen messages in the conversation list and shows the count
     * on the main screen's badge.
     */
    public static void unreadConversationCount() {
        // Reads the shared CONVERSATION adapter's current list, creating the adapter if the
        // registry has none.
        JSONArray list = ((ConversationAdapter) getAdapter(MODULE.CONVERSATION.name())).getList();
        int count = 0;
        for (int i = 0; i < list.length(); i++) {
            // Only entries whose "unseen" is exactly 1 count, and non-object entries are skipped;
            // for example, unseen values 1, 0, 1 give 2.
            if (list.optJSONObject(i) != null && list.optJSONObject(i).optInt("unseen") == 1) {
                count++;
            }
        }
        UNREAD_CONVERSATION_COUNT = count;
        if (MainActivity.getInstance() != null) {
            // Rebuilds the menu so onPrepareOptionsMenu shows the new conversation count.
            MainActivity.getInstance().budgeShowhide();
        }
    }
}
