/*
 * Wraps one private preference file behind static getters and setters that each take a Context.
 * Every read falls back to the given default when the key is absent.
 */
package com.fentarex.irx.android.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's single preference file. Writes are applied asynchronously, but a
 * read right after a put already sees the new value.
 */
public class IRXSharedPreferences {

    /**
     * Every method opens this same file in private mode.
     */
    private static final String PREFERENCES_NAME = "irx_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue, Context context) {
        // SharedPreferences throws ClassCastException if the key was stored under another type.
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue, Context context) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static long getLong(String key, long defValue, Context context) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates the in-memory copy at once and writes to disk in the background, so no
        // success result is returned.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value, Context context) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value, Context context) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
