/*
 * Builds the crash screen entirely in code, without a layout file, from the extras that
 * CustomActivityOnCrash put on the starting intent. Every decision, such as whether to show the
 * report and which activity the button starts, is read from getIntent() once in onCreate. The
 * screen therefore depends only on the extras it was started with.
 */
package com.fentarex.irx.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Error screen built in code: a title, the error details when EXTRA_SHOW_ERROR_DETAILS allows,
 * and a button that starts the EXTRA_RESTART_ACTIVITY_CLASS activity in a fresh task.
 */
public class DefaultErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.error_activity_title);
        title.setTextSize(20);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The extra defaults to true when it is missing, so an intent without it still shows the
        // report.
        if (CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent())) {
            TextView details = new TextView(this);
            details.setText(CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));
            details.setTextIsSelectable(true);
            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(details);
            // A height of 0 with weight 1 makes the scroll view take all the vertical space left
            // by the title and button. A long stack trace then scrolls instead of pushing the
            // button off the screen.
            root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        Button restart = new Button(this);
        restart.setText(R.string.error_activity_restart);
        root.addView(restart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Read once, outside the listener, into a final local that the click handler captures.
        final Class<? extends Activity> restartClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a class to restart the button only closes this screen.
                if (restartClass != null) {
                    Intent intent = new Intent(DefaultErrorActivity.this, restartClass);
                    // Clearing the task drops whatever was left of the old task, so the restarted
                    // activity is the only one in it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        setContentView(root);
    }
}
