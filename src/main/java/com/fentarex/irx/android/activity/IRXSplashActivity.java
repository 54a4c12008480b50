/*
 * Runs the launch screen. It sets up AppsFlyer tracking and forces English resources. It then
 * either restores a saved session or, after a four-second pause, sends the user to the login or
 * walk-through screen. With a saved token it requests the profile, and a good profile reply is
 * copied into saved preferences before MainActivity opens. If the profile request fails, it signs
 * in again with the credentials held in APP and, on success, asks for the profile once more.
 * Failures along these paths call APP logout, and most of them also close the screen.
 */
package com.fentarex.irx.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.request.LoginRequest;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.sharedprefs.PreferenceModal;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IRXSplashActivity extends IRXBaseActivity {

    /**
     * Set to the newest splash screen in onCreate and returned by getInstance; it is null until
     * the first onCreate runs.
     */
    private static IRXSplashActivity instance = null;
    private final boolean _active = true;
    Animation animZoomIn;
    SharedPreferences pref;
    SharedPreferences.Editor editor, cdEditor;
    SharedPreferences cdPrefs;
    ImageView imgPoster;
    /**
     * Handles the sign-in retry. It reads response.token and response.data.user_id, saves them,
     * and then requests the profile again, which leads back to onResponse below.
     */
    Response.Listener<JSONObject> signInListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject o) {
            String token = "";
            String userId = "";
            try {
                JSONObject res = o.getJSONObject("response");
                token = res.optString("token");
                // An empty token calls logout but does not return, so the data block below is
                // still read. The save-and-fetch block further down runs only when token is
                // non-empty.
                if (IRXUtils.isStringNullOrEmpty(token)) {
                    APP.getInstance().logout();
                }
                if (res.has("data")) {
                    JSONObject object = res.getJSONObject("data");
                    userId = object.optString("user_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                APP.getInstance().logout();
            }

            if (!TextUtils.isEmpty(token)) {
                APP.ID = userId;
                APP.TOKEN = token;
                // Saves the new id and token, together with the credentials APP already holds,
                // before asking for the profile.
                PreferenceModal pref = new PreferenceModal();
                pref.id = userId;
                pref.token = token;
                pref.userEmailOrMobile = APP.USER_EMAIL_OR_MOBILE;
                pref.password = APP.PASSWORD;
                APP.setPreferences(pref);
                getUserProfile(userId);
            }
        }
    };
    String d;
    /**
     * A failed sign-in retry ends the session and closes the splash screen.
     */
    Response.ErrorListener signInErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            APP.getInstance().logout();
            finish();
        }
    };
    /**
     * Read from the launching intent's Notification extra and passed unchanged to MainActivity.
     */
    private boolean forNotification = false;

    public static IRXSplashActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content view is set, so this call
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
        setContentView(R.layout.irx_activity_splash);

        AppsFlyerLib.getInstance().setDebugLog(true);
        // The package name is passed as the AppsFlyer app id. The dev key given to startTracking
        // comes from a string resource.
        String af_dev_key = getPackageName();
        AppsFlyerLib.getInstance().setAppId(af_dev_key);
        AppsFlyerLib.getInstance().setGCMProjectNumber(APP.GOOGLE_PROJECT_ID);
        AppsFlyerLib.getInstance().setImeiData(IRXUtils.getDeviceId());
        AppsFlyerLib.getInstance().setAndroidIdData(IRXUtils.getAndroidId());
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), this.getString(R.string.apps_flayer_dev_key));

        // Forces English before the rest of the screen's setup, whatever the device language is.
        setLocaleToEnglish();
        try {
            printHashKey();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        imgPoster = (ImageView) findViewById(R.id.imageView1);
        forNotification = getIntent().getBooleanExtra("Notification", false);
        // Requests a QDP token only when no qdp_api_signature has been saved yet. This check runs
        // whichever branch below is taken.
        if (TextUtils.isEmpty(IRXSharedPreferences.getString("qdp_api_signature", "", APP.getContext()))) {
            getQDPToken();
        }
        // Reusing the session needs both a saved token and a true result from APP.getPreferences;
        // otherwise the timed path below runs.
        if (!TextUtils.isEmpty(IRXSharedPreferences.getString("token", "", APP.getContext()))
                && APP.getPreferences()) {
            getUserProfile(APP.ID);
        } else {

            // Waits 4000 ms as four one-second sleeps on a background thread, then picks the next
            // screen from the walk_through_seen flag. True opens login; false or missing opens the
            // walk-through.
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    try {
                        int waited = 0;
                        while (waited < 4000) {
                            sleep(1000);
                            waited += 1000;
                        }
                        if (IRXSharedPreferences.getBoolean("walk_through_seen", false, APP.getContext())) {
                            Intent intent = new Intent(IRXSplashActivity.this,
                                    IRXLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(IRXSplashActivity.this,
                                    WalkThroughActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // Called right after startActivity, so the slide animation applies to this
                        // screen switch.
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        finish();
                    } catch (InterruptedException e) {

                    }
                }
            };
            splashTread.start();
        }
    }

    /**
     * Sets both the JVM default locale and the resource configuration to English. The fresh
     * Configuration carries only the locale into updateConfiguration.
     */
    private void setLocaleToEnglish() {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Reads LANG from the default shared preferences, falling back to en. It updates the locale
     * only when the value is non-empty and differs from the current language; for example, LANG=fr
     * on an English device switches resources to French.
     */
    private void checkLanguageSetting() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = settings.getString("LANG", "en");
        if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Error callback for requests that pass this activity as the listener, such as getUserProfile.
     * It retries by signing in with the credentials stored in APP, and signInListener then fetches
     * the profile again.
     */
    @Override
    public void onErrorResponse(VolleyError arg0) {
        LoginRequest data = new LoginRequest();
        // Prefixing with an empty string turns a null field into the text null. For example, a
        // missing APP.FACEBOOK_ID is sent as the four letters null rather than being left out.
        data.email = "" + APP.EMAIL;
        data.password = "" + APP.PASSWORD;
        data.mobile = "" + APP.MOBILE;
        data.facebookId = "" + APP.FACEBOOK_ID;
        data.facebookToken = "" + APP.FACEBOOK_TOKEN;
        data.googleId = "" + APP.GOOGLE_ID;
        data.googleToken = "" + APP.GOOGLE_TOKEN;
        IProcess.signIn(signInListener, signInErrorListener, data);
    }

    /**
     * Hands this activity to IProcess in both listener positions, so replies come back to
     * onResponse and onErrorResponse here.
     */
    private void getUserProfile(String userId) {
        IProcess.getProfile(this, this, userId);
    }

    /**
     * Success callback for the profile request. It expects response.data.result to be an object;
     * anything else logs out and closes the screen.
     */
    @Override
    public void onResponse(JSONObject o) {
        try {
            JSONObject data = o.optJSONObject("response").optJSONObject("data");
            // The second half catches a result whose value is JSON null or not an object, because
            // optJSONObject returns null in those cases.
            if (!data.has("result") || (data.has("result") && data.optJSONObject("result") == null)) {
                APP.getInstance().logout();
                finish();
                return;
            }
            JSONObject result = data.optJSONObject("result");
            PreferenceModal pref = new PreferenceModal();
            pref.token = APP.TOKEN;
            pref.userEmailOrMobile = APP.USER_EMAIL_OR_MOBILE;
            pref.password = APP.PASSWORD;
            pref.id = result.optString("id");
            pref.name = result.optString("contact_name");
            pref.company = result.optString("company_name");
            pref.email = result.optString("email_address");
            pref.mobile = result.optString("mobile_number");
            pref.image = result.optString("photo_url");

            // opt returns JSONObject.NULL, not Java null, for a JSON null, so this check still
            // passes then. The loc null check below is what skips null and non-object values.
            if (result.has("location") && !(result.opt("location") == null)) {
                JSONObject loc = result.optJSONObject("location");
                if (loc != null) {
                    pref.locationName = loc.optString("name");
                    pref.locationId = loc.optString("id");
                }
            }
            // The city fills both the profile city and the search city with the same name and id.
            if (result.has("city") && !(result.opt("city") == null)) {
                JSONObject city = result.optJSONObject("city");
                if (city != null) {
                    pref.cityName = city.optString("name");
                    pref.cityId = city.optString("id");
                    pref.searchCityName = city.optString("name");
                    pref.searchCityId = city.optString("id");
                }
            }
            APP.setPreferences(pref);
        } catch (Exception e) {
            e.printStackTrace();
            APP.getInstance().logout();
            finish();
            return;
        }
        // init runs only after the preferences are saved. MainActivity then opens at position 0
        // with the notification flag from the launching intent.
        APP.getInstance().init();

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("pos", 0);
        i.putExtra("Notification", forNotification);
        startActivity(i);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        finish();
    }

    /**
     * Looks up the signatures of the named package, hashes each one with SHA, and writes the
     * Base64 digest to the debug log. If the package is not found, the exception is swallowed and
     * nothing is logged.
     */
    public void printHashKey() throws NoSuchAlgorithmException {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.fentarex.irx.android.activity", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TEMP_TAG_HASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
