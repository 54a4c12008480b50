/*
 * Wraps Google Analytics for the app. init creates the shared GoogleAnalytics instance and Tracker
 * and keeps them in static fields; logEvent sends category, action and label events through that
 * tracker, with the string constants below as the usual values. init must run before the rest is
 * useful: until then both tracker fields are null, so the getters return null and logEvent's send
 * fails inside its own catch. All state is static and shared by every caller.
 */
package com.fentarex.irx.android.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class AnalyticsHelper {
    //region ACTIONS
    public static final String ACTION_AGENT_VIEW = "Agent View";
    public static final String ACTION_AGENT_CALL = "Agent Call";
    public static final String ACTION_AGENT_CHAT = "Agent Chat";
    public static final String ACTION_AGENT_SHARE = "Agent Share";
    public static final String ACTION_AGENT_DELETE = "Agent Delete";
    public static final String ACTION_AGENT_ADD_NETWORK = "Agent Add Network";
    public static final String ACTION_AGENT_REMOVE_NETWORK = "Agent Remove Network";
    //CRASH LOGS
    public static final String ACTION_CRASH_LOGS = "CRASH LOGS";
    public static final String ACTION_REQ_RES_LOGS = "REQUEST RESPONSE LOGS";
    //CTA
    public static final String ACTION_CTA_ADD_NETWORK = "CTA Add Network";
    public static final String ACTION_CTA_APP_UPDATE = "CTA App Updated";
    public static final String ACTION_CTA_APP_UPDATE_CANCELLED = "CTA App Update Cancelled";
    public static final String ACTION_CTA_BROADCAST_TO_NETWORK = "CTA Broadcast To Network";
    public static final String ACTION_CTA_CHAT = "CTA Chat";
    public static final String ACTION_CTA_CREATE_GROUP = "CTA Create Group";
    public static final String ACTION_CTA_DEAL_KI_GHANTI = "CTA Deal Ki Ghanti";
    public static final String ACTION_CTA_GROW_NETWORK = "CTA Grow Network";
    public static final String ACTION_CTA_POST_PROPERTY = "CTA Post Prop";
    public static final String ACTION_CTA_POST_REQUIREMENT = "CTA Post Req";
    public static final String ACTION_CTA_REMOVE_NETWORK = "CTA Remove Network";
    public static final String ACTION_CTA_SHARE_LIST_AGENT = "CTA Share List Agent";
    public static final String ACTION_CTA_SHARE_LIST_PROPERTY = "CTA Share List Property";
    public static final String ACTION_CTA_SHARE_LIST_REQUIREMENT = "CTA Share List Requirement";
    public static final String ACTION_CTA_SHARE_PROPERTY_ON_GROUP = "CTA Share Property On Group";
    public static final String ACTION_CTA_SHARE_REQUIREMENT_ON_GROUP = "CTA Share Requirement On Group";
    public static final String ACTION_CTA_SIGNUP_ATTEMPT = "CTA SignUp Attempt";
    public static final String ACTION_CTA_SIGNUP_SUCCESS = "CTA SignUp Success";
    public static final String ACTION_CTA_SIGNIN_ATTEMPT = "CTA SignIn Attempt";
    public static final String ACTION_CTA_SIGNIN_SUCCESS = "CTA SignIn Success";
    //GROUPS
    public static final String ACTION_GROUP_ADD_PARTICIPANTS = "Group Add Participants";
    public static final String ACTION_GROUP_APPLY = "Group Apply";
    public static final String ACTION_GROUP_CREATE = "Group Create";
    public static final String ACTION_GROUP_DELETE = "Group Delete";
    public static final String ACTION_GROUP_EXIT = "Group Exit";
    public static final String ACTION_GROUP_REMOVE_PARTICIPANTS = "Group Remove Participants";
    public static final String ACTION_GROUP_VIEW = "Group View";
    // PROPERTY
    public static final String ACTION_PROPERTY_ADD_FAV = "Prop Add Fav";
    public static final String ACTION_PROPERTY_CALL = "Prop call";
    public static final String ACTION_PROPERTY_CHAT = "Prop chat";
    public static final String ACTION_PROPERTY_DELETE = "Prop Delete";
    public static final String ACTION_PROPERTY_MATCH = "Prop Match";
    public static final String ACTION_PROPERTY_POST = "Prop Post";
    public static final String ACTION_PROPERTY_REMOVE_FAV = "Prop Remove Fav";
    public static final String ACTION_PROPERTY_SHARE = "Prop Share";
    public static final String ACTION_PROPERTY_SHARE_ON_GROUP = "Prop Share On Group";
    public static final String ACTION_PROPERTY_VIEW = "Prop View";
    // REQUIREMENT
    public static final String ACTION_REQUIREMENT_ADD_FAV = "Req Add Fav";
    public static final String ACTION_REQUIREMENT_CALL = "Req call";
    public static final String ACTION_REQUIREMENT_CHAT = "Req chat";
    public static final String ACTION_REQUIREMENT_DELETE = "Req Delete";
    public static final String ACTION_REQUIREMENT_MATCH = "Req Match";
    public static final String ACTION_REQUIREMENT_POST = "Req Post";
    public static final String ACTION_REQUIREMENT_REMOVE_FAV = "Req Remove Fav";
    public static final String ACTION_REQUIREMENT_SHARE = "Req Share";
    public static final String ACTION_REQUIREMENT_SHARE_ON_GROUP = "Req Share On Group";
    public static final String ACTION_REQUIREMENT_VIEW = "Req View";
    //FEED
    public static final String ACTION_FEED_CALL = "Feed call clicked";
    public static final String ACTION_FEED_COMMENT = "Feed comment";
    public static final String ACTION_FEED_DISLIKE = "Feed Dislike";
    public static final String ACTION_FEED_LIKE = "Feed Like";
    public static final String ACTION_FEED_DEAL_POST = "Deal Posted";
    public static final String ACTION_FEED_PHOTO_POST = "Photo Posted";
    public static final String ACTION_FEED_VIDEO_POST = "Video Posted";
    public static final String ACTION_FEED_GOSSIP_POST = "Gossip Posted";
    public static final String ACTION_FEED_DEAL_CLICK = "Deal Clicked";
    public static final String ACTION_FEED_PHOTO_CLICK = "Photo Clicked";
    public static final String ACTION_FEED_VIDEO_CLICK = "Video Clicked";
    public static final String ACTION_FEED_GOSSIP_CLICK = "Gossip Clicked";
    public static final String ACTION_FEED_SHARE = "Feed Share";
    //endregion

    //region CATEGORIES
    public static final String CATEGORY_AGENT = "Agent";
    public static final String CATEGORY_REQ_RES = "REQ-RES";
    public static final String CATEGORY_CTA = "CTA";
    public static final String CATEGORY_CRASH = "CRASH";
    public static final String CATEGORY_FEED = "Feed";
    public static final String CATEGORY_Group = "Group";
    public static final String CATEGORY_PROPERTY = "Property";
    public static final String CATEGORY_REQUIREMENT = "Requirement";
    public static final String CATEGORY_CHAT = "Chat";
    //endregion

    //region LABELS
    public static final String LABEL_FEED_FROM_FAB = "Floating Button";
    public static final String LABEL_FEED_FROM_HEADER = "From Header";
    //endregion
    public static String SESSION_IDENTIFIER = "";

    // Singleton Instances
    public static Tracker mTrackerGms;
    /**
     * Filled by init with the library's instance for the given context, and kept so the getter can
     * return it later.
     */
    public static GoogleAnalytics mGaGms;

    /**
     * The steps must run in this order: the tracker comes from the GoogleAnalytics instance, and
     * the two enable calls act on that tracker.
     */
    public static void init(Context context) {
        mGaGms = GoogleAnalytics.getInstance(context);
        mGaGms.getLogger().setLogLevel(3);
        mTrackerGms = mGaGms.newTracker("UA-XXXXXXXX-X");

        // The tracker reports uncaught exceptions as exception hits, so crashes reach analytics
        // without explicit logging.
        mTrackerGms.enableExceptionReporting(true);

        // A screen view is sent automatically as each activity starts, so screens need no manual
        // logging.
        mTrackerGms.enableAutoActivityTracking(true);
    }

    /**
     * Public, mutable and null at the start, so any code that reads it must handle null.
     */
    public static Map<String, String> params = null;

    /**
     * Returns null if init has not run yet.
     */
    public static Tracker getGaGmsTracker() {
        return mTrackerGms;
    }

    public static GoogleAnalytics getGaGmsInstance() {
        return mGaGms;
    }

    /**
     * Builds one event hit from category, action and label and sends it through the shared
     * tracker, then logs the label. For example, logEvent(x, CATEGORY_FEED, ACTION_FEED_LIKE,
     * LABEL_FEED_FROM_HEADER) sends category "Feed", action "Feed Like", label "From Header", and
     * writes "From Header" under tag GA.
     */
    public static void logEvent(String screenName, String category, String action, String label) {
        // Catching every Exception means that a null tracker before init, or a failure while
        // sending, is only printed and never reaches the caller.
        try {
            mTrackerGms.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
            Log.i("GA", label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both strings are public static and not final, so they work as shared keys but any class can
     * reassign them.
     */
    public static String NOTIPHI_SHARED_PREF = "Notiphi";
    public static String IS_FIRST_TIME_INSTALL = "isFirstTimeInstall";
}
