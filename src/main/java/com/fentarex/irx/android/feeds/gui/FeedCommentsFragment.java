/*
 * Dialog fragment that lists the comments on one feed item and lets the user post a new one. It
 * registers itself as a static instance when its view is created, and FeedCommentsAdapter uses
 * that instance to read feedId while fetching more pages. On resume it binds the shared
 * FEED_COMMENT adapter from APP, then refreshes it by resetting the start offset in the AppData
 * search; swipe-to-refresh and a successful post go through the same refresh. Tapping a row or an
 * avatar opens the poster's profile, and the call and share callbacks act on the record they are
 * given.
 */
package com.fentarex.irx.android.feeds.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.app.APP.MODULE;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.feeds.adapter.FeedCommentsAdapter;
import com.fentarex.irx.android.request.PostCommentForFeedRequest;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class FeedCommentsFragment extends AppCompatDialogFragment implements
        AdapterView.OnItemClickListener, IRecordAdapter.OnImgClickListener,Response.Listener<JSONObject>, Response.ErrorListener{

    /**
     * Set in onCreateView and never cleared here, so it can still point at a dialog that has been
     * dismissed.
     */
    private static FeedCommentsFragment instance;
    private FeedCommentsAdapter adapter;
    private EditText edtComment;
    private LinearLayout zeroResultView;
    private RelativeLayout feedCommentLayout;
    private ImageView imgComment;
    private  TextView rowCount;
    private ProgressBar mProgressBar;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Must be set before the view is shown, because it is sent as the entity id with every fetch
     * and every post.
     */
    public String feedId = "";


    public FeedCommentsFragment() {
    }
    public static FeedCommentsFragment getInstance() {
        return instance;
    }

    /**
     * The argument is ignored, so the returned fragment has no feed id set.
     */
    public static final FeedCommentsFragment newInstance(String sampleText) {
        FeedCommentsFragment fragment = new FeedCommentsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the pull animation to the dialog window; getDialog only returns a dialog when
        // the fragment is shown as one.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.pull_animation;
        instance = this;

        View rootView = inflater.inflate(
                R.layout.fragment_feed_comments, container, false);

        listView = (ListView) rootView.findViewById(R.id.agent_network);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        zeroResultView = (LinearLayout) rootView
                .findViewById(R.id.row_count_layout);
        rowCount = (TextView) rootView.findViewById(R.id.row_count);

        edtComment = (EditText) rootView.findViewById(R.id.msg);
        this.imgComment = (ImageView) rootView.findViewById(R.id.addcomment);
          // Looked up by an id from the Google Play services R class; it is shown only while a
          // comment is being posted.
          mProgressBar = (ProgressBar) rootView.findViewById(com.google.android.gms.R.id.progressBar);


        feedCommentLayout = (RelativeLayout) rootView.findViewById(R.id.feed_comment_layout);

        // Tapping the outer layout closes the dialog.
        this.feedCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeedCommentsFragment.this.dismiss();

            }
        });

        this.imgComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The text is trimmed before it is sent.
                final String msg = FeedCommentsFragment.this.edtComment.getText().toString().trim();

                // On success the input is reset: the progress bar is hidden, the button is enabled
                // again, the keyboard is hidden, the field is cleared and the list is reloaded.
                final Response.Listener<JSONObject> sendMessageListener = new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {

                        FeedCommentsFragment.this.mProgressBar.setVisibility(View.GONE);
                        FeedCommentsFragment.this.imgComment.setEnabled(true);

                        InputMethodManager mgr = (InputMethodManager) APP.getContext()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(
                                FeedCommentsFragment.this.edtComment.getWindowToken(), 0);


                        FeedCommentsFragment.this.edtComment.setText("");
                        FeedCommentsFragment.this.refresh();

                        // The server message at response.data.message is shown as a toast when
                        // present, otherwise the fixed success string is shown; a missing
                        // "response" or "data" object throws a JSONException, which is caught here
                        // so the feed refresh below still runs.
                        try{

                            String staticMsg = APP.getContext().getResources().getString(R.string.msg_shared_successfully);
                            String resMsg = response.getJSONObject("response").getJSONObject("data").optString("message");
                            if (!IRXUtils.isStringNullOrEmpty(resMsg)) {
                                Toast.makeText(getActivity(),
                                        resMsg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        staticMsg,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){e.printStackTrace();
                        }

                        // The main feed is refreshed as well, if one exists.
                        if(FeedFragment.getInstance()!=null){
                            FeedFragment.getInstance().refresh();
                        }

                    }

                };
                // On failure the progress bar is hidden, the button is enabled again, a retry
                // toast is shown, and the error text appears in a dialog over MainActivity when
                // that activity exists.
                final Response.ErrorListener errorListener = new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                        FeedCommentsFragment.this.mProgressBar.setVisibility(View.GONE);
                        FeedCommentsFragment.this.imgComment.setEnabled(true);
                        Toast.makeText(getActivity(),
                                APP.getContext().getResources().getString(R.string.try_again),
                                Toast.LENGTH_SHORT).show();
                        if (MainActivity.getInstance() != null) {
                            new IDialogBox(
                                    MainActivity.getInstance(),
                                    "IRX", error.getMessage());
                        }
                    }
                };

                // The send button stays disabled until one of the two listeners runs, which blocks
                // duplicate posts of the same text.
                FeedCommentsFragment.this.imgComment.setEnabled(false);

                try
                {

                    PostCommentForFeedRequest req = new PostCommentForFeedRequest();
                    req.entityId = feedId;
                    req.entityName = "timeline";
                    req.comment = "" + msg;
                    FeedCommentsFragment.this.mProgressBar.setVisibility(View.VISIBLE);
                    IProcess.postComment(sendMessageListener,errorListener,req);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The spinner is stopped right after refresh is started, not when the new page arrives.
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedCommentsFragment.this.refresh();
                swipeContainer.setRefreshing(false);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rootView;
    }

    @Override
    public void onResume() {
        // load must come before refresh: load binds the adapter to the list, and refresh then
        // reloads it from offset -15.
        load();
        refresh();

        super.onResume();
    }

    public void load() {
        // The old adapter is detached first, so if APP has no FEED_COMMENT adapter the list is
        // left empty rather than showing old rows.
        adapter = null;
        listView.setAdapter(null);
        APP.getInstance();
        adapter = (FeedCommentsAdapter) APP.getAdapter(APP.MODULE.FEED_COMMENT.name());
        if (adapter != null) {
            adapter.setProgressBar(progressBar);
            // Sets the text that the zero-result view shows when there are no comments.
            rowCount.setText(R.string.feed_comment_notfound);
            adapter.setZeroResultView(zeroResultView);
            // The adapter is attached to the list before its load runs.
            listView.setAdapter(adapter);
            adapter.load();
            adapter.setOnImgClickListener(this);
            listView.setOnItemClickListener(this);
        }

    }

    public void refresh() {

        Search search = AppData
                .getSearch(MODULE.FEED_COMMENT.name());
        // -15 is one page step below zero; FeedCommentsAdapter.loadMoreData adds 15 per page, so a
        // search at -15 that is moved forward once starts at 0.
        search.setStart(-15);

        // Both paging paths set cityDropped to true before they store the search.
        search.setCityDropped(true);
        AppData.setSearch(MODULE.FEED_COMMENT.name(), search);
        APP.getInstance();
        // Takes the adapter from the APP registry, the same lookup that load uses, rather than
        // from the field.
        IRecordAdapter recordAdapter = (IRecordAdapter) APP.getAdapter(MODULE.FEED_COMMENT.name());
        recordAdapter.refresh();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the child fragment manager through reflection.

        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager to null
            // after detach; if that field is not found or cannot be set, the error is rethrown as
            // a RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The holder comes from the row tag set in FeedCommentsAdapter.getView, and its record is
        // the last one bound to this row.
        FeedCommentsAdapter.FeedCommentsViewHolder holder = (FeedCommentsAdapter.FeedCommentsViewHolder) view
                .getTag();
        JSONObject agent = holder.record.optJSONObject("agent");
        String contactName = agent.optString("contact_name");
        String companyName = agent.optString("company_name");
        // The profile screen receives the agent's id, contact name and company name as extras.
        Intent intent = new Intent(getActivity(), ProfileFragment.class);
        intent.putExtra("ID", agent.optString("id"));
        intent.putExtra("contact_name", contactName);
        intent.putExtra("company_name", companyName);
        startActivity(intent);
    }

    @Override
    public void imgClicked(JSONObject record) {

        if(record!=null && record.optJSONObject("agent")!=null) {
            // The poster's id is also stored in the global APP.OTHER_ID before the profile opens.
            APP.OTHER_ID=record.optJSONObject("agent").optString("id");

            Intent intent = new Intent(getActivity(), ProfileFragment.class);
            intent.putExtra("ID", APP.OTHER_ID);
            startActivity(intent);
        }
    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (IRXBaseActivity.getInstance() != null) {
            new IDialogBox(IRXBaseActivity.getInstance(),
                    "IRX", error.getMessage());
        }
    }

    /**
     * Satisfies Response.Listener with an empty body; posting a comment uses its own listeners.
     */
    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void imgCallClicked(final JSONObject record){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to call on "+record.optString("mobile_number", ""));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Uri number = Uri.parse("tel:" + record.optString("mobile_number", ""));
                // The call intent is wrapped in a chooser with a localized title, and the chooser
                // is started only when some app can handle the call intent.
                Intent dialIntent = new Intent(Intent.ACTION_CALL, number);
                String title = getResources().getString(R.string.call_chooser_title);
                Intent callIntent = null;
                callIntent = Intent.createChooser(dialIntent, title);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (dialIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(callIntent);
                }
            }});
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void imgShareClicked(JSONObject record){

        // Builds "address1, address2", leaving out either part that ICPLUtils.isAny flags; with
        // only address1 "A" kept the result is "A", and with only address2 "B" kept it is ", B".
        String address = "";
        if (!ICPLUtils.isAny(record.optString("address1", ""))) {
            address = record.optString("address1", "");
        }
        address += (!ICPLUtils.isAny(record.optString("address2", "")) ? ", " + record.optString("address2", "") : "");
        // The values fill share_agent_message in the order name, company, address, email and
        // mobile, and any value that isAny flags is replaced by "".
        String msg = getActivity().getString(R.string.share_agent_message,
                !ICPLUtils.isAny(record.optString("contact_name", "")) ? record.optString("contact_name", "") : "",
                !ICPLUtils.isAny(record.optString("company_name", "")) ? record.optString("company_name", "") : "",
                address,
                !ICPLUtils.isAny(record.optString("email_address", "")) ? record.optString("email_address", "") : "",
                !ICPLUtils.isAny(record.optString("mobile_number", "")) ? record.optString("mobile_number", "") : "");

        IRXUtils.shareMessage(getActivity(), msg);
    }

    @Override
    public void imgFavClicked(){

    }

}
