/*
 * Shows a paged list of agent records from a JSONArray in a RecyclerView and lets the user add
 * each agent to, or remove them from, their network. Binding a row fills its name, company,
 * locality, online status and photo, and wires the row tap to the superclass's record-click
 * listener. The row's button sends an AddToNetworkRequest through IProcess.follow. When the record
 * already has a net_id, a confirmation dialog comes first. The success listener writes the
 * returned net_id back into the record, refreshes AgentNetworkFragment, logs analytics and shows a
 * toast. Binding near the end of the list asks for the next page by advancing the shared NETWORK
 * search offset.
 */
package com.fentarex.irx.android.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentNetworkFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.JRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddToNetworkRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrxNetworkAgentAdapter extends JRecordAdapter {

    private static final String TAG = IrxNetworkAgentAdapter.class.getSimpleName();
    /**
     * Defaults to an empty string. The shown code only stores and returns it.
     */
    private String parentID = "";
    private AlertDialog dialog;
    private String email;
    private Context mContext;
    /**
     * A shared field that the success listener overwrites on every response before showing it in
     * the toast.
     */
    private String msg="";

    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     *
     * @param mData
     */
    public IrxNetworkAgentAdapter(Context context, JSONArray mData) {
        super(context, mData);
        mContext = context;

    }

    public IrxNetworkAgentAdapter(Context context, JSONArray mData, String parentID) {
        super(context, mData);
        this.parentID = parentID;
        mContext = context;
    }

    /**
     * Starts with an empty JSONArray, so getItemCount-based layouts show nothing until data
     * arrives.
     */
    public IrxNetworkAgentAdapter(Context context) {
        this(context, new JSONArray());
        mContext = context;
    }


    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_grow_network_list, parent, false);
        return new IrxNetworkViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // The superclass decides from the bound position whether the end of the list is near,
            // so the next page is requested before this row is even filled.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }
            final IrxNetworkViewHolder viewHolder = (IrxNetworkViewHolder) holder;
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final JSONObject record = getList().optJSONObject(position);
            if (record != null) {
                viewHolder.bindView(record, mContext);
            }
            viewHolder.imgRemove.setImageResource(R.drawable.irx_delete_black);
            // A new listener is set on every bind, replacing the one from the holder's previous
            // record. It captures this bind's record and holder.
            viewHolder.imgRemove.setOnClickListener(v -> {
                Response.Listener<JSONObject> listener = response -> {
                    boolean follow = false;
                    try {
                        // The spinner is stopped before parsing, so a malformed response that
                        // throws below still clears it.
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                        // getJSONObject throws when "response" or "data" is absent. The catch
                        // below then skips the refresh, analytics and toast.
                        String net_id = response.getJSONObject("response").getJSONObject("data").optString("net_id"); // NON-NLS
                        if (!IRXUtils.isStringNullOrEmpty(net_id)) {
                            follow = true;
                        }
                        // Storing net_id in the record drives the next tap's isNet test. A removal
                        // that returns "" makes the next tap add without confirmation; a returned
                        // id such as "57" makes it ask first.
                        IRXUtils.putOpt(record, "net_id", net_id);
                        if (AgentNetworkFragment.getInstance() != null) {
                            AgentNetworkFragment.getInstance().refresh();
                        }
                        // The add events are logged on every successful response. The remove
                        // events below are logged in addition only when no net_id came back.
                        AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(),"Agent","Agent Add Network",viewHolder.mobile);
                        AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(),"CTA","CTA Add Network",viewHolder.mobile);

                        msg = APP.getContext().getResources().getString(R.string.added_to_network);
                        if (!follow) {
                            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(),"Agent","Agent Remove Network",viewHolder.mobile);
                            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(),"CTA","CTA Remove Network",viewHolder.mobile);

                            msg = APP.getContext().getResources().getString(R.string.removed_from_network);
                        }
                        Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
                // Any Volley failure stops the spinner. While the base activity exists, it also
                // builds an IDialogBox with the error message.
                Response.ErrorListener errorListener = error -> {
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }
                    record.optBoolean("following", false); // NON-NLS
                    if (IRXBaseActivity.getInstance() != null) {
                        IDialogBox iDialogBox = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage()); // NON-NLS
                    }
                };
                // A non-empty net_id means the agent is already in the network, so the tap is a
                // removal and needs confirmation. An empty net_id sends the add request at once.
                final boolean isNet = !IRXUtils.isStringNullOrEmpty(record.optString("net_id", "")); // NON-NLS
                if (isNet) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentNetworkFragment.getInstance().getActivity());
                    builder.setTitle(APP.getContext().
                            getString(R.string.confirm_string));
                    builder.setMessage("Do you want to remove " + record.optString("contact_name", "") + " from your Network");
                    builder.setPositiveButton(APP.getContext().
                            getString(R.string.yes_string), (dialog1, which) -> {
                        // The request carries the membership flag and the record's id, with ""
                        // when the id is missing.
                        AddToNetworkRequest data = new AddToNetworkRequest(isNet, !isNet ? record.optString("id", "") : record.optString("id", ""));
                        IProcess.follow(listener, errorListener, data);
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().startSppiner();
                        }


                    })
                            .setNegativeButton(APP.getContext().
                                    getString(R.string.no_string), null);
                    dialog = builder.create();
                    // The animation style is set on the window attributes before show() so that
                    // the opening uses it.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                } else {
                    // The add path sends the same request directly, without a dialog, then starts
                    // the spinner.
                    AddToNetworkRequest data = new AddToNetworkRequest(isNet, !isNet ? record.optString("id", "") : record.optString("id", ""));
                    IProcess.follow(listener, errorListener, data);
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().startSppiner();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the footer progress bar and marks the adapter as loading. It then moves the stored
     * NETWORK search forward by one page of 15 (start 0 becomes 15, then 30) and requests it, with
     * this adapter as both the success and the error listener.
     */
    public void loadMoreData() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.NETWORK.name());
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.NETWORK.name(), search);
        IProcess.getNetworkAgentList_(this, this);
    }

    /**
     * Delegates the page response to JRecordAdapter unchanged.
     */
    @Override
    public void onResponse(JSONObject o) {
        super.onResponse(o);
    }

    // Provide a reference to the views for each data item
    public class IrxNetworkViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgStatus;
        public ImageView imgFB;
        public TextView txtName;
        public TextView txtCompany;
        public TextView txtLocality;
        public ImageView imgRemove;
        public JSONObject record;
        public String ID;
        public String mobile;
        Context mContext;
        public View view;

        private IrxNetworkViewHolder(View v) {
            super(v);
            view = v;
            txtName = (TextView) v.findViewById(R.id.group_name);
            txtCompany = (TextView) v.findViewById(R.id.location_name);
            txtLocality = (TextView) v.findViewById(R.id.txv_address);
            imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
            imgFB = (ImageView) v.findViewById(R.id.imgFB);
            imgRemove = (ImageView) v.findViewById(R.id.imgInterested);
        }

        /**
         * Does nothing for a null record, so the row keeps whatever the previous bind left in it.
         */
        public void bindView(final JSONObject record, Context context) {
            if (record != null) {
                mContext = context;
                this.record = record;
                final String name = record.optString("contact_name", ""); // NON-NLS
                txtName.setText(name);

                mobile = record.optString("mobile_number", ""); // NON-NLS

                // When ICPLUtils.isAny holds for company_name, the fixed real-estate-agent label
                // is shown. Otherwise company_name is shown, falling back to that label only when
                // the key is absent.
                if (ICPLUtils.isAny(record.optString("company_name", ""))) {
                    txtCompany.setText(mContext.getResources().getString(R.string.real_estate_agent));
                } else {
                    txtCompany.setText(record.optString("company_name", mContext.getResources().getString(R.string.real_estate_agent)));
                }
                JSONObject jsonObjectLocation = null;
                try {
                    // getJSONObject throws when "location" is missing or is not an object. The
                    // catch leaves jsonObjectLocation null, so the locality is hidden below.
                    jsonObjectLocation = record.getJSONObject("location");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObjectLocation != null && !ICPLUtils.isAny((jsonObjectLocation).optString("name", ""))) { // NON-NLS
                    txtLocality.setText(jsonObjectLocation.optString("name"));
                    txtLocality.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout space when there is no
                    // locality.
                    txtLocality.setVisibility(View.INVISIBLE);
                }
                // Only the exact string "1" counts as online. A missing key or any other value
                // shows the offline icon.
                if (record.optString("logged_in", "").equals("1")) {
                    imgStatus.setImageDrawable(APP.getContext().getResources().getDrawable(R.drawable.available));
                } else {
                    imgStatus.setImageDrawable(APP.getContext().getResources().getDrawable(R.drawable.offline));
                }
                ID = record.optString("id", ""); // NON-NLS

                // Writes the adapter-level email field, so after scrolling it holds the value from
                // the most recently bound row.
                email = record.optString("email_address");

                final String fb_url = record.optString("photo_url", ""); // NON-NLS
                final String nameChar;
                // The first character of the name seeds the letter avatar. For "asha", "a" is
                // taken and upper-cased by the drawable config; an empty name uses "X".
                if (name.length() > 0) {
                    nameChar = name.substring(0, 1);
                } else {
                    nameChar = "X";
                }
                // Passes the whole record to the click listener supplied through the superclass.
                view.setOnClickListener(v -> {
                    getOnImgClickListener().imgClicked(record);
                });

                if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                    Picasso.with(APP.getContext())
                            .load(fb_url)
                            .transform(new CircleTransformation())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.ic_person_default)
                            .into(imgFB, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    // A failed photo load falls back to a 100 by 100 px round
                                    // letter avatar. Its colour is picked at random, so it can
                                    // differ on each bind.
                                    imgFB.setImageDrawable(TextDrawable.builder()
                                            .beginConfig()
                                            .bold()
                                            .width(100) // width in px
                                            .height(100) // height in px
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
                                }
                            });

                } else {
                    // Cancelling any pending Picasso load for this recycled ImageView stops a
                    // photo from an earlier record arriving later and replacing the letter avatar.
                    Picasso.with(APP.getContext()).cancelRequest(imgFB);
                    imgFB.setImageDrawable(TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .width(100) // width in px
                            .height(100) // height in px
                            .toUpperCase()
                            .endConfig()
                            .buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
                }
            }
        }
    }
}
