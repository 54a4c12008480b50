package com.fentarex.irx.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extras carried by an intent for DefaultErrorActivity, and the text report built from them.
 * Nothing here touches the UI, so the report can be built on a network thread. install() makes
 * any uncaught exception show DefaultErrorActivity.
 */
public class CustomActivityOnCrash {

    /**
     * The package-style prefix keeps these extra keys from clashing with other extras in the same
     * intent.
     */
    private static final String EXTRA_PREFIX = "com.fentarex.irx.android.activity.customactivityoncrash.";

    public static final String EXTRA_STACK_TRACE = EXTRA_PREFIX + "EXTRA_STACK_TRACE";
    public static final String EXTRA_RESTART_ACTIVITY_CLASS = EXTRA_PREFIX + "EXTRA_RESTART_ACTIVITY_CLASS";
    public static final String EXTRA_SHOW_ERROR_DETAILS = EXTRA_PREFIX + "EXTRA_SHOW_ERROR_DETAILS";

    /**
     * Holds the application context, so the handler keeps no screen alive. It is set before
     * HANDLER is registered, so it is never null when the handler runs.
     */
    private static Context application;

    private static final Thread.UncaughtExceptionHandler HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            Intent intent = new Intent(application, DefaultErrorActivity.class);
            intent.putExtra(EXTRA_STACK_TRACE, stackTrace.toString());
            intent.putExtra(EXTRA_RESTART_ACTIVITY_CLASS, IRXSplashActivity.class);
            intent.putExtra(EXTRA_SHOW_ERROR_DETAILS, true);
            // NEW_TASK is required when starting from a non-activity context. CLEAR_TASK drops the
            // crashed screens from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            // The crashed process cannot go on; the error screen starts in a new one.
            Process.killProcess(Process.myPid());
        }
    };

    /**
     * Shows DefaultErrorActivity, with the error's details and a restart of the app, for any
     * exception nothing catches. Installing again only changes the context.
     */
    public static void install(Context context) {
        application = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(HANDLER);
    }

    public static String getStackTraceFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClassFromIntent(Intent intent) {
        // Null when the extra is absent.
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_ACTIVITY_CLASS);
    }

    public static boolean isShowErrorDetailsFromIntent(Intent intent) {
        // Defaults to true, so an intent without the extra still shows the details.
        return intent.getBooleanExtra(EXTRA_SHOW_ERROR_DETAILS, true);
    }

    /**
     * App version, device, OS and time, followed by the stack trace extra.
     */
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        // Locale.US keeps the digits and format the same on every device locale.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        String versionName = "unknown";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The own package is always installed; keep the defaults.
        }

        // Example first line: "Build version: 1.2 (12)". On the defaults it reads "Build version:
        // unknown (0)".
        return "Build version: " + versionName + " (" + versionCode + ")\n"
                + "Current date: " + dateTime + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "OS version: Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n\n"
                + "Stack trace:\n"
                + getStackTraceFromIntent(intent);
    }
}
