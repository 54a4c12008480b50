package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fentarex.irx.android.volley.IRequestManager;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.simplecropimage.CropImage;
import com.fentarex.irx.server.IrxServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens in Robolectric against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static IrxServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once per JVM and is kept for every later test class, so users and
        // records added by earlier classes are still there.
        if (server == null) {
            server = new IrxServer(0);
            System.setProperty("irx.server", server.url());
        }
    }

    /**
     * Installed apps are signed (the splash logs the signature's hash); this device has no Google
     * advertising-id service.
     */
    @Before
    public void setUpDevice() {
        // Binding to the advertising-id service fails, as it would on a device without it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.fentarex.irx.android.activity").signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    /**
     * Each test is a new start of the app, so it gets a new request queue too: the one kept from an
     * earlier test may hold a request whose answer was never delivered, and Volley holds back every
     * later request for the same URL behind it. Its requests are cancelled when the test ends, so
     * that no late answer reaches the next test's start.
     */
    @Before
    @After
    public void newRequestQueue() throws Exception {
        // The queue is a private static field of IRequestManager, reached by reflection; if that
        // field is renamed, every test fails here.
        Field queue = IRequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // The field stays null until a request has been sent, as before the first test, and then
        // there is nothing to cancel.
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
            ((RequestQueue) queue.get(null)).stop();
            // Clearing the field leaves no old queue for the next test to reuse.
            queue.set(null, null);
        }
    }

    static Map<String, String> addUser(String email, String mobile, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("email_address", email);
        user.put("mobile_number", mobile);
        // The contact name comes from the mobile number: "0700" gives "Agent 0700".
        user.put("contact_name", "Agent " + mobile);
        user.put("company_name", "Homes Ltd");
        user.put("password", password);
        return server.addUser(user);
    }

    /** Logs in through the log-in screen and returns the main screen it leads to. */
    static MainActivity logIn(String username, String password) {
        IRXLoginActivity login = Robolectric.buildActivity(IRXLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The splash screen always comes between the log-in screen and the main screen.
        next(IRXSplashActivity.class);
        return next(MainActivity.class);
    }

    /** Logs in as the user through the log-in screen. */
    static MainActivity logIn(Map<String, String> user) {
        return logIn(user.get("mobile_number"), user.get("password"));
    }

    /** Runs the main looper until the condition holds; network answers arrive meanwhile. */
    static void waitUntil(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, because answers come from real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only what is already due and does not move the clock; frames() moves it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets network threads post their answers to the main looper
                // before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts, checks its class and starts it. */
    static <T extends Activity> T next(Class<T> expected) {
        Intent[] intent = new Intent[1];
        // Each call takes one started intent off the queue, so consecutive next() calls must
        // follow the app's order of screens. The array lets the lambda hand the intent out.
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Runs the action and returns the message of the dialog it shows. */
    static String dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // The latest dialog is compared by identity; if the action shows no new dialog, this times
        // out.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Spinners select as on a device (their listener runs once they are laid out): a rule for the classes that need it. */
    static TestRule realSpinnerSelection() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // The property is cleared after the class, so other classes keep the default
                // selection behaviour.
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** Logs in over the server's API; the user's id and a token of their own. */
    static String[] session(String username, String password) throws Exception {
        JSONObject answer = call("GET", "login", null, "username", username, "password", password).getJSONObject("response");
        // Index 0 is the user id and index 1 the token, which is the order call() reads them in.
        return new String[]{answer.getJSONObject("data").getString("user_id"), answer.getString("token")};
    }

    /** The user's session, logged in anew as another device of theirs would. */
    static String[] session(Map<String, String> user) throws Exception {
        return session(user.get("mobile_number"), user.get("password"));
    }

    /** Calls the server's API as the session's user (as nobody if null); params are names and values. */
    static JSONObject call(String method, String path, String[] session, String... params) throws Exception {
        // Without a session the query starts empty, so the first parameter gets no leading "&".
        // Values are URL-encoded and names are not. For example, session {"7", "ab"} with params
        // "q", "a b" gives "user_id=7&token=ab&q=a+b".
        StringBuilder query = new StringBuilder(session == null ? "" : "user_id=" + session[0] + "&token=" + session[1]);
        // Params come in name and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            query.append(query.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The server's url is joined straight to "api/", so it has to end with a slash.
        return read(method, server.url() + "api/" + path + "?" + query);
    }

    /** Calls the server's API as the user, as another device of theirs would; the query goes as it is. */
    static JSONObject api(Map<String, String> user, String method, String path, String query) throws Exception {
        // This logs in anew on every call, so each api() sends two requests.
        String[] session = session(user);
        // The query is added unencoded, so callers must encode it themselves; an empty query
        // leaves a trailing "&".
        return read(method, server.url() + "api/" + path + "?user_id=" + session[0] + "&token=" + session[1] + "&" + query);
    }

    /** Sends the request and reads its JSON answer. */
    private static JSONObject read(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // An error status makes getInputStream throw, so a failed call fails the test rather than
        // returning the error body.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The answer's response.data. */
    static JSONObject data(JSONObject answer) throws Exception {
        return answer.getJSONObject("response").getJSONObject("data");
    }

    /** Posts a property of the user over the API and returns its id. */
    static String property(Map<String, String> user, String query) throws Exception {
        return data(api(user, "POST", "properties", query)).getString("id");
    }

    /** Posts a requirement of the user over the API and returns its id. */
    static String requirement(Map<String, String> user, String query) throws Exception {
        return data(api(user, "POST", "requirements", query)).getString("id");
    }

    /** The message the server was sent last; no screen lists them all. */
    @SuppressWarnings("unchecked")
    static Map<String, String> lastMessage() {
        // The list is read while holding the server's monitor; an empty list throws
        // IndexOutOfBoundsException.
        List<Map<String, String>> all = (List<Map<String, String>>) field(server, "messages");
        synchronized (server) {
            return all.get(all.size() - 1);
        }
    }

    /** The named field of the object, read by reflection. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass fails with AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's string resource. */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the view's child with the id. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The ids of the records. */
    static Set<String> ids(JSONArray records) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < records.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, which throws here.
            // Equal ids collapse into one entry.
            ids.add(records.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** Selects the main screen's tab of that kind and returns it. */
    static <T extends Fragment> T openTab(MainActivity main, Class<T> kind) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        T tab = null;
        // The loop does not stop at a match, so the last tab of that kind is selected. If none
        // matches, null is returned and no tab changes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            if (kind.isInstance(page)) {
                tab = kind.cast(page);
                main.setModuleTabPosition(i);
            }
        }
        return tab;
    }

    /** The row view at an adapter position of the list, laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling first gets the row bound; until the list lays it out, the holder is null.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper with the clock moving, so screens lay out and draw. */
    static void frames() {
        // Moving the clock 1.1 seconds runs tasks posted with delays up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Lets the main looper run a moment, for answers nothing on the screen waits for. */
    static void settle() {
        // For half a second of wall-clock time, waitUntil keeps idling the looper.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the dialog screen of that kind to show and returns it. */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> kind) {
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment fragment : manager.getFragments()) {
                // isResumed excludes a fragment that is only added and not yet showing.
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

    /** Runs the action and returns the dialog (the app's or the support library's) it shows. */
    static Dialog shown(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // isShowing is checked as well, because a dialog can be the latest before it is shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's positive button. */
    static void yes(Dialog dialog) {
        // The support AlertDialog is not an android.app.AlertDialog, so each needs its own cast;
        // any other dialog type throws ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and waits for a toast (one that reads text, unless text is null); returns the latest toast's text. */
    static String toastAfter(Runnable action, String text) {
        // Resetting keeps a toast from an earlier step from ending the wait.
        ShadowToast.reset();
        action.run();
        waitUntil(() -> text == null ? ShadowToast.getTextOfLatestToast() != null : text.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the message dialog on the main screen and for its template; returns its view. */
    static View messageDialog(MainActivity main) {
        // The fragment is added before its view exists, so both are checked.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment").getView() != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("MsgShareFragment").getView();
        // The header is filled only once the template's answer arrives.
        waitUntil(() -> text(dialog, R.id.edt_msg_header).length() > 0);
        return dialog;
    }

    /** Opens the tab's filter dialog, whose fragment has the tag, and waits for it to be laid out and for its pickers' lists. */
    static View filterDialog(Fragment tab, String tag) {
        FragmentManager fm = tab.getFragmentManager();
        tab.getView().findViewById(R.id.btn_filter).performClick();
        waitUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
                && fm.findFragmentByTag(tag).getView().isLaidOut() && answered());
        return fm.findFragmentByTag(tag).getView();
    }

    /** Whether every request sent so far has had its answer handed on. */
    static boolean answered() {
        try {
            // This reads a private field of Volley's RequestQueue. The set is read under its own
            // monitor, because Volley's threads change it under that same lock.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(IRequestManager.getRequestQueue());
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the row with the label in the open picker of the field, typing the query first if one is given. */
    static void pick(FragmentActivity activity, View field, String query, String label) {
        field.performClick();
        CustomDialog[] picker = new CustomDialog[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The loop does not break, so the last open picker is kept.
                if (f instanceof CustomDialog && f.isAdded() && f.getView() != null) {
                    picker[0] = (CustomDialog) f;
                }
            }
            return picker[0] != null;
        });
        if (query != null) {
            ((EditText) picker[0].getView().findViewById(R.id.search_box)).setText(query);
        }
        ListView list = (ListView) picker[0].getView().findViewById(R.id.list);
        int[] position = {-1};
        waitUntil(() -> {
            // The adapter can be null until the list is filled. Each pass builds fresh rows just
            // to read their labels.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (label.equals(text(row, R.id.text1))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], position[0]);
        // Picking closes the picker; later steps need it gone.
        waitUntil(() -> !picker[0].isAdded());
    }

    /** Takes a photo of one colour with the camera and crops it, on the photo screen; returns the crop's request. */
    static ShadowActivity.IntentForResult takePhoto(ProfilePictureActivity picture, int color) throws Exception {
        // Permissions are granted before the click, so the permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        picture.findViewById(R.id.Button01).performClick();
        // Item 0 is taken as the camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(picture).getNextStartedActivityForResult();
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 image of one colour is written to the camera's output uri, because no camera
        // writes anything there.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = picture.getContentResolver().openOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(picture).getNextStartedActivityForResult();
        // The crop screen runs for real, and its result is handed back to the photo screen.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(picture).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
        return crop;
    }

    /** Gives the phone a dialer that takes tel: numbers. */
    static void addDialer() {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        // The activity must be registered before an intent filter can be added for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
    }
}
