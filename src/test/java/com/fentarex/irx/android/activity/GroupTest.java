package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.IrxPendingInvitationFragment;
import com.fentarex.irx.android.groups.gui.AddPrticpints;
import com.fentarex.irx.android.groups.gui.ApplyTrendingGroups;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.groups.gui.ManageGroup;
import com.fentarex.irx.android.groups.gui.MyGroupFragment;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.simplecropimage.CropImage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class GroupTest extends AppTest {

    private static final String PASSWORD = "secret";

    /** A user numbered n (01-99) of this class's range. */
    private static Map<String, String> agent(String n) {
        return addUser("agent" + n + "@group.example", "98765005" + n, PASSWORD);
    }

    /** The user's id and a token of their own, for calls to the server made as them. */
    private static String[] session(Map<String, String> user) throws Exception {
        JSONObject answer = call("GET", "login", new String[]{"", ""}, "username", user.get("email_address"), "password", PASSWORD);
        return new String[]{user.get("id"), answer.getJSONObject("response").getString("token")};
    }

    /** The logged-in user's session. */
    private static String[] me() {
        return new String[]{APP.ID, APP.TOKEN};
    }

    /** Calls the server's API as the session's user; params are names and values. */
    private static JSONObject call(String method, String path, String[] session, String... params) throws Exception {
        StringBuilder url = new StringBuilder(server.url() + "api/" + path + "?user_id=" + session[0] + "&token=" + session[1]);
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static String createGroup(String[] owner, String name, String cityId, Map<String, String>... members) throws Exception {
        StringBuilder participants = new StringBuilder();
        for (Map<String, String> member : members) {
            participants.append(participants.length() > 0 ? "," : "").append(member.get("id"));
        }
        return call("POST", "groups", owner, "name", name, "city_id", cityId, "participants", participants.toString(),
                "cdn_url", "").getJSONObject("response").getJSONObject("data").getString("id");
    }

    /** The group as the session's user sees it on the server. */
    private static JSONObject group(String[] viewer, String groupId) throws Exception {
        return call("GET", "groups/show", viewer, "group_id", groupId).getJSONObject("response").getJSONObject("data").getJSONObject("result");
    }

    /** Ids of the group's members, as the server lists them. */
    private static List<String> memberIds(String[] viewer, String groupId) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray agents = group(viewer, groupId).getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            ids.add(agents.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** Runs the main looper with the clock moving, so screens lay out and draw. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Opens the GROUPS tab wherever it stands among the tabs. */
    private static MyGroupFragment groupsTab(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i) instanceof MyGroupFragment) {
                main.setModuleTabPosition(i);
            }
        }
        waitUntil(() -> MyGroupFragment.getInstance() != null && MyGroupFragment.getInstance().getActivity() == main
                && MyGroupFragment.getInstance().isResumed());
        frames();
        return MyGroupFragment.getInstance();
    }

    /** Waits for the dialog screen of that kind to show and returns it. */
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> kind) {
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment fragment : manager.getFragments()) {
                if (kind.isInstance(fragment) && fragment.isResumed()) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
        });
        frames();
        return kind.cast(found[0]);
    }

    /**
     * The rows of a list: a recycler view's laid-out rows, or the rows a list's adapter makes (the
     * group's member list only grows to show them all when drawn).
     */
    private static List<View> rows(View list) {
        frames();
        List<View> rows = new ArrayList<>();
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                rows.add(listView.getAdapter().getView(i, null, listView));
            }
        } else {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                rows.add(((ViewGroup) list).getChildAt(i));
            }
        }
        return rows;
    }

    /** The row whose texts include the text. */
    private static View row(View list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The visible texts in the view, each followed by "|"; a list's by its rows. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ListView) {
            for (View row : rows(view)) {
                all.append(texts(row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void waitForText(View view, String text) {
        try {
            waitUntil(() -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(view), e);
        }
    }

    /** Opens a group from the GROUPS tab's list. */
    private static CreateGroup openGroup(MyGroupFragment tab, String name) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        waitForText(list, name);
        row(list, name).performClick();
        CreateGroup detail = shown(tab.getFragmentManager(), CreateGroup.class);
        waitForText(detail.getView().findViewById(R.id.list_view), "Agent");
        return detail;
    }

    /** Picks the city in the city picker the field opens. */
    private static void pickCity(Fragment screen, int fieldId, String city) {
        waitUntil(() -> {
            screen.getView().findViewById(fieldId).performClick();
            CustomDialog picker = shown(screen.getFragmentManager(), CustomDialog.class);
            ListView cities = (ListView) picker.getView().findViewById(R.id.list);
            if (cities.getAdapter() != null && cities.getAdapter().getCount() > 0) {
                ((CheckBox) row(cities, city).findViewById(R.id.checkBox1)).setChecked(true);
                return true;
            }
            picker.dismiss();
            return false;
        });
        frames();
    }

    /**
     * Takes a photo with the camera, crops and uploads it on the photo screen the app opened; then
     * the main screen comes back.
     */
    private static void uploadPhoto() throws Exception {
        android.content.Intent[] intent = new android.content.Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ProfilePictureActivity.class.getName(), intent[0].getComponent().getClassName());
        ActivityController<ProfilePictureActivity> screen = Robolectric.buildActivity(ProfilePictureActivity.class, intent[0]).setup();
        ProfilePictureActivity picture = screen.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        picture.findViewById(R.id.Button01).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(picture).getNextStartedActivityForResult();
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = picture.getContentResolver().openOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picture).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        ShadowActivity.IntentForResult crop = shadowOf(picture).getNextStartedActivityForResult();
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(picture).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
        picture.findViewById(R.id.Button02).performClick();
        waitUntil(picture::isFinishing);
        screen.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(MainActivity.getInstance());
        screen.stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myGroupsShowOnTheGroupsTab() throws Exception {
        Map<String, String> owner = agent("01");
        Map<String, String> member = agent("02");
        createGroup(session(owner), "Harbour Brokers", "1", member, agent("03"));

        MyGroupFragment tab = groupsTab(logIn(member.get("email_address"), PASSWORD));
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        waitForText(list, "Harbour Brokers");
        assertEquals("Harbour Brokers|Agent 9876500501|Mumbai|", texts(row(list, "Harbour Brokers")));
    }

    @Test
    public void createGroupWithCityPhotoAndParticipants() throws Exception {
        Map<String, String> owner = agent("10");
        Map<String, String> first = agent("11");
        Map<String, String> second = agent("12");
        first.put("city_id", "2");
        second.put("city_id", "2");
        MainActivity main = logIn(owner.get("mobile_number"), PASSWORD);
        MyGroupFragment tab = groupsTab(main);
        shadowOf(main).clickMenuItem(R.id.menu_create);
        CreateGroup form = shown(tab.getFragmentManager(), CreateGroup.class);
        View create = form.getView().findViewById(R.id.btn_create_save);
        assertEquals("Please enter Group Name", toastAfter(create::performClick));

        ((EditText) form.getView().findViewById(R.id.group_name)).setText("Pune Partners");
        pickCity(form, R.id.location, "Pune");
        form.getView().findViewById(R.id.profile_image).performClick();
        uploadPhoto();
        form.getView().findViewById(R.id.add_people).performClick();
        AddPrticpints agents = shown(form.getFragmentManager(), AddPrticpints.class);
        ((SearchView) agents.getView().findViewById(R.id.search_view)).setQuery("Agent 987650051", true);
        RecyclerView found = (RecyclerView) agents.getView().findViewById(R.id.list_view);
        waitForText(found, "Agent 9876500512");
        row(found, "Agent 9876500511").findViewById(R.id.imgInterested).performClick();
        row(found, "Agent 9876500512").findViewById(R.id.imgInterested).performClick();
        agents.dismiss();
        waitForText(form.getView().findViewById(R.id.list_view), "Agent 9876500512");

        frames();
        create.performClick();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list_view);
        waitForText(list, "Pune Partners");
        JSONObject group = call("GET", "user/groups", me()).getJSONObject("response").getJSONObject("data")
                .getJSONArray("results").getJSONObject(0);
        assertEquals("Pune Partners", group.getString("name"));
        assertEquals("Pune", group.getJSONObject("city").getString("name"));
        assertTrue(group.getString("photo_url").startsWith(server.url() + "media/"));
        List<String> members = memberIds(me(), group.getString("id"));
        assertEquals(3, members.size());
        assertTrue(members.contains(first.get("id")) && members.contains(second.get("id")));
    }
}
