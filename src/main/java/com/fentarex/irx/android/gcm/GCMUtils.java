/*
 * Gets a GCM registration id for the device and passes it to the server through
 * IProcess.registerGCM. An id saved in shared preferences is reused only when it was saved under
 * the current app version code. Otherwise a background task registers with GCM, saves the new id
 * and version, shares the id and may post a welcome notification. The static fields gcm and regId
 * are shared by the calling thread and that background task.
 */
package com.fentarex.irx.android.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.volley.IProcess;

import java.io.IOException;

import org.json.JSONObject;

public class GCMUtils {
    static final String TAG = "GCMUtils";
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    private static GoogleCloudMessaging gcm;
    private static String regId;

    /**
     * Returns at once. When no usable id is stored, the result is "" because getRegistrationId
     * never returns null, and the new id is only written to regId later, from the background task.
     */
    public static String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(APP.getContext());
        regId = getRegistrationId(APP.getContext());

        if (TextUtils.isEmpty(regId)) {
            registerInBackground();
        } else {
            shareWithServer(regId);
        }
        return regId;
    }

    private static String getRegistrationId(Context context) {
        // The "" default makes a missing key count as never registered.
        String registrationId = IRXSharedPreferences.getString("reg_id", "", context);
        if (registrationId.isEmpty()) {
            return "";
        }
        // A stored id is only valid for the app version it was registered with
        int registeredVersion = IRXSharedPreferences.getInt("app_version", Integer.MIN_VALUE, context);
        int currentVersion = getAppVersion(context);
        // The Integer.MIN_VALUE default can never equal a real versionCode, so an id whose version
        // was never saved is discarded and registration runs again.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this lookup is not expected to fail,
            // and the checked exception becomes an unchecked one.
            throw new RuntimeException(e);
        }
    }

    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @SuppressWarnings("unused")
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    // Ensures the background task has an instance even if the static field was
                    // never set.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(APP.getContext());
                    }
                    // gcm.register does blocking network work, which is why it runs in
                    // doInBackground. On IOException nothing is saved and the server is not
                    // contacted.
                    regId = gcm.register(APP.GOOGLE_PROJECT_ID);

                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(APP.getContext(), regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Runs on the background thread. The id and version code are saved together so that
     * getRegistrationId accepts the id on the next launch. The welcome notification is posted only
     * while the "notification" preference is empty.
     */
    private static void storeRegistrationId(Context context, String regId) {
        Log.d(TAG, "GCM device token stored");
        int appVersion = getAppVersion(context);
        IRXSharedPreferences.putString("reg_id", regId, context);
        IRXSharedPreferences.putInt("app_version", appVersion, context);
        shareWithServer(regId);
        if (TextUtils.isEmpty(IRXSharedPreferences.getString("notification", "", APP.getContext()))) {
            APP.sendNotification(APP.getContext(), APP.getContext().getResources().getString(R.string.welcome_message, APP.NAME));
        }
    }

    private static void shareWithServer(String regid) {
        Response.Listener<JSONObject> sucesListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Both callbacks take no action, so the outcome of the server call changes no state here.
        IProcess.registerGCM(sucesListener, errorListener, regid);
    }
}
