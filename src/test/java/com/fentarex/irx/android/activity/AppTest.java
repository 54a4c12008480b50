package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.fentarex.irx.android.volley.IRequestManager;
import com.fentarex.irx.server.IrxServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens in Robolectric against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static IrxServer server;

    @BeforeClass
    public static void startServer() throws Exception {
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
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.fentarex.irx.android.activity").signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    /**
     * Each test is a new start of the app, so it gets a new request queue too: the one kept from an
     * earlier test may hold a request whose answer was never delivered, and Volley holds back every
     * later request for the same URL behind it.
     */
    @Before
    public void newRequestQueue() throws Exception {
        Field queue = IRequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
    }

    static Map<String, String> addUser(String email, String mobile, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("email_address", email);
        user.put("mobile_number", mobile);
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
        next(IRXSplashActivity.class);
        return next(MainActivity.class);
    }

    /** Runs the main looper until the condition holds; network answers arrive meanwhile. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts, checks its class and starts it. */
    static <T extends Activity> T next(Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Runs the action and returns the message of the dialog it shows. */
    static String dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
