/*
 * Shows four fixed lines of text in a full-screen list, one row per string. The screen closes with
 * a pull-down animation from either the back view or the system back key. The network callbacks
 * are empty except the error one, which stops the spinner and shows the error message in a dialog.
 */
package com.fentarex.irx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.widget.IDialogBox;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IRXTermsAndPolicyActivity extends IRXBaseActivity {

    private LinearLayout back;

    private ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    private String[] array = {
            "Building largest community of Real Estate professionals in india",
            "Real time tagging of agents with projects and locations",
            "Agent reviews, rankings and trust networks to close deals faster",
            "Share your requirements and exchange inventory with end users & other agents"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView, since window features must be
        // set before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.read_more);

        back = (LinearLayout) findViewById(R.id.back);

        // Each map holds the single key read for one line, and SimpleAdapter uses that key to fill
        // the row.
        for (int i = 0; i < array.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("read", array[i]);
            oslist.add(map);
        }
        ListView list = (ListView) findViewById(R.id.list_read_more);
        // The from key read and the to view id are matched by position, so each row's read view
        // shows one string from array.
        ListAdapter adapter = new SimpleAdapter(IRXTermsAndPolicyActivity.this, oslist,
                R.layout.row_read_more, new String[]{"read"},
                new int[]{R.id.read});
        list.setAdapter(adapter);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.pull_down_from_top);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit path as the back view: finish, then override the transition, so both
        // ways close with the same animation.
        finish();
        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.pull_down_from_top);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The dialog is shown only when the base class holds a current instance; otherwise the
        // error is dropped after the spinner stops.
        stopSppiner();
        if (IRXBaseActivity.getInstance() != null)
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", volleyError.getMessage());
    }

}
