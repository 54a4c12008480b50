/*
 * Feeds a RecyclerView with agent records that the base adapter holds as a JSONArray, placing a
 * header row at position 0 that shows the agent total for the searched city. Binding a record row
 * wires its call, chat, share, follow and verified buttons to the shared click listener, analytics
 * events and network requests. Paging runs from binding: loadMoreData moves the stored agent
 * search forward by 15 and requests the next page with this adapter as both callbacks. onResponse
 * then copies the paginator total into APP.AGENT_COUNT before the base class handles the page.
 */
package com.fentarex.irx.android.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.bean.IrxAgentViewHolder;
import com.fentarex.irx.android.agent.gui.AgentFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.bean.VerifiedArrayModel;
import com.fentarex.irx.android.common.bean.VerifiedModel;
import com.fentarex.irx.android.common.gui.IrxAgentVerifiedFargment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddToNetworkRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrxAgentAdapter extends JRecordAdapter {


    public static final int FROM_AGENT_FRAGMENT = 100;
    public static int COMING_FROM = -1;
    private static final String TAG = IrxAgentAdapter.class.getSimpleName();
    private AlertDialog dialog;
    /**
     * Holds the text of the latest network toast; every row's follow listener shares it.
     */
    private String msg;
    /**
     * Only the three-argument constructor sets this, so the other constructors leave it empty
     * rather than null.
     */
    private String parentID = "";
    private VerifiedModel model;
    private ArrayList<VerifiedModel> itemlist_;
    private Context mContext;


    public IrxAgentAdapter(Context con, JSONArray jsonArray, String parentId) {
        super(con, jsonArray);
        this.parentID = parentId;
        mContext = con;
    }

    public IrxAgentAdapter(Context con, JSONArray jsonArray) {
        super(con, jsonArray);
        mContext = con;
    }

    /**
     * Starts with no records, but the header row is still counted, so the list shows one item.
     */
    public IrxAgentAdapter(Context context) {
        this(context, new JSONArray());
        mContext = context;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * The header row comes before the records, so it is counted with them.
     */
    @Override
    public int getItemCount() {
        // For example, 15 records give a count of 16, with the header at 0 and the records at
        // positions 1 to 15.
        return getList().length() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        return (position == 0) ? VIEW_TYPES.Header : VIEW_TYPES.Normal;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // An unknown view type falls back to a normal agent row, so this never returns a null
        // holder for the types produced here.
        switch (viewType) {


            case VIEW_TYPES.Header:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_new_agent1_list, parent, false);
                viewHolder = new IrxAgentViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_new_agent1_list, parent, false);
                viewHolder = new IrxAgentViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {


        try {
            // Paging is driven from binding: reaching a trigger position requests the next page
            // before the row is bound. The header is bound while the first page loads, so a page
            // already on its way is not asked for again.
            if (!isLoading() && shouldLoadMoreData(itemPosition)) {
                loadMoreData();
            }
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.bindView(itemPosition);

                // The header reads the global total that onResponse stores, choosing among the
                // zero, singular and plural wordings.
                if (APP.AGENT_COUNT == 0) {
                    viewHolder.txtAgentHeaderCount.setText("We found no agent in " + APP.SEARCH_CITY_NAME);
                } else if (APP.AGENT_COUNT == 1) {
                    viewHolder.txtAgentHeaderCount.setText("We found 1 agent in " + APP.SEARCH_CITY_NAME);
                } else {
                    viewHolder.txtAgentHeaderCount.setText("We found " + APP.AGENT_COUNT + " agents in " + APP.SEARCH_CITY_NAME);
                }
            } else if (holder instanceof IrxAgentViewHolder) {
                IrxAgentViewHolder viewHolder = (IrxAgentViewHolder) holder;
                // position 0 is the header row, so records are shifted by one
                final JSONObject record = getList().optJSONObject(itemPosition - 1);
                // optJSONObject returns null for an index past the end or a non-object entry, and
                // then nothing is bound or wired for the row.
                if (record != null) {
                    viewHolder.bindView(record, mContext);
                    viewHolder.view.setOnClickListener(v -> getOnImgClickListener().imgClicked(record));

                    // Taken once per bind and used as the analytics label by each button; it is
                    // empty when the record has no mobile number.
                    String mobile = record.optString("mobile_number", "");
                    // Only the call button is null-checked; the chat, follow, share and verified
                    // views are assumed to exist in the layout.
                    if (viewHolder.imgCall != null) {
                        viewHolder.imgCall.setOnClickListener(v -> {
                            getOnImgClickListener().imgCallClicked(record);
                            AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "Agent", "Agent Call", mobile);
                        });
                    }
                    viewHolder.imgChat.setOnClickListener(v -> {
                        getOnImgClickListener().imgChatClicked(record);
                        AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "Agent", "Agent Chat", mobile);
                    });


                    viewHolder.imgFollow.setOnClickListener(view12 -> {
                        // On success the spinner stops, and a non-empty net_id in the reply means
                        // the agent is now in the network; an empty one means it was removed.
                        Response.Listener listener = (Response.Listener<JSONObject>) response -> {

                            boolean follow = false;
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().stopSppiner();
                            try {
                                String netId = response.getJSONObject("response").getJSONObject("data").optString("net_id");
                                if (!IRXUtils.isStringNullOrEmpty(netId))
                                    follow = true;
                                // Writing net_id back into the record flips the isNet test on the
                                // next tap. For example, after a removal the empty value makes the
                                // next tap add the agent without asking.
                                IRXUtils.putOpt(record, "net_id", netId);

                                // All rows are rebound so the follow button reflects the updated
                                // record.
                                notifyDataSetChanged();
                                AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "Agent", "Agent Add Network", mobile);

                                AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "CTA", "CTA Add Network", mobile);

                                msg = APP.getContext().getResources().getString(R.string.added_to_network);
                                if (!follow) {

                                    AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "Agent", "Agent Remove Network", mobile);
                                    AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "CTA", "CTA Remove Network", mobile);

                                    msg = APP.getContext().getResources().getString(R.string.removed_from_network);
                                }
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                        // The error dialog shows only when a MainActivity instance exists; the
                        // spinner is stopped in the same case.
                        Response.ErrorListener errorListener = error -> {
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().stopSppiner();
                                new IDialogBox(MainActivity.getInstance(), "IRX", error.getMessage());
                            }
                            record.optBoolean("following", false);
                        };
                        // A non-empty net_id means the agent is already in the network. This flag
                        // picks between the confirmed removal branch and the immediate add branch.
                        boolean isNet = ((!IRXUtils.isStringNullOrEmpty(record.optString("net_id", ""))));
                        if (isNet) {
                            // already in the network: ask before removing
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                            builder.setTitle(APP.getContext().getString(R.string.confirm_string));
                            builder.setMessage("Do you want to remove " + record.optString("contact_name", "") + " from your Network");
                            builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().startSppiner();
                                // The request carries the current membership flag along with the
                                // record id; it is sent only after the user confirms.
                                AddToNetworkRequest data = new AddToNetworkRequest(isNet, !isNet ? record.optString("id", "") : record.optString("id", ""));
                                IProcess.follow(listener, errorListener, data);
                            }).setNegativeButton("No", null);
                            dialog = builder.create();
                            // The window exists once create() has run, so the animation style can
                            // be set before show().
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.show();
                        } else {
                            // Adding needs no confirmation; the spinner starts and the request
                            // goes out at once.
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().startSppiner();
                            AddToNetworkRequest data = new AddToNetworkRequest(isNet, !isNet ? record.optString("id", "") : record.optString("id", ""));
                            IProcess.follow(listener, errorListener, data);
                        }
                    });
                    viewHolder.imgShare.setOnClickListener(v -> {
                        getOnImgClickListener().imgShareClicked(record);
                        AnalyticsHelper.logEvent(AgentFragment.class.getSimpleName(), "Agent", "Agent Share", mobile);
                    });
                    viewHolder.rl_verified_container.setOnClickListener(v -> {
                        // The verified dialog opens only when the record has a non-empty verified
                        // array; otherwise the tap does nothing.
                        if (record.has("verified")&&record.optJSONArray("verified") != null && record.optJSONArray("verified").length() > 0) {
                            verifiedAgent(record);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while binding is only printed, which can leave the row partly wired.
            e.printStackTrace();
        }

    }

    @Override
    public void loadMoreData() {
        // The progress bar is optional and is shown only when one has been attached.
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        // While this flag is set, onBindViewHolder asks for no further page.
        setLoading(true);

        Search search = AppData.getSearch(APP.MODULE.AGENT.name());
        // Pages are 15 records apart, so successive calls move start from 0 to 15 to 30. The
        // search is stored back so the shared AgentSearch state carries the new offset.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.AGENT.name(), search);
        // This adapter is passed as both the success and error listener, so the replies arrive in
        // onResponse and onErrorResponse below.
        IProcess.getAgentList_(this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {

            JSONObject jsonObject1 = response.getJSONObject("response").getJSONObject("data");
            // The total changes only when a paginator object with a total key is present;
            // otherwise the header keeps the previous count.
            if (jsonObject1.has("paginator")) {
                if (jsonObject1.optJSONObject("paginator") != null&&jsonObject1.optJSONObject("paginator").has("total"))
                    APP.AGENT_COUNT = (jsonObject1.getJSONObject("paginator").optInt("total", 0));
            }
        } catch (JSONException e) {
            // A missing response or data object is only printed, and the page is still handed to
            // the base class.
            e.printStackTrace();
        }


        // The count is updated before the base class processes the page.
        super.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Errors are handled entirely by the base class.
        super.onErrorResponse(volleyError);
    }


    /**
     * Header is 1 and Normal is 2; getItemViewType and onCreateViewHolder must agree on these
     * values.
     */
    private class VIEW_TYPES {

        public static final int Header = 1;
        public static final int Normal = 2;


    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {


        public TextView txtAgentHeaderCount;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            txtAgentHeaderCount = itemView.findViewById(R.id.list_header_count);
        }

        /**
         * Left empty because onBindViewHolder sets the header text directly after calling this.
         */
        public void bindView(int pos) {

        }
    }

    /**
     * Gson maps the whole agent record onto VerifiedArrayModel, which is passed as the
     * "array_list" parcelable to a dialog fragment. The fragment is shown through AgentFragment's
     * fragment manager, so an AgentFragment instance must exist when this runs.
     */
    public void verifiedAgent(JSONObject record) {
        Gson gson = new Gson();
        VerifiedArrayModel data = gson.fromJson(record.toString(), VerifiedArrayModel.class);
        IrxAgentVerifiedFargment showvirifiedDialog = new IrxAgentVerifiedFargment();
        Bundle args = new Bundle();
        args.putParcelable("array_list", data);
        showvirifiedDialog.setArguments(args);
        // Style 0 is the normal dialog style, combined here with a translucent theme that has no
        // title bar.
        showvirifiedDialog.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
        showvirifiedDialog.show(AgentFragment.getInstance().getFragmentManager(), "");
    }
}
