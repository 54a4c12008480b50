/*
 * Shows the news feed in a RecyclerView and handles the image taps that the feed adapter reports.
 * The adapter is not built here: it is taken from APP's shared registry under the NEWS_FEED module
 * key. onCreateView records the static instance, wires the views and calls load. Swipe-to-refresh
 * rewrites the stored Search for that module and asks the same registry adapter to refresh. Image
 * callbacks open a profile screen, confirm a phone call or share a message. A picture upload runs
 * asynchronously through Volley, and a delayed thread posts a photo dialog back onto the main
 * thread.
 */
package com.fentarex.irx.android.feeds.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.feeds.adapter.FeedAdapter;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements AdapterView.OnItemClickListener, JRecordAdapter.OnImgClickListener, com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener<String> {

    protected static final String TAG = FeedFragment.class.getSimpleName();

    public String gossipURL, dealURL;
    public FeedAdapter adapter;

    private RecyclerView listView;
    private ProgressBar progressBar;

    /**
     * Set on every onCreateView, so it holds the fragment that most recently built its view; it
     * stays null until the first view is created.
     */
    private static FeedFragment instance;
    private String shareImageURL;

    public static FeedFragment getInstance() {
        return instance;
    }

    public static final FeedFragment newInstance(String text) {
        FeedFragment f = new FeedFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before anything else so that other classes calling getInstance during view
        // setup already reach this fragment.
        instance = this;

        View rootView = inflater.inflate(R.layout.fragment_feed, container,
                false);

        // AgentFragment.getInstance may return null, so each lifecycle hook checks it before
        // hiding that fragment's keyboard.
        if(AgentFragment.getInstance() != null) {
            AgentFragment.getInstance().hideKeyboard();
        }

        listView = (RecyclerView) rootView.findViewById(R.id.list_feed);
        // Tells the RecyclerView that changes to the adapter's content do not change its own size,
        // so it skips relayout of itself.
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swipeContainer);
        // The swipe indicator is turned off as soon as refresh() returns, without waiting for any
        // later data callback.
        swipeContainer.setOnRefreshListener(() -> {
            refresh();
            swipeContainer.setRefreshing(false);
        });
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs after listView and progressBar are assigned, because load uses both.
        load();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(AgentFragment.getInstance() != null) {
            AgentFragment.getInstance().hideKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AgentFragment.getInstance() != null) {
            AgentFragment.getInstance().hideKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(AgentFragment.getInstance() != null) {
            AgentFragment.getInstance().hideKeyboard();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(AgentFragment.getInstance() != null) {
            AgentFragment.getInstance().hideKeyboard();
        }
    }

    /**
     * Detaches and forgets any current adapter first, then fetches the registry adapter; if the
     * registry holds none, the list stays empty. The progress bar and zero-result view are handed
     * over before setAdapter and load, so they are in place when loading starts.
     */
    public void load() {
        adapter = null;
        listView.setAdapter(null);

        APP.getInstance();
        adapter = (FeedAdapter) APP
                .getAdapter(APP.MODULE.NEWS_FEED.name());

        if (adapter != null) {

            adapter.setProgressBar(progressBar);
            adapter.setZeroResultView(null);
            listView.setAdapter(adapter);
            adapter.load();
            adapter.setOnImgClickListener(this);
        }

    }

    /**
     * Changes the module's stored Search: start becomes -15 and the city fields are copied from
     * APP's current search city. The search is then stored back before the adapter refreshes. A
     * null Search or a missing registry adapter throws NullPointerException.
     */
    public void refresh() {
        Search search = AppData.getSearch(APP.MODULE.NEWS_FEED.name());
        search.setStart(-15);
        search.setSearchCityId(APP.SEARCH_CITY_ID);
        search.setSearchCityName(APP.SEARCH_CITY_NAME);
        AppData.setSearch(APP.MODULE.NEWS_FEED.name(), search);
        APP.getInstance();
        // Reads the same registry key as load, so this is the same object that load cast to
        // FeedAdapter, as long as the registry entry has not changed.
        JRecordAdapter recordAdapter = (JRecordAdapter) APP.getAdapter(APP.MODULE.NEWS_FEED.name());
        recordAdapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void imgClicked(JSONObject j) {
        if (j != null) {
            // optString never returns null; a missing key yields "" and passes this check, while a
            // JSON null yields "null" and is skipped.
            if (j.optString("user_id") != null && !j.optString("user_id").equalsIgnoreCase("null")) {
                // The ID is kept both in the global APP.OTHER_ID and in the "ID" extra of the
                // started intent.
                APP.OTHER_ID = j.optString("user_id");
                String contactName = j.optString("user_name");
                String companyName = j.optString("user_company_name");
                Intent intent = new Intent(getActivity(), ProfileFragment.class);
                intent.putExtra("ID", APP.OTHER_ID);
                intent.putExtra("contact_name", contactName);
                intent.putExtra("company_name", companyName);
                startActivity(intent);
            }
        }
    }

    @Override
    public void imgChatClicked(JSONObject j) {
    }

    @Override
    public void imgCallClicked(JSONObject record) {
        // Shows a confirmation dialog whose message ends with contact_name ("" if absent). Yes
        // dials mobile_number through IRXUtils.callPhone; Cancel only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm_string));
        builder.setMessage(getActivity().getString(R.string.confirm_dial_message) + record.optString("contact_name", ""));
        builder.setPositiveButton(android.R.string.yes, (dialog, id1) -> IRXUtils.callPhone(record.optString("mobile_number", ""), getActivity()));
        builder.setNegativeButton(android.R.string.cancel, (dialog, id12) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * on favorite image clicked
     */
    @Override
    public void imgFavClicked() {
    }

    /**
     * on share image clicked
     */
    @Override
    public void imgShareClicked(JSONObject j) {
        // url starts as a fixed default video link. j must be non-null, since optString is called
        // on it directly.
        String msg, url = "https://www.youtube.com/watch?v=PJlmwNQG_zk";

        if (ICPLUtils.isAny(j.optString("url")) || TextUtils.isEmpty(j.optString("url"))) {
            url = url;
        } else {
            if (!j.optString("url").contains("http"))
                url = "https://www.youtube.com/watch?v=" + j.optString("url");
            else
                url = "" + j.optString("url");
        }
        // The message comes from a format resource filled with the title (or "New Updates" when
        // ICPLUtils.isAny accepts the title), the link, and share_img_url.
        msg = getActivity().getString(R.string.share_news_feed_message,
                ((!ICPLUtils.isAny(j.optString("title"))) ? j.optString("title") : "New Updates"), url, j.optString("share_img_url"));

        IRXUtils.shareMessage(getActivity(), msg);

    }

    /**
     * Must not run its wait on the main thread, so a plain Thread does the sleeping and hands the
     * dialog work to the main looper.
     */
    public void setFeedImageUsingUrl(final String url) {
        // Waits half a second before showing the photo dialog
        Thread timer = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Five sleeps of 100 ms each make up the 500 ms delay.
                    while (waited < 500) {
                        sleep(100);
                        waited += 100;
                    }

                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The fragment may have been detached during the wait; without this check
                        // getFragmentManager would have no usable host.
                        if (!isAdded())
                            return;
                        PostFeedPhotoFragment p = new PostFeedPhotoFragment();
                        p.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                        p.url = url;
                        // COMING_FROM is static, so it is set before show() to tell the dialog
                        // which flow opened it.
                        PostFeedPhotoFragment.COMING_FROM = PostFeedPhotoFragment.FROM_POST_PHOTO;
                        p.show(getFragmentManager(), "");
                    });

                } catch (InterruptedException e) {
                    // If the thread is interrupted while sleeping, the trace is printed and no
                    // dialog is shown.
                    e.printStackTrace();
                }
            }
        };
        timer.start();

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error dialog appears only while a base activity instance exists; its text is the
        // Volley error message.
        if (IRXBaseActivity.getInstance() != null)
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Starts the upload; the returned URL is the one from the previous
     * upload, since the new one arrives asynchronously.
     */
    public String uploadImageAndShare(final Bitmap bm) {
        // The spinner is started only when the base activity exists and this fragment is attached;
        // both response paths use the same condition to stop it.
        if (IRXBaseActivity.getInstance() != null && isAdded())
            IRXBaseActivity.getInstance().startSppiner();
        final Response.Listener<NetworkResponse> listener = response -> {
            String resultResponse = null;
            try {
                // Decodes the response body with the charset named in its headers before reading
                // the JSON field "fileurl".
                resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                shareImageURL  = new JSONObject(resultResponse).getString("fileurl");
                // replaceAll takes a regular expression, so "x/pic_sm.png" becomes "x/pic.png".
                shareImageURL = shareImageURL.replaceAll("_sm.png",".png");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (IRXBaseActivity.getInstance() != null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();


        };

        final Response.ErrorListener errorListener = error -> {
            if (IRXBaseActivity.getInstance() != null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };

        if (bm != null) {
            try {
                // The bitmap is sent as a multipart part named "image"; if building the part
                // throws IOException, no request is sent.
                IProcess.uploadPictureOnRaven(MultipartUtils.buildPart(bm, "image"), listener, errorListener);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return shareImageURL;
    }


}
