/*
 * Prints the visible text of each screen the app reaches as it starts against the replacement
 * server: splash, walkthrough, log-in, then the main feed. One user and three posts are stored
 * before any activity is built, so the feed has content when the main screen asks for it.
 */
package com.fentarex.irx.android.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.irx.android.feeds.adapter.FeedAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The start command (README): runs the launcher screen against the replacement server and prints
 * each screen it reaches, following the splash on. The server first gets a user and a few feed
 * posts, and the user logs in through the log-in screen. Not part of the test run.
 */
@Config(qualifiers = "h1600dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Map<String, String> user = new HashMap<>();
        user.put("contact_name", "Asha Rao");
        user.put("company_name", "Rao Realty");
        user.put("email_address", "asha@feed.example");
        user.put("mobile_number", "9876500199");
        user.put("password", "asha199");
        server.addUser(user);
        // The posts go in under this user's session before the app starts, so they are already
        // stored when the feed is first requested.
        String[] session = session("9876500199", "asha199");
        FeedTest.post(session, "title", "Office rents in Baner are up this quarter", "desc", "About Baner, Pune...",
                "type", "Image", "company_name", "Rao Realty");
        FeedTest.post(session, "title", "I just completed a deal...", "desc", "In Lake Homes, Mumbai...",
                "type", "Image", "company_name", "Rao Realty");
        FeedTest.post(session, "title", "Walkthrough of our new project", "desc", "Place: Whitefield, Bangalore...",
                "type", "Video", "url", "https://www.youtube.com/watch?v=irx-demo", "company_name", "Rao Realty");

        show(Robolectric.buildActivity(IRXSplashActivity.class).setup().get());
        WalkThroughActivity walkThrough = next(WalkThroughActivity.class);
        show(walkThrough);
        walkThrough.findViewById(R.id.txv_lets_start_btn).performClick();
        IRXLoginActivity login = next(IRXLoginActivity.class);
        show(login);
        ((EditText) login.findViewById(R.id.edt_username)).setText(user.get("mobile_number"));
        ((EditText) login.findViewById(R.id.edt_password)).setText(user.get("password"));
        login.findViewById(R.id.btn_login).performClick();
        // After log-in the app passes through the splash a second time before the main screen;
        // that pass is not printed.
        next(IRXSplashActivity.class);
        MainActivity main = next(MainActivity.class);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.list_feed);
        // The feed fills in after the screen appears, so printing at once would show it empty. Two
        // or more laid-out rows means the posts have arrived and been bound.
        waitUntil(() -> feed.getAdapter() != null && ((FeedAdapter) feed.getAdapter()).getList().length() > 0
                && feed.getChildCount() > 1);
        show(main);
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Output shape: "== Name: title", then each text on its own line, indented three spaces.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false if this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text print; empty
        // ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
