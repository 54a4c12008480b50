/*
 * Shows a full-screen walkthrough pager of three fixed images, with a circle indicator kept in
 * step with the current page. Each creation stores false under "walk_through_seen". The start
 * button clears the stored token and opens the login screen.
 */
package com.fentarex.irx.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.SlidingImage_Adapter;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.widget.CirclePageIndicator;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.ReaderViewPagerTransformer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkThroughActivity extends IRXBaseActivity implements View.OnClickListener {

    /**
     * Static pager and page counters are shared by every instance of this activity, and the Update
     * runnable and the indicator listener both change currentPage.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private JSONArray list;
    private static final Integer[] IMAGES = {R.drawable.ts1, R.drawable.ts2, R.drawable.ts3};
    private TextView mTxvLetsStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate and setContentView, because a
        // feature request after the content is set fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.irx_activity_walk_through);

        IRXSharedPreferences.putBoolean("walk_through_seen", false, APP.getContext());

        init();

    }

    private void init() {

        // Each pager item is a JSON object whose "id" holds a drawable resource id from IMAGES, in
        // array order.
        list = new JSONArray();

        for (int i = 0; i < IMAGES.length; i++) {

            JSONObject obj = new JSONObject();

            try {
                obj.put("id", IMAGES[i]);
                list.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mTxvLetsStartBtn = (TextView) findViewById(R.id.txv_lets_start_btn);
        mTxvLetsStartBtn.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.SLIDE_OVER));
        mPager.setAdapter(new SlidingImage_Adapter(WalkThroughActivity.this, list));


        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;

        // Converts 3 dp to pixels, for example 9 px at density 3.0.
        indicator.setRadius(3 * density);

        NUM_PAGES = IMAGES.length;

        // Advances the pager to the next page, wrapping around; never scheduled
        final Handler handler = new Handler();
        final Runnable Update = () -> {
            // Wraps to the first page once the counter passes the last index, for example 0, 1, 2,
            // then back to 0 with three images.
            if (currentPage == NUM_PAGES) {
                currentPage = 0;
            }
            mPager.setCurrentItem(currentPage++, true);
        };

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with manual swipes, so Update continues from the page
                // the user is on.
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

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

        switch (v.getId()) {

            case R.id.txv_lets_start_btn:
                // Clears the stored token to an empty string before login. With
                // FLAG_ACTIVITY_CLEAR_TOP and finish(), this walkthrough does not stay on the back
                // stack.
                IRXSharedPreferences.putString("token", "", APP.getContext());
                Intent intent = new Intent(WalkThroughActivity.this, IRXLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
