/*
 * Login screen that validates the typed username and password, or takes a Facebook account, and
 * sends either one through IProcess.signIn. The credentials are first stored in static APP fields.
 * When the server answers, signInListener copies them, with the returned user id and token, into a
 * PreferenceModal saved by APP.setPreferences, then starts the splash. The activity itself is
 * passed to the forgot-password and sign-in calls as a listener, so their answers and errors reach
 * its onResponse and onErrorResponse dialogs.
 */
package com.fentarex.irx.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.constants.IRXBundleKey;
import com.fentarex.irx.android.constants.IRXConstants;
import com.fentarex.irx.android.request.LoginRequest;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.sharedprefs.PreferenceModal;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * Log-in with email or mobile and password, or with Facebook; links to sign-up, forgot password,
 * terms and read more. A stored session goes on through the splash, which loads the profile.
 */
public class IRXLoginActivity extends IRXBaseActivity {

    private EditText username, password;
    /**
     * Receives the Facebook login result through onActivityResult and passes it on to
     * facebookCallback.
     */
    private CallbackManager callbackManager;

    /**
     * Hands the Facebook account to signIn.
     */
    final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            LoginRequest req = new LoginRequest();
            // The Facebook user id and access token become the login credentials; no email or
            // password is set on this request.
            req.facebookId = loginResult.getAccessToken().getUserId();
            req.facebookToken = loginResult.getAccessToken().getToken();
            req.socialLogin = IRXConstants.TYPE_FACEBOOK;
            // Stored on APP so signInListener can copy them into the saved preferences after the
            // server answers.
            APP.FACEBOOK_ID = req.facebookId;
            APP.FACEBOOK_TOKEN = req.facebookToken;
            signIn(req);
        }

        @Override
        public void onCancel() {
            showToast("Login Cancelled!");
        }

        @Override
        public void onError(FacebookException exception) {
            showToast("Login Unsuccessful!");
        }
    };

    /**
     * Keeps the session the server gave and lets the splash load the profile.
     */
    private final Response.Listener<JSONObject> signInListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject o) {
            stopSppiner();
            // The user id comes from response.data, while the token comes from response itself,
            // one level higher.
            JSONObject res = o.optJSONObject("response");
            JSONObject data = res.optJSONObject("data");
            PreferenceModal pref = new PreferenceModal();
            pref.id = data.optString("user_id");
            pref.token = res.optString("token");
            // The remaining credentials are copied from APP, which login() or facebookCallback
            // filled before the request. Fields belonging to the path not taken keep whatever APP
            // already held.
            pref.userEmailOrMobile = APP.USER_EMAIL_OR_MOBILE;
            pref.password = APP.PASSWORD;
            pref.email = APP.EMAIL;
            pref.mobile = APP.MOBILE;
            pref.facebookId = APP.FACEBOOK_ID;
            pref.facebookToken = APP.FACEBOOK_TOKEN;
            APP.setPreferences(pref);
            // The splash, not this screen, loads the profile; finishing removes log-in from the
            // back stack.
            startActivity(new Intent(IRXLoginActivity.this, IRXSplashActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.irx_activity_login);
        // Reaching log-in means the walkthrough has been seen.
        IRXSharedPreferences.putBoolean("walk_through_seen", true, APP.getContext());
        username = (EditText) findViewById(R.id.edt_username);
        password = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.txv_forgot_password).setOnClickListener(this);
        findViewById(R.id.txv_signup).setOnClickListener(this);
        findViewById(R.id.txv_terms).setOnClickListener(this);
        findViewById(R.id.txv_read_more).setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
        ((LoginButton) findViewById(R.id.fb_login_button)).registerCallback(callbackManager, facebookCallback);
        // Sign-up passes its server message here; a missing or empty extra shows no dialog.
        String message = getIntent().getStringExtra(IRXBundleKey.SIGNUP_SUCCESS_MESSAGE);
        if (!IRXUtils.isStringNullOrEmpty(message)) {
            new IDialogBox(this, "IRX", message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook button's result never reaches facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.txv_forgot_password:
                forgotPassword();
                break;
            case R.id.txv_signup:
                startActivity(new Intent(this, IRXSignUpActivity.class));
                break;
            case R.id.txv_terms:
                startActivity(new Intent(this, IRXTermsAndPolicyActivity.class));
                break;
            case R.id.txv_read_more:
                startActivity(new Intent(this, ReadMoreActivity.class));
                break;
        }
    }

    private void login() {
        // The username is trimmed but the password is taken as typed, so spaces in a password are
        // kept.
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (IRXUtils.isStringNullOrEmpty(user)) {
            username.setError(getString(R.string.enter_email_or_mobile));
            return;
        }
        if (IRXUtils.isStringNullOrEmpty(pass)) {
            password.setError(getString(R.string.enter_password));
            return;
        }
        // Kept on APP so signInListener can save these values after the response arrives.
        APP.USER_EMAIL_OR_MOBILE = user;
        APP.PASSWORD = pass;
        // Any value containing @ counts as an email and clears MOBILE. A value without @, such as
        // 9876543210, counts as a mobile number and clears EMAIL.
        APP.EMAIL = user.contains("@") ? user : "";
        APP.MOBILE = user.contains("@") ? "" : user;
        LoginRequest req = new LoginRequest();
        // signIn sends the email field as the username, which may be a mobile number.
        req.email = user;
        // Empty for email log-ins, following the split above.
        req.mobile = APP.MOBILE;
        req.password = pass;
        signIn(req);
    }

    private void signIn(LoginRequest req) {
        // Both log-in paths share this spinner, and signInListener hides it on success.
        startSppiner();
        IProcess.signIn(signInListener, this, req);
    }

    private void forgotPassword() {
        String user = username.getText().toString().trim();
        if (IRXUtils.isStringNullOrEmpty(user)) {
            username.setError(getString(R.string.enter_email_or_mobile));
            return;
        }
        startSppiner();
        IProcess.recoverPassword(this, this, user);
    }

    /**
     * The forgot-password answer.
     */
    @Override
    public void onResponse(JSONObject o) {
        stopSppiner();
        // Reads response.data.message from the envelope and shows it unchanged in a dialog.
        JSONObject data = o.optJSONObject("response").optJSONObject("data");
        new IDialogBox(this, "IRX", data.optString("message"));
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        stopSppiner();
        // Shows the Volley error's own message, which can be null for errors that carry none.
        new IDialogBox(this, "IRX", e.getMessage());
    }
}
