/*
 * Robolectric tests of the account flows against the test server set up in AppTest. They cover the
 * walkthrough on first start, log-in checks and refusals, a stored session and its refusal,
 * sign-up with a cropped photo, forgot password, log-in through the Facebook SDK callback, log-out
 * and the terms and read-more screens. Each test drives real activities through their views and
 * follows the activities they start with next. The session is observed through the token in
 * IRXSharedPreferences and APP's static fields.
 */
package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.widget.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

public class AccountTest extends AppTest {

    /**
     * Reads the session token the app keeps in shared preferences. "" when none is stored, which
     * these tests treat as logged out.
     */
    private static String storedToken() {
        return IRXSharedPreferences.getString("token", "", APP.getContext());
    }

    @Test
    public void firstStartShowsWalkthroughThenLogIn() {
        // setup runs the splash through create, start and resume; the test then only follows the
        // activity it starts.
        Robolectric.buildActivity(IRXSplashActivity.class).setup();
        WalkThroughActivity walkThrough = next(WalkThroughActivity.class);
        assertEquals(3, ((ViewPager) walkThrough.findViewById(R.id.pager)).getAdapter().getCount());
        walkThrough.findViewById(R.id.txv_lets_start_btn).performClick();
        next(IRXLoginActivity.class);
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenKeepsTheSession() {
        addUser("asha@homes.example", "9876500001", "secret1");
        IRXLoginActivity login = Robolectric.buildActivity(IRXLoginActivity.class).setup().get();
        EditText username = (EditText) login.findViewById(R.id.edt_username);
        EditText password = (EditText) login.findViewById(R.id.edt_password);
        // Empty fields are refused one at a time: the first click flags the username, and the
        // password is flagged only after a username is typed.
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(username.getError());
        username.setText("9876500001");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(password.getError());
        password.setText("wrong");
        // dialogAfter runs the click and returns the message of the dialog it shows; here that is
        // the server's refusal text.
        assertEquals("Invalid username or password", dialogAfter(() -> login.findViewById(R.id.btn_login).performClick()));

        logIn("9876500001", "secret1");
        // The test server names each user "Agent" followed by their mobile, so a successful log-in
        // sets that name in APP.NAME.
        assertEquals("Agent 9876500001", APP.NAME);
        assertTrue(!storedToken().isEmpty());
        // The password travels in the body: the log-in URL, which the app logs, does not hold it.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("/login?")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret1")));
    }

    @Test
    public void storedSessionOpensMainUntilTheServerRefusesIt() {
        // The returned map is the server's live record, so the later put changes the password the
        // server checks.
        Map<String, String> user = addUser("ravi@homes.example", "9876500002", "secret2");
        logIn("ravi@homes.example", "secret2");
        Robolectric.buildActivity(IRXSplashActivity.class).setup();
        next(MainActivity.class);

        // The token expired and the password changed since: the silent re-login fails too.
        IRXSharedPreferences.putString("token", "expired", APP.getContext());
        user.put("password", "changed");
        Robolectric.buildActivity(IRXSplashActivity.class).setup();
        // With a refused token and a wrong password, the splash falls back to log-in. The token is
        // cleared after the server answers, so waitUntil polls for it.
        next(IRXLoginActivity.class);
        waitUntil(() -> storedToken().isEmpty());
    }

    @Test
    public void signUpWithPhotoThenLogIn() throws Exception {
        // Sign-up stays open underneath while the photo flow runs; its fields are filled only
        // after the picture screen finishes.
        IRXSignUpActivity signUp = Robolectric.buildActivity(IRXSignUpActivity.class).setup().get();
        signUp.findViewById(R.id.img_photo).performClick();
        ProfilePictureActivity picture = next(ProfilePictureActivity.class);

        // The camera's shot is cropped, then uploaded.
        assertEquals(CropImage.class.getName(), takePhoto(picture, Color.RED).intent.getComponent().getClassName());
        // Button02 sends the cropped shot, and the test treats the picture screen finishing as the
        // end of the upload.
        picture.findViewById(R.id.Button02).performClick();
        waitUntil(picture::isFinishing);
        // Clears the queue of started activities, so next only sees what sign-up starts from here
        // on.
        shadowOf(picture).clearNextStartedActivities();

        ((EditText) signUp.findViewById(R.id.edt_name)).setText("Meera Shah");
        ((EditText) signUp.findViewById(R.id.edt_company)).setText("Shah Realty");
        ((EditText) signUp.findViewById(R.id.edt_email)).setText("meera@shah.example");
        ((EditText) signUp.findViewById(R.id.edt_mobile)).setText("9876500003");
        signUp.findViewById(R.id.btn_signup).performClick();
        next(IRXLoginActivity.class);
        // The user is looked up on the server by email, because the password is generated there
        // and not typed.
        Map<String, String> user = server.findUser("email_address", "meera@shah.example");
        // The photo URL sits under the server's media path, which shows that the upload reached
        // the server before sign-up.
        assertTrue(user.get("photo_url").startsWith(server.url() + "media/"));
        // The sign-up dialog must show the generated password. Logging in with it completes the
        // loop.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(user.get("password")));
        logIn("meera@shah.example", user.get("password"));
    }

    @Test
    public void signUpChecksTheFormAndRefusesAKnownEmail() {
        addUser("old@homes.example", "9876500007", "secret7");
        IRXSignUpActivity signUp = Robolectric.buildActivity(IRXSignUpActivity.class).setup().get();
        EditText email = (EditText) signUp.findViewById(R.id.edt_email);
        ((EditText) signUp.findViewById(R.id.edt_name)).setText("Old Agent");
        // An invalid address is flagged on the form before any request is made.
        email.setText("not an email");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertNotNull(email.getError());
        email.setText("old@homes.example");
        ((EditText) signUp.findViewById(R.id.edt_mobile)).setText("9876500008");
        // A known email with a new mobile is refused by the server, and the form stays open so it
        // can be corrected.
        assertEquals("Email or mobile is already registered",
                dialogAfter(() -> signUp.findViewById(R.id.btn_signup).performClick()));
        assertTrue(!signUp.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheAnswer() {
        Map<String, String> user = addUser("kiran@homes.example", "9876500004", "secret4");
        IRXLoginActivity login = Robolectric.buildActivity(IRXLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("kiran@homes.example");
        String message = dialogAfter(() -> login.findViewById(R.id.txv_forgot_password).performClick());
        // The map is read after the click, so it holds the new password the server set, which the
        // dialog must repeat.
        assertEquals("A new password " + user.get("password") + " has been sent to kiran@homes.example.", message);
    }

    @Test
    public void facebookLogInUsesTheAccountsIdAndToken() {
        Map<String, String> user = addUser("dev@homes.example", "9876500005", "secret5");
        // Links the account to the SDK user id carried by the token below.
        user.put("facebook_id", "fb-5");
        IRXLoginActivity login = Robolectric.buildActivity(IRXLoginActivity.class).setup().get();
        // The callback is invoked directly, without the SDK's UI. AccessToken's third argument is
        // the user id matched on the server.
        login.facebookCallback.onSuccess(new LoginResult(new AccessToken("fb-token", "app", "fb-5", null, null, null, null, null),
                Collections.<String>emptySet(), Collections.<String>emptySet()));
        // The SDK log-in goes back through the splash, which opens main with the linked account's
        // id in APP.ID.
        next(IRXSplashActivity.class);
        next(MainActivity.class);
        assertEquals(user.get("id"), APP.ID);
    }

    @Test
    public void logOutEndsTheSession() {
        addUser("neha@homes.example", "9876500006", "secret6");
        MainActivity main = logIn("neha@homes.example", "secret6");
        // Log-out opens log-in, finishes main and clears the token, so a fresh splash also goes to
        // log-in.
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        next(IRXLoginActivity.class);
        waitUntil(main::isFinishing);
        assertEquals("", storedToken());
        Robolectric.buildActivity(IRXSplashActivity.class).setup();
        next(IRXLoginActivity.class);
    }

    @Test
    public void termsAndReadMoreOpenFromLogIn() {
        IRXLoginActivity login = Robolectric.buildActivity(IRXLoginActivity.class).setup().get();
        login.findViewById(R.id.txv_terms).performClick();
        IRXTermsAndPolicyActivity terms = next(IRXTermsAndPolicyActivity.class);
        // Both screens list their entries in a list_read_more view with four rows.
        assertEquals(4, ((ListView) terms.findViewById(R.id.list_read_more)).getAdapter().getCount());
        login.findViewById(R.id.txv_read_more).performClick();
        ReadMoreActivity readMore = next(ReadMoreActivity.class);
        assertEquals(4, ((ListView) readMore.findViewById(R.id.list_read_more)).getAdapter().getCount());
    }
}
