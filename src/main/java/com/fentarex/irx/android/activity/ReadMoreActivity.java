/*
 * Shows a full-screen, title-less list of four fixed feature lines. A back control and the system
 * back button both close the screen with the same slide animation.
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

public class ReadMoreActivity extends IRXBaseActivity {


    private LinearLayout back;
    /**
     * Rows for the SimpleAdapter, each a one-entry map under the key "read".
     */
    private ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private String[] array = {"Building largest community of Real Estate professionals in india",
            "Real time tagging of agents with projects and locations",
            "Agent reviews, rankings and trust networks to close deals faster",
            "Share your requirements and exchange inventory with end users & other agents"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.read_more);


        back = (LinearLayout) findViewById(R.id.back);


        // Wraps each string in its own map, so the adapter gets one row per array element, four in
        // all.
        for (int i = 0; i < array.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("read", array[i]);
            oslist.add(hm);
        }

        // Maps the "read" key of each row to the R.id.read view in row_read_more.
        ListAdapter adapter = new SimpleAdapter(ReadMoreActivity.this, oslist,
                R.layout.row_read_more, new String[]{"read"},
                new int[]{R.id.read});

        ListView list = (ListView) findViewById(R.id.list_read_more);
        list.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadMoreActivity.this.finish();
                // Gives the same exit animation as onBackPressed, so both ways out look the same.
                overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.pull_down_from_top);

            }
        });
    }


    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.pull_down_from_top);

        return;
    }

    /**
     * Stops the base spinner and shows the error message in a dialog when a base instance is
     * available.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        stopSppiner();
        if (IRXBaseActivity.getInstance() != null) new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void onClick(View v) {

    }
}
