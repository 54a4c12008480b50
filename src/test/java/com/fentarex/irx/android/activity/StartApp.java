package com.fentarex.irx.android.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the launcher screen against the replacement server and prints
 * each screen it reaches, following the splash on. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        show(Robolectric.buildActivity(IRXSplashActivity.class).setup().get());
        WalkThroughActivity walkThrough = next(WalkThroughActivity.class);
        show(walkThrough);
        walkThrough.findViewById(R.id.txv_lets_start_btn).performClick();
        show(next(IRXLoginActivity.class));
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
