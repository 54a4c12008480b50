/*
 * Drives the app's feed screen end to end under Robolectric against the test server reached
 * through AppTest. Each test registers its own user, often seeds posts through the server's API,
 * logs in and then clicks through the feed's RecyclerView, the post form, its pickers and the
 * comments screen. Outcomes are checked twice: on screen, and in the server's own listing fetched
 * with newest. Row 0 of the feed is a header holding the post buttons, so record i of the
 * adapter's list sits at row i + 1. Background work is never assumed finished; every wait polls a
 * condition with waitUntil.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.feeds.adapter.FeedAdapter;
import com.fentarex.irx.android.feeds.gui.FeedCommentsFragment;
import com.fentarex.irx.android.feeds.gui.PostFeedPhotoFragment;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.WebviewActivity;
import com.fentarex.irx.android.widget.YoutubeVideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class FeedTest extends AppTest {

    /** Posts to the feed over the server's API, as the post form does; the new post's id. */
    static String post(String[] session, String... fields) throws Exception {
        // The reply nests the new id under response.data.id; any other shape fails with a
        // JSONException instead of answering null.
        return call("POST", "timelineContents", session, fields).getJSONObject("response").getJSONObject("data").getString("id");
    }

    private static RecyclerView feed(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.list_feed);
    }

    private static int records(RecyclerView list) {
        // Counts the adapter's records, not the RecyclerView's rows, so the header row is left out
        // of the number.
        return ((FeedAdapter) list.getAdapter()).getList().length();
    }

    private static boolean onTop(RecyclerView list, String postId) {
        // Record 0 is the top post, shown at row 1 below the header; the length check matters
        // because optJSONObject(0) gives null on an empty list, and optString gives "" for a
        // missing id, which no real post id equals.
        return records(list) > 0 && postId.equals(((FeedAdapter) list.getAdapter()).getList().optJSONObject(0).optString("id"));
    }

    /** The newest shown fragment of that kind on the main screen. */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> kind) {
        // A one-slot array lets the polling lambda hand its find back out, since a lambda can only
        // capture effectively final locals.
        Object[] found = new Object[1];
        waitUntil(() -> {
            // Cleared on each poll so that a fragment seen earlier but no longer resumed is not
            // returned.
            found[0] = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only resumed fragments count, and the loop keeps the last match in the manager's
                // list, so with two of a kind present the later one wins.
                if (kind.isInstance(f) && f.isResumed()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    /** Picks the named entry in the picker the field opened. */
    private static void pick(MainActivity main, String name) {
        CustomDialog dialog = shown(main, CustomDialog.class);
        ListView list = (ListView) dialog.getView().findViewById(R.id.list);
        // The picker fills its list after it opens, so the adapter is awaited before any item is
        // read.
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a Map matched on its "name" entry, such as "Mumbai" for the city field.
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                // performItemClick needs a row view; getView(i, null, list) builds a fresh one,
                // which works whether or not that row is on screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Returning only once the dialog is removed keeps the next click from landing
                // while the picker is still on top.
                waitUntil(() -> !dialog.isAdded());
                return;
            }
        }
        // A name found in no item fails at once instead of running into a timeout.
        throw new AssertionError(name + " is not offered");
    }

    private static void idle(MainActivity main) {
        // The null case covers a screen that has never opened a progress dialog; otherwise it
        // waits until that dialog is no longer showing.
        waitUntil(() -> main.mProgressDialog == null || !main.mProgressDialog.isShowing());
    }

    /** The poster's newest post, as the server lists it. */
    private static JSONObject newest(String[] session) throws Exception {
        // session[0] goes out as profile_id, and the first entry of results is taken, so the
        // server's list is expected newest first.
        return call("GET", "getTimelineContent", session, "profile_id", session[0]).getJSONObject("response")
                .getJSONObject("data").getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void gossipPostNeedsAMessageAndShowsOnTopWithItsPlace() throws Exception {
        addUser("gossip@feed.example", "9876500102", "pw102");
        MainActivity main = logIn("9876500102", "pw102");
        RecyclerView list = feed(main);
        waitUntil(() -> list.getAdapter() != null);
        // Row 0 is the header; its agent container opens the post form, while its imgDeal,
        // imgPhoto and imgVideo buttons open the same form for the other kinds of post.
        row(list, 0).findViewById(R.id.lnr_agent_container).performClick();
        PostFeedPhotoFragment form = shown(main, PostFeedPhotoFragment.class);
        View view = form.getView();
        // Saving with an empty title is refused with a toast before anything reaches the server.
        view.findViewById(R.id.btn_create_save).performClick();
        assertEquals("Please write your message...", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.title)).setText("Prices are up in the lake district");
        // The project field gets its click listener only some time after the form opens, so
        // picking waits for it.
        waitUntil(() -> view.findViewById(R.id.project).hasOnClickListeners());
        view.findViewById(R.id.city).performClick();
        pick(main, "Mumbai");
        // Choosing a city can show a progress dialog; the project picker is opened only after that
        // dialog has gone.
        idle(main);
        view.findViewById(R.id.project).performClick();
        pick(main, "Lake Homes");
        // Picking a project rewrites the description line from the chosen project and city.
        assertEquals("About Lake Homes, Mumbai...", text(view, R.id.txv_feed_media_desc));
        view.findViewById(R.id.btn_create_save).performClick();
        waitUntil(() -> !form.isAdded());

        String[] session = session("9876500102", "pw102");
        JSONObject post = newest(session);
        assertEquals("Prices are up in the lake district", post.getString("title"));
        // The server must hold the codes the city and project picks map to, not their display
        // names.
        assertEquals("1047", post.getString("feed_city"));
        assertEquals("101", post.getString("feed_project"));
        assertTrue(post.getString("thumb_url").startsWith(server.url() + "media/"));
        // Once the form closes the feed reloads by itself; the new post becomes record 0 and so
        // row 1.
        waitUntil(() -> onTop(list, post.optString("id")));
        assertEquals("Prices are up in the lake district", text(row(list, 1), R.id.txv_feed_media_title));
        assertEquals("About Lake Homes, Mumbai...", text(row(list, 1), R.id.txv_feed_media_desc));
    }

    @Test
    public void dealPostNeedsAValueAndAPlace() throws Exception {
        addUser("deal@feed.example", "9876500103", "pw103");
        MainActivity main = logIn("9876500103", "pw103");
        RecyclerView list = feed(main);
        waitUntil(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.imgDeal).performClick();
        PostFeedPhotoFragment form = shown(main, PostFeedPhotoFragment.class);
        View view = form.getView();
        ((EditText) view.findViewById(R.id.title)).setText("4500000");
        // The typed value is shown in lakhs: 4500000 / 100000 = 45.0, hence "45.0 Lacs".
        assertEquals("For \u20b9 45.0 Lacs", text(view, R.id.tv_budget));
        view.findViewById(R.id.btn_create_save).performClick();
        // A value alone is not enough; with no city picked the save is refused.
        assertEquals("Please provide budget/project/location...", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> view.findViewById(R.id.project).hasOnClickListeners());
        view.findViewById(R.id.city).performClick();
        pick(main, "Pune");
        idle(main);
        // Picking a city fills the location line.
        assertEquals("in Pune", text(view, R.id.tv_location));
        view.findViewById(R.id.btn_create_save).performClick();
        waitUntil(() -> !form.isAdded());
        JSONObject post = newest(session("9876500103", "pw103"));
        // The stored title is a fixed deal text, not the number typed into the title field.
        assertEquals("I just completed a deal...", post.getString("title"));
        assertEquals("1049", post.getString("feed_city"));
        waitUntil(() -> onTop(list, post.optString("id")));
        // The feed row's description is built from the picked city.
        assertEquals("In Pune...", text(row(list, 1), R.id.txv_feed_media_desc));
    }

    @Test
    public void photoPostGoesThroughTheUpload() throws Exception {
        addUser("photo@feed.example", "9876500104", "pw104");
        MainActivity main = logIn("9876500104", "pw104");
        RecyclerView list = feed(main);
        waitUntil(() -> list.getAdapter() != null);
        // The photo button leaves the main screen for ProfilePictureActivity; Button02 there
        // confirms the photo and that screen finishes.
        row(list, 0).findViewById(R.id.imgPhoto).performClick();
        ProfilePictureActivity picture = next(ProfilePictureActivity.class);
        takePhoto(picture, Color.BLUE);
        picture.findViewById(R.id.Button02).performClick();
        waitUntil(picture::isFinishing);
        // The main screen comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // Looked up only after main is resumed, because shown accepts resumed fragments only and a
        // fragment cannot be resumed while its activity is not.
        PostFeedPhotoFragment form = shown(main, PostFeedPhotoFragment.class);
        ((EditText) form.getView().findViewById(R.id.title)).setText("Our new office");
        // The title also appears in the form's preview line as it is typed.
        assertEquals("Our new office", text(form.getView(), R.id.txv_feed_media_title));
        form.getView().findViewById(R.id.btn_create_save).performClick();
        waitUntil(() -> !form.isAdded());
        JSONObject post = newest(session("9876500104", "pw104"));
        assertEquals("Our new office", post.getString("title"));
        // A photo post keeps its upload in url, under the test server's media path.
        assertTrue(post.getString("url").startsWith(server.url() + "media/"));
        waitUntil(() -> onTop(list, post.optString("id")));
        assertEquals("Our new office", text(row(list, 1), R.id.txv_feed_media_title));
    }

    @Test
    public void videoTextOpensTheAdFormWithWhatItSays() {
        addUser("video@feed.example", "9876500105", "pw105");
        MainActivity main = logIn("9876500105", "pw105");
        RecyclerView list = feed(main);
        waitUntil(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.imgVideo).performClick();
        View view = shown(main, PostFeedPhotoFragment.class).getView();
        // With an empty title, saving starts no activity; idle makes the check run after any
        // progress dialog has closed.
        view.findViewById(R.id.btn_create_save).performClick();
        idle(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A text that names no place opens nothing, and the screen is free again.
        ((EditText) view.findViewById(R.id.title)).setText("2 BHK flat for rent");
        view.findViewById(R.id.btn_create_save).performClick();
        idle(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) view.findViewById(R.id.title)).setText("3 BHK apartment for sale in Powai, Mumbai at 1.5 Cr");
        assertEquals("3 BHK apartment for sale in Powai, Mumbai at 1.5 Cr", text(view, R.id.txv_feed_media_title));
        // Robolectric's getNextStartedActivity removes the intent it returns, so the poll stores
        // it in the array and the assertions read it from there.
        view.findViewById(R.id.btn_create_save).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AddPropertyOrRequirementActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("VIDEO_ADD", started[0].getStringExtra("COMING_FROM"));
        Result result = (Result) started[0].getSerializableExtra("DATA");
        // The fields come from the text: 3 from "3 BHK", Sell from "for sale", Apartment from
        // "apartment", Mumbai from the city, and a budget of 1.5 × 10000000 = 15000000 from "1.5
        // Cr".
        assertEquals("3", result.getBedroom());
        assertEquals("Sell", result.getType());
        assertEquals("Apartment", result.getSubCat());
        assertEquals("15000000", result.getBudget());
        assertEquals("Mumbai", result.getCityName());
        assertEquals("13", result.getLocation().getId());
    }

    /** Logs in and waits for the feed to show the post on top. */
    private static RecyclerView feedWith(String mobile, String password, String postId) {
        RecyclerView list = feed(logIn(mobile, password));
        // Both conditions are polled together, because the seeded post can only be on top once the
        // first page has loaded.
        waitUntil(() -> list.getAdapter() != null && onTop(list, postId));
        return list;
    }

    private static int icon(View row, int id) {
        // Index 0 of getCompoundDrawables is the left drawable; its shadow reports the resource it
        // was built from, so a state can be compared as an id such as irx_icon_like_yellow_filled.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        addUser("like@feed.example", "9876500106", "pw106");
        String[] session = session("9876500106", "pw106");
        // Seeded through the API so the test starts at the feed with this post on top, at row 1.
        String id = post(session, "title", "Like this one", "type", "Image");
        RecyclerView list = feedWith("9876500106", "pw106", id);
        assertEquals("Like", text(row(list, 1), R.id.imgLike));
        row(list, 1).findViewById(R.id.imgLike).performClick();
        // The label carries the count once there is one: "Like" with none, "1 Like" after one.
        waitUntil(() -> text(row(list, 1), R.id.imgLike).equals("1 Like"));
        assertEquals(R.drawable.irx_icon_like_yellow_filled, icon(row(list, 1), R.id.imgLike));
        assertEquals("1", newest(session).getString("like_count"));

        // Taking the like back asks first.
        row(list, 1).findViewById(R.id.imgLike).performClick();
        // Confirming with the positive button sends the unlike; label, icon and the server's count
        // all go back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(row(list, 1), R.id.imgLike).equals("Like"));
        assertEquals(R.drawable.irx_icon_like_grey_filled, icon(row(list, 1), R.id.imgLike));
        assertEquals("0", newest(session).getString("like_count"));
        // The server clears fav_id to "0" as well as the count.
        assertEquals("0", newest(session).getString("fav_id"));
    }

    @Test
    public void shareSendsThePostAndTheServerKeepsIt() throws Exception {
        addUser("share@feed.example", "9876500107", "pw107");
        String[] session = session("9876500107", "pw107");
        String id = post(session, "title", "Share this one", "type", "Image", "url", "https://www.youtube.com/watch?v=share107");
        RecyclerView list = feedWith("9876500107", "pw107", id);
        row(list, 1).findViewById(R.id.iv_share).performClick();
        // The share goes through a chooser; the real send intent is in its EXTRA_INTENT, and its
        // text starts with the title, a newline and the post's url.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("Share this one\nhttps://www.youtube.com/watch?v=share107"));

        // The list's record gets its shared_id only after the server answers, so the test waits
        // for it to leave "0".
        waitUntil(() -> !"0".equals(((FeedAdapter) list.getAdapter()).getList().optJSONObject(0).optString("shared_id")));
        JSONObject post = newest(session);
        assertEquals(post.getString("shared_id"), ((FeedAdapter) list.getAdapter()).getList().optJSONObject(0).getString("shared_id"));
        assertEquals("1", post.getString("share_count"));
        assertEquals("Feed shared successfully", ShadowToast.getTextOfLatestToast());
        // Only the share icon turns yellow; the like icon stays grey.
        assertEquals(R.drawable.irx_icon_like_yellow_filled, icon(row(list, 1), R.id.iv_share));
        assertEquals(R.drawable.irx_icon_like_grey_filled, icon(row(list, 1), R.id.imgLike));
    }

    @Test
    public void callThePosterAndOpenTheirProfile() throws Exception {
        // The poster's map supplies the id checked against the profile intent at the end.
        Map<String, String> poster = addUser("poster@feed.example", "9876500108", "pw108");
        String id = post(session("9876500108", "pw108"), "title", "Call me about this", "type", "Image");
        addUser("caller@feed.example", "9876500109", "pw109");
        // The caller is a second user, so the post on top belongs to someone else.
        RecyclerView list = feedWith("9876500109", "pw109", id);
        addDialer();

        assertEquals("Do you want to call Agent 9876500108",
                dialogAfter(() -> row(list, 1).findViewById(R.id.imgCall).performClick()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] dialed = new Intent[1];
        // The dial intent is started only after the confirm, so it is polled for and kept in the
        // array.
        waitUntil(() -> (dialed[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent started = dialed[0];
        // ACTION_DIAL with a tel: URI of the poster's number opens the dialer without placing a
        // call.
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:9876500108", started.getDataString());

        // The row's imgFB button opens the poster's profile, passing their id and contact name as
        // extras.
        row(list, 1).findViewById(R.id.imgFB).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileFragment.class.getName(), profile.getComponent().getClassName());
        assertEquals(poster.get("id"), profile.getStringExtra("ID"));
        assertEquals("Agent 9876500108", profile.getStringExtra("contact_name"));
    }

    @Test
    public void mediaOpensAsPhotoVideoOrPage() throws Exception {
        addUser("media@feed.example", "9876500110", "pw110");
        String[] session = session("9876500110", "pw110");
        // Posted oldest first, so the feed shows the blog at row 1, the video at row 2 and the
        // photo at row 3.
        post(session, "title", "Site photo", "type", "Image", "url", server.url() + "media/site.png");
        post(session, "title", "Walkthrough video", "type", "Video", "url", "https://www.youtube.com/watch?v=walk110");
        String id = post(session, "title", "Market report", "type", "blog", "url", "https://blog.example/report");
        RecyclerView list = feedWith("9876500110", "pw110", id);

        // A blog post's thumbnail opens a web page titled with the post's title.
        row(list, 1).findViewById(R.id.iv_thumbnail).performClick();
        WebviewActivity page = next(WebviewActivity.class);
        assertEquals("Market report", page.getTitle().toString());

        // Only the video row is checked for the play icon over its thumbnail.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_play_icon).getVisibility());
        row(list, 2).findViewById(R.id.iv_thumbnail).performClick();
        YoutubeVideoActivity video = next(YoutubeVideoActivity.class);
        assertEquals("https://www.youtube.com/watch?v=walk110", video.getIntent().getStringExtra("feed_link"));

        // feedWith returns just the list, so the main screen is reached through
        // MainActivity.getInstance().
        MainActivity main = MainActivity.getInstance();
        row(list, 3).findViewById(R.id.iv_thumbnail).performClick();
        IrxShowPhotoFragment photo = shown(main, IrxShowPhotoFragment.class);
        // The photo viewer receives the image's URL as the fragment argument photo_url.
        assertEquals(server.url() + "media/site.png", photo.getArguments().getString("photo_url"));
    }

    @Test
    public void commentsListFromTheServerAndANewOneRaisesTheCount() throws Exception {
        addUser("commenter@feed.example", "9876500111", "pw111");
        addUser("reader@feed.example", "9876500112", "pw112");
        String[] session = session("9876500112", "pw112");
        String id = post(session, "title", "What do you think?", "type", "Image");
        // Another user comments before the reader logs in, so the feed's first load already
        // carries the count and the latest comment.
        call("POST", "comments", session("9876500111", "pw111"), "entity_id", id, "entity_name", "timeline", "comment", "Looks good");
        RecyclerView list = feedWith("9876500112", "pw112", id);
        assertEquals("1 Comment", text(row(list, 1), R.id.imgComment));
        assertEquals("Looks good", text(row(list, 1), R.id.comment));

        row(list, 1).findViewById(R.id.imgComment).performClick();
        FeedCommentsFragment comments = shown(MainActivity.getInstance(), FeedCommentsFragment.class);
        ListView rows = (ListView) comments.getView().findViewById(R.id.agent_network);
        // The comments load from the server after the fragment opens, hence the wait for exactly
        // one row.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("Agent 9876500111", ((JSONObject) rows.getAdapter().getItem(0)).getJSONObject("agent").getString("contact_name"));

        ((EditText) comments.getView().findViewById(R.id.msg)).setText("I agree");
        comments.getView().findViewById(R.id.addcomment).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // The new comment is put at position 0, ahead of the older one.
        assertEquals("I agree", ((JSONObject) rows.getAdapter().getItem(0)).getString("comment"));
        assertEquals("Your comment on \"What do you think?\" is posted", ShadowToast.getTextOfLatestToast());
        // The server's comment_count rises from 1 to 2.
        assertEquals("2", newest(session).getString("comment_count"));
        // The feed row switches to the plural label and shows the newest comment.
        waitUntil(() -> text(row(list, 1), R.id.imgComment).equals("2 Comments"));
        assertEquals("I agree", text(row(list, 1), R.id.comment));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        addUser("quiet@feed.example", "9876500113", "pw113");
        String[] session = session("9876500113", "pw113");
        String id = post(session, "title", "Say something", "type", "Image");
        RecyclerView list = feedWith("9876500113", "pw113", id);
        row(list, 1).findViewById(R.id.imgComment).performClick();
        FeedCommentsFragment comments = shown(MainActivity.getInstance(), FeedCommentsFragment.class);
        View add = comments.getView().findViewById(R.id.addcomment);
        // With no comments, row_count_layout shows a prompt in place of rows; its becoming visible
        // marks the end of the load.
        waitUntil(() -> comments.getView().findViewById(R.id.row_count_layout).getVisibility() == View.VISIBLE);
        assertEquals("No comments yet. Be the first to comment.", text(comments.getView(), R.id.row_count));

        ((EditText) comments.getView().findViewById(R.id.msg)).setText("   ");
        // A comment of spaces only is refused with a dialog; the test also expects that toast, the
        // add button still enabled and nothing stored on the server.
        assertEquals("Please write a comment", dialogAfter(add::performClick));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isEnabled());
        assertEquals("0", newest(session).getString("comment_count"));
    }

    @Test
    public void feedListsPostsNewestFirstLoadsTheNextPageAndRefreshes() throws Exception {
        addUser("list@feed.example", "9876500101", "pw101");
        String[] session = session("9876500101", "pw101");
        // Sixteen posts are one more than the first page of 15, so a second page is needed to list
        // them all.
        for (int i = 1; i <= 16; i++) {
            post(session, "title", "List post " + i, "desc", "Desc " + i, "type", "Image", "company_name", "Homes Ltd");
        }
        MainActivity main = logIn("9876500101", "pw101");
        RecyclerView list = feed(main);
        // The first load holds exactly 15 records.
        waitUntil(() -> list.getAdapter() != null && records(list) == 15);
        View header = row(list, 0);
        assertEquals("Hi Agent 9876500101 !", text(header, R.id.txv_agent_name));
        assertEquals("Share something interesting...", text(header, R.id.txv_msg));
        assertEquals("List post 16", text(row(list, 1), R.id.txv_feed_media_title));
        assertEquals("Agent 9876500101", text(row(list, 1), R.id.agent_name));
        assertEquals("Homes Ltd", text(row(list, 1), R.id.location_name));
        assertEquals(15, records(list));

        // Scrolling to the end asks for the next page.
        assertEquals("List post 2", text(row(list, 15), R.id.txv_feed_media_title));
        // Row 15 is record 14, "List post 2", the last of the first page; once the next page
        // arrives, row 16 holds record 15, "List post 1".
        waitUntil(() -> records(list) > 15);
        assertEquals("List post 1", text(row(list, 16), R.id.txv_feed_media_title));
        // The last record has its row too, after the header.
        JSONArray records = ((FeedAdapter) list.getAdapter()).getList();
        // With 16 records, the last one, record 15, lands at row 16.
        assertEquals(records.getJSONObject(records.length() - 1).getString("title"),
                text(row(list, records.length()), R.id.txv_feed_media_title));

        post(session, "title", "List post 17", "type", "Image");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.getFeedFragment().getView().findViewById(R.id.swipeContainer);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, which depends on that field's name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh replaces the list with a fresh first page: 15 records, the new post at row 1,
        // rather than adding to the 16 already loaded.
        waitUntil(() -> records(list) == 15);
        assertEquals("List post 17", text(row(list, 1), R.id.txv_feed_media_title));
        assertEquals("List post 16", text(row(list, 2), R.id.txv_feed_media_title));
    }
}
