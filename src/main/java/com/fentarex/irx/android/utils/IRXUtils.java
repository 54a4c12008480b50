package com.fentarex.irx.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app. Where no Context is passed the application context
 * from APP is used.
 */
public final class IRXUtils {

    /**
     * Preference key of the generated id; renaming it makes devices without ANDROID_ID get a new
     * id.
     */
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * Shows a list's filter dialog under the tag; once it closes, onClose runs while the owner is
     * still added.
     */
    public static void showFilter(Fragment owner, DialogFragment filter, String tag, Runnable onClose) {
        FragmentManager fm = owner.getFragmentManager();
        filter.show(fm, tag);
        // Makes show() take effect now so that getDialog is set; without it getDialog is null and
        // onClose never runs.
        fm.executePendingTransactions();
        if (filter.getDialog() != null) {
            // This replaces the dismiss listener DialogFragment sets on its dialog, so its
            // onDismiss is called here by hand.
            filter.getDialog().setOnDismissListener(dialog -> {
                filter.onDismiss(dialog);
                // Skipped when the owner was removed in the meantime, so onClose may use the
                // owner's views and activity.
                if (owner.isAdded()) {
                    onClose.run();
                }
            });
        }
    }

    /**
     * Kept once known, so every request of this process sends the same id.
     */
    private static String deviceId;

    private IRXUtils() {
    }

    public static boolean isStringNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Also true for the placeholders the server sends when a value is unknown.
     */
    public static boolean isStringNullOrEmptyOrUnavailable(String s) {
        if (isStringNullOrEmpty(s)) return true;
        String t = s.trim();
        // Checks ignore case and surrounding spaces, so " n/a " counts as unavailable.
        return t.length() == 0 || t.equalsIgnoreCase("null") || t.equalsIgnoreCase("NA")
                || t.equalsIgnoreCase("N/A") || t.equalsIgnoreCase("unavailable");
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) APP.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means a network link, not that the server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * Parses lenient JSON such as "{id:'1001', name :'Delhi'}"; null when it is not an object.
     */
    public static JSONObject toJSON(String json) {
        if (json == null) return null;
        try {
            // org.json accepts unquoted keys and single quotes, which is why the lenient form
            // parses. An array or other text gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray toJSONArray(String json) {
        if (json == null) return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts the value, ignoring a null key or a value JSON cannot hold.
     */
    public static void putOpt(JSONObject o, String key, Object value) {
        if (o == null) return;
        try {
            // org.json's putOpt does nothing when key or value is null, so a null value leaves an
            // existing entry in place.
            o.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system share sheet with the text.
     */
    public static void shareMessage(Context ctx, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "Share via");
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, else startActivity throws.
        if (!(ctx instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    /**
     * Calls the number, or opens the dialer with it when the call permission is not granted.
     * Nothing happens when no app handles the intent.
     */
    public static void callPhone(String number, Context ctx) {
        // A null number gives "tel:", which opens the dialer empty.
        Uri uri = Uri.parse("tel:" + (number == null ? "" : number));
        // ACTION_CALL without CALL_PHONE throws SecurityException, hence the check.
        boolean canCall = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent callIntent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri);
        if (!(ctx instanceof Activity)) callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this check startActivity throws ActivityNotFoundException.
        if (callIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(callIntent);
        }
    }

    /**
     * A new array holding all of first, then all of second; null counts as empty.
     */
    public static JSONArray concat(JSONArray first, JSONArray second) {
        JSONArray result = new JSONArray();
        if (first != null) {
            // opt keeps JSONObject.NULL entries, so positions stay the same as in the source.
            for (int i = 0; i < first.length(); i++) result.put(first.opt(i));
        }
        if (second != null) {
            for (int i = 0; i < second.length(); i++) result.put(second.opt(i));
        }
        return result;
    }

    /**
     * "" for null or JSON null, else the value's text.
     */
    public static String toString(Object o) {
        // JSONObject.NULL prints as "null", so it is caught here.
        if (o == null || o == JSONObject.NULL) return "";
        return o.toString();
    }

    public static int toInteger(Object o) {
        return toInteger(o, 0);
    }

    /**
     * A Number or a numeric String as an int; the default for anything else.
     */
    public static int toInteger(Object o, int defaultValue) {
        // Fractions are truncated toward zero, e.g. 3.9 gives 3.
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) {
            try {
                // Trimmed, so " 42 " gives 42.
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                try {
                    // Decimal text such as "12.5" gives 12; text beyond the int range is clamped
                    // to Integer.MAX_VALUE or MIN_VALUE by the cast.
                    return (int) Double.parseDouble(((String) o).trim());
                } catch (NumberFormatException e2) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    public static String getPackageName(Context c) {
        return c == null ? null : c.getPackageName();
    }

    /**
     * A ten-digit number.
     */
    public static boolean isValidMobile(String s) {
        // matches needs the whole string, so "+91", spaces or dashes fail.
        return s != null && s.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(CharSequence s) {
        return !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * The device's ANDROID_ID, or else a generated id kept in the preferences; never null.
     */
    public static String getDeviceId() {
        // Cached after the first call, so later calls read no settings or preferences.
        if (deviceId != null) return deviceId;
        Context context = APP.getContext();
        String id = null;
        if (context != null) {
            id = getAndroidId();
            if (isStringNullOrEmpty(id)) {
                // The stored id keeps a device without ANDROID_ID the same id across restarts.
                id = IRXSharedPreferences.getString(PREF_DEVICE_ID, "", context);
                if (isStringNullOrEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    IRXSharedPreferences.putString(PREF_DEVICE_ID, id, context);
                }
            }
        }
        // Without an app context the id lasts for this process only and is not stored.
        if (isStringNullOrEmpty(id)) id = UUID.randomUUID().toString();
        deviceId = id;
        return deviceId;
    }

    public static String getAndroidId() {
        // Needs APP.getContext() to be set; getDeviceId checks that first.
        return Settings.Secure.getString(APP.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
