/*
 * Robolectric tests that drive the app end to end: editing and validating account settings, device
 * registration and notifications, messages between two agents, the crash screen, and store update
 * prompts. Each test makes its own user with addUser and logs in. It then uses waitUntil to hold
 * until asynchronous answers show in views, menu titles, toasts or dialogs, and it reads the
 * returned user map for what the server stored. The private helpers open menu screens, find
 * fragments by tag after idling the main looper, pick rows in CustomDialog pickers and find the
 * newest update dialog. Tests that change the test server's version fields or static dialog flags
 * undo them in finally.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.ConversationAdapter;
import com.fentarex.irx.android.common.adapter.MessageAdapter;
import com.fentarex.irx.android.common.gui.IRXAccountSettingDialog;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.common.gui.NotificationFragment;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.widget.CustomAlertDialog;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

public class AccountSettingsTest extends AppTest {

    /**
     * Saves edited fields, both picker choices and a new photo in one step, then checks the user
     * map, the name shown on the main screen and the stored city and location names; reopening the
     * form then links a Facebook account.
     */
    @Test
    public void accountSettingsSaveTheEditedProfileWithPickersPhotoAndFacebook() throws Exception {
        Map<String, String> user = addUser("pooja@settings.example", "9876500601", "pw601");
        // The starting city and location are set on the user before logging in, so the form opens
        // with them filled.
        user.put("city_id", "1047");
        user.put("city_name", "Mumbai");
        user.put("location_id", "11");
        user.put("location_name", "Andheri");
        MainActivity main = logIn("pooja@settings.example", "pw601");

        IRXAccountSettingDialog settings = openSettings(main);
        assertEquals("9876500601", text(settings, R.id.mobile));
        assertEquals("Mumbai", text(settings, R.id.city));
        assertEquals("Andheri", text(settings, R.id.location));
        edit(settings, R.id.name, "Pooja Rao");
        edit(settings, R.id.company, "Rao Estates");
        edit(settings, R.id.email, "pooja.rao@settings.example");
        edit(settings, R.id.mobile, "9876500602");
        edit(settings, R.id.edit_address, "4 Lake Road");
        // The city picker has rows only once the form's cityList has loaded; the location list
        // loads after a city is picked.
        waitUntil(() -> field(settings, "cityList") != null);
        pick(main, settings, R.id.city, "Pune");
        waitUntil(() -> field(settings, "locationList") != null);
        pick(main, settings, R.id.location, "Baner");

        // A new photo saves the form with it.
        settings.getView().findViewById(R.id.profile_image).performClick();
        ProfilePictureActivity picture = next(ProfilePictureActivity.class);
        // The photo must be handed to CropImage; Button02 then saves the whole form, which closes
        // when the save finishes.
        assertEquals(CropImage.class.getName(), takePhoto(picture, Color.BLUE).intent.getComponent().getClassName());
        picture.findViewById(R.id.Button02).performClick();
        waitUntil(() -> !settings.isAdded());
        assertEquals("RECORD UPDATED", ShadowToast.getTextOfLatestToast());
        assertEquals("Pooja Rao", user.get("contact_name"));
        assertEquals("Rao Estates", user.get("company_name"));
        assertEquals("pooja.rao@settings.example", user.get("email_address"));
        assertEquals("9876500602", user.get("mobile_number"));
        assertEquals("4 Lake Road", user.get("address1"));
        assertEquals("Pune", user.get("city_name"));
        assertEquals("Baner", user.get("location_name"));
        // The uploaded photo is served from the test server's media path.
        assertTrue(user.get("photo_url").startsWith(server.url() + "media/"));
        assertEquals("Pooja Rao", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The picked names are also written to the shared preferences.
        assertEquals("Pune", IRXSharedPreferences.getString("cityName", "", APP.getContext()));
        assertEquals("Baner", IRXSharedPreferences.getString("locationName", "", APP.getContext()));

        // Linking Facebook saves its account.
        IRXAccountSettingDialog again = openSettings(main);
        assertEquals("Link with Facebook", text(again, R.id.facebook_text));
        assertEquals("Baner", text(again, R.id.location));
        // The LoginButton's callback is called directly with a test access token rather than
        // through a real login.
        facebookCallback(again).onSuccess(new LoginResult(new AccessToken("fb-token-601", "app", "fb-601", null, null, null, null, null),
                Collections.<String>emptySet(), Collections.<String>emptySet()));
        waitUntil(() -> !again.isAdded());
        // The user id and token from that access token are stored on the user.
        assertEquals("fb-601", user.get("facebook_id"));
        assertEquals("fb-token-601", user.get("facebook_token"));
        assertEquals("1049", user.get("city_id"));
        // Reopening the form shows the account as verified.
        assertEquals("Facebook Verified", text(openSettings(main), R.id.facebook_text));
    }

    /**
     * Invalid input is refused: errors are set on the fields, the form stays open and the user map
     * is unchanged.
     */
    @Test
    public void accountSettingsRefuseWhatTheFormChecksRefuse() {
        Map<String, String> user = addUser("ajay@settings.example", "9876500611", "pw611");
        MainActivity main = logIn("ajay@settings.example", "pw611");
        IRXAccountSettingDialog settings = openSettings(main);
        View save = settings.getView().findViewById(R.id.btn_dialog_reset);

        // No city yet: neither city nor location can be saved, and a location needs a city first.
        save.performClick();
        assertEquals("City is required.", error(settings, R.id.city));
        assertEquals("Location is required.", error(settings, R.id.location));
        // Both errors raise toasts; showedToast finds the city one, and the latest is the location
        // one.
        assertTrue(ShadowToast.showedToast("City is required."));
        assertEquals("Location is required.", ShadowToast.getTextOfLatestToast());
        settings.getView().findViewById(R.id.location).performClick();
        assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());

        // An email without @ and a five-digit mobile are refused.
        edit(settings, R.id.email, "ajay at settings");
        edit(settings, R.id.mobile, "98765");
        save.performClick();
        assertEquals("Email Address is not valid.", error(settings, R.id.email));
        assertEquals("Mobile Number is not valid.", error(settings, R.id.mobile));
        // This ten-digit number is still refused, and clearing the name adds its own error.
        edit(settings, R.id.mobile, "6876500611");
        edit(settings, R.id.name, "");
        save.performClick();
        assertEquals("Mobile Number is not valid.", error(settings, R.id.mobile));
        assertEquals("Contact Name is required.", error(settings, R.id.name));
        // Focus goes to the email field even though the mobile and name are also invalid.
        assertTrue(settings.getView().findViewById(R.id.email).isFocused());
        assertTrue(settings.isAdded());
        assertEquals("ajay@settings.example", user.get("email_address"));
        // The name addUser gave is kept, so nothing was saved.
        assertEquals("Agent 9876500611", user.get("contact_name"));
    }

    /**
     * Logging in sends the device token and leads to one notification and a count in the menu
     * title; opening the list shows the welcome text, closing it clears the count, and tapping the
     * notification reopens the list.
     */
    @Test
    public void logInRegistersTheDeviceAndItsNotificationIsListedWithTheBadge() {
        Map<String, String> user = addUser("nisha@settings.example", "9876500621", "pw621");
        MainActivity main = logIn("nisha@settings.example", "pw621");
        waitUntil(() -> user.containsKey("device_token"));
        // The token sent equals the one the app keeps in its reg_id preference.
        assertEquals(IRXSharedPreferences.getString("reg_id", "", APP.getContext()), user.get("device_token"));
        waitUntil(() -> "Notifications (1)".equals(menuTitle(main, R.id.menu_notification)));
        NotificationManager notifications = (NotificationManager) APP.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        shadowOf(main).clickMenuItem(R.id.menu_notification);
        NotificationFragment list = (NotificationFragment) shown(main, "NotificationFragment");
        ListView rows = (ListView) list.getView().findViewById(R.id.list_notification);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Welcome to IRX, Agent 9876500621! Share your properties and requirements with other agents.",
                ((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        // Idling after the dismiss lets the list finish closing before the menu title is read
        // again.
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications", menuTitle(main, R.id.menu_notification));

        // Its tap opens the app on the notifications.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification's intent is replayed into the splash screen, which must lead to
        // MainActivity with the list shown.
        Robolectric.buildActivity(IRXSplashActivity.class, tap).setup();
        MainActivity opened = next(MainActivity.class);
        assertTrue(shown(opened, "NotificationFragment") instanceof NotificationFragment);
    }

    /**
     * A message sent from the agent-list share dialog appears in the sender's conversations and,
     * after logging in as the recipient, in theirs with a count that clears once the conversation
     * is opened.
     */
    @Test
    public void aMessageAboutAnAgentIsListedInBothConversations() {
        Map<String, String> ravi = addUser("ravi@settings.example", "9876500631", "pw631");
        addUser("asha@settings.example", "9876500632", "pw632");
        MainActivity asha = logIn("asha@settings.example", "pw632");

        // As the agent list sends a message about an agent.
        ShareMsgReq req = new ShareMsgReq();
        // The recipient comes from the user map and the sender from APP's name and company.
        req.toId = ravi.get("id");
        req.toName = ravi.get("contact_name");
        req.toType = "Agent";
        req.fromName = APP.NAME;
        req.fromCompany = APP.COMPANY;
        req.sharedType = "Agent";
        IrxMsgShareDialogFragment message = new IrxMsgShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("from", "from_list_share_agent");
        args.putParcelable("shared_message", req);
        message.setArguments(args);
        message.setStyle(0, R.style.AppBaseThemeHololight);
        message.show(asha.getSupportFragmentManager(), "MsgShareFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // The header is filled in from the recipient's name once the dialog has loaded.
        waitUntil(() -> text(message, R.id.edt_msg_header).equals("Hi Agent 9876500631,"));
        edit(message, R.id.edt_msg, "Can we meet about your Baner listings?");
        message.getView().findViewById(R.id.verified_ok).performClick();
        waitUntil(() -> !message.isAdded());
        // The stored message is the header, the typed text, and the sender's name and company, one
        // per line.
        String sent = "Hi Agent 9876500631,\nCan we meet about your Baner listings?\nAgent 9876500632, Homes Ltd";

        ListView mine = openConversations(asha);
        assertEquals("Agent 9876500631", rowText(mine, 0, R.id.group_name));
        assertEquals(sent, rowText(mine, 0, R.id.contact_current_message));

        // Logs in as the recipient within the same test.
        MainActivity main = logIn("ravi@settings.example", "pw631");
        waitUntil(() -> "Conversations (1)".equals(menuTitle(main, R.id.menu_conversations)));
        ListView conversations = openConversations(main);
        assertEquals(1, conversations.getAdapter().getCount());
        View row = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("Agent 9876500632", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        // The row's name colour is read before the conversation is opened.
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.group_name)).getCurrentTextColor());

        // Opening a conversation swaps the same ListView to a MessageAdapter holding its messages.
        conversations.performItemClick(row, 0, 0);
        waitUntil(() -> conversations.getAdapter() instanceof MessageAdapter && conversations.getAdapter().getCount() == 1);
        assertEquals(sent, rowText(conversations, 0, R.id.singleMessage));
        assertEquals("Conversations", menuTitle(main, R.id.menu_conversations));

        // A message tapped opens nothing.
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        assertTrue(conversations.getAdapter() instanceof MessageAdapter);
    }

    /**
     * An uncaught exception must bring up DefaultErrorActivity, kill the process, show the
     * exception's text and restart from the splash screen through its button.
     */
    @Test
    public void aCrashShowsTheErrorScreenThatRestartsTheApp() throws Exception {
        addUser("crash@settings.example", "9876500641", "pw641");
        logIn("crash@settings.example", "pw641");
        // The exception is left uncaught on a separate thread; join waits for that thread to end
        // before the checks.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("Listing went missing");
        });
        worker.start();
        worker.join();

        DefaultErrorActivity error = next(DefaultErrorActivity.class);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // texts gathers the text of every TextView under the error window, so the check finds the
        // exception line wherever it is shown.
        assertTrue(texts(error.getWindow().getDecorView()).contains("java.lang.IllegalStateException: Listing went missing"));
        // findButton takes the first Button in depth-first order.
        findButton(error.getWindow().getDecorView()).performClick();
        next(IRXSplashActivity.class);
        assertTrue(error.isFinishing());
    }

    /**
     * With a newer latest version on the server, an answer brings up the optional UPDATE dialog;
     * after it is declined, a second request the same day shows none and its answer is used.
     */
    @Test
    public void theServerOffersAnUpdateOnceADay() {
        addUser("later@settings.example", "9876500651", "pw651");
        MainActivity main = logIn("later@settings.example", "pw651");
        try {
            server.latestApi = 6;
            // Dialogs shown before this point are ignored when looking for the update dialog.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            openConversations(main);
            waitUntil(() -> updateDialogAfter(before) != null);
            AlertDialog update = updateDialogAfter(before);
            assertEquals("A new version of the app is available on PlayStore. Please download the latest version for the new features added.",
                    shadowOf(update).getMessage().toString());
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(update.isShowing());

            // Asked again the same day: no dialog, and the answers go through.
            main.getSupportFragmentManager().popBackStackImmediate();
            ListView list = openConversations(main);
            assertFalse(((ConversationAdapter) list.getAdapter()).isLoading());
            // No UPDATE dialog may appear after the declined one.
            assertNull(updateDialogAfter(update));
        } finally {
            // Resetting the server fields and the static flag keeps later tests from seeing this
            // update state.
            server.latestApi = 0;
            CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE = false;
        }
    }

    /**
     * When the server's minimum version is raised, the UPDATE dialog cannot be cancelled, the
     * settings form gets no profile, and the neutral button opens the app's store page.
     */
    @Test
    public void aForcedUpdateHoldsEveryAnswerUntilTheStoreOpens() {
        addUser("force@settings.example", "9876500661", "pw661");
        MainActivity main = logIn("force@settings.example", "pw661");
        try {
            server.minimumApi = 6;
            server.latestApi = 6;
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(main).clickMenuItem(R.id.menu_account_settings);
            IRXAccountSettingDialog settings = (IRXAccountSettingDialog) shown(main, "IRXAccountSettingDialog");
            // Also waits for the main progress dialog to close, so the form's request has been
            // answered.
            waitUntil(() -> updateDialogAfter(before) != null && !main.mProgressDialog.isShowing());
            AlertDialog update = updateDialogAfter(before);
            assertEquals("The app version that you are currently using is no longer supported. Please download the latest version to continue using the IRX app.",
                    shadowOf(update).getMessage().toString());
            assertFalse(shadowOf(update).isCancelable());
            // The name field stays empty: the profile answer is not applied while the update is
            // required.
            assertEquals("", text(settings, R.id.name));

            update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The store intent opens the market page of the app's package.
            assertEquals(Uri.parse("market://details?id=com.fentarex.irx.android.activity"), store.getData());
        } finally {
            server.minimumApi = 0;
            server.latestApi = 0;
            CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE = false;
        }
    }

    /** Opens the account settings from the menu and waits for the profile to fill the form. */
    private static IRXAccountSettingDialog openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_account_settings);
        IRXAccountSettingDialog settings = (IRXAccountSettingDialog) shown(main, "IRXAccountSettingDialog");
        // The name field matching APP.NAME is the sign that the profile has filled the form.
        waitUntil(() -> text(settings, R.id.name).equals(APP.NAME));
        return settings;
    }

    /** Opens the conversations from the menu and waits for their list. */
    private static ListView openConversations(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_conversations);
        ListView list = (ListView) shown(main, "ConversationFragment").getView().findViewById(R.id.conversationlist);
        // Waits for the adapter to be set and to finish loading.
        waitUntil(() -> list.getAdapter() != null && !((ConversationAdapter) list.getAdapter()).isLoading());
        return list;
    }

    private static Fragment shown(MainActivity main, String tag) {
        // Idling first runs pending fragment transactions, so the tag lookup finds the new
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the field's picker and picks the row that reads the name. */
    private static void pick(MainActivity main, DialogFragment form, int field, String name) {
        form.getView().findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only added CustomDialog fragments are searched; their rows are maps whose name entry is
        // matched, and no match fails the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialog && fragment.isAdded()) {
                ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                ListAdapter rows = list.getAdapter();
                for (int i = 0; i < rows.getCount(); i++) {
                    if (name.equals(((Map<?, ?>) rows.getItem(i)).get("name"))) {
                        list.performItemClick(rows.getView(i, null, list), i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        assertEquals(name, text(form, field));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No " + name + " to pick");
    }

    /** The Facebook callback the settings' LoginButton registered. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> facebookCallback(IRXAccountSettingDialog settings) {
        // The login callback is stored in the callback manager's map under the login request code.
        Map<Integer, ?> callbacks = (Map<Integer, ?>) field(field(settings, "callbackManager"), "callbacks");
        return (FacebookCallback<LoginResult>) field(callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()), "val$callback");
    }

    /** The title the menu item shows now. */
    private static String menuTitle(MainActivity main, int item) {
        // A fresh menu run through create and prepare gives the title the app would show now.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(item).getTitle().toString();
    }

    /** The update dialog showing that was shown after the given dialog, or null. */
    private static AlertDialog updateDialogAfter(AlertDialog after) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog found = null;
        // Walking the shown dialogs in order, meeting the given dialog clears what was found, so
        // only showing UPDATE dialogs after it count; e.g. for A, U1, U2 with U1 given, U2 is
        // returned if it is showing, and with U2 given the result is null. A null or unlisted
        // dialog lets any showing one count.
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog == after) {
                found = null;
            } else if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "UPDATE".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static String text(DialogFragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    private static String error(DialogFragment form, int id) {
        CharSequence error = ((TextView) form.getView().findViewById(id)).getError();
        // Null when the field has no error.
        return error == null ? null : error.toString();
    }

    private static void edit(DialogFragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Depth first; TextView subclasses such as buttons are included, and each text ends with a
     * newline.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static View findButton(View view) {
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
