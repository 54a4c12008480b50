/*
 * Shows the participants of a group being built or edited in a ListView. Each row shows a name,
 * company, locality, online status and a round avatar, plus a REMOVE label. Tapping that label
 * opens a Yes/No dialog, and only Yes calls CreateGroup.getInstance().removeParticipants for that
 * row's record. Rows are recycled through a holder stored in the view tag. setValues decides
 * whether REMOVE is visible from CreateGroup's groupId and userrole, so a CreateGroup instance
 * must exist whenever rows are bound.
 */
package com.fentarex.irx.android.groups.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddParticipntAdapter extends IRecordAdapter {
    private static final String TAG = AddParticipntAdapter.class.getSimpleName();

    /**
     * Set by one constructor and by setParentID and returned by getParentID. Nothing else in this
     * class reads it.
     */
    private String parentID = "";
    private Context mContext;
    private AlertDialog dialog;

    public AddParticipntAdapter(Context context, JSONArray data) {
        super(context, data);
        this.mContext = context;
    }

    public AddParticipntAdapter(Context context, JSONArray data, String parentID) {
        super(context, data);
        this.parentID = parentID;
        this.mContext = context;
    }

    /**
     * Starts with an empty array, so the list is empty until data arrives through the base
     * adapter.
     */
    public AddParticipntAdapter(Context context) {
        this(context, new JSONArray());
        this.mContext = context;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        IrxGrowNetworkViewHolder holder;

        // Inflates and looks up child views only when there is no recycled view to reuse. The
        // holder goes in the tag so later binds skip the findViewById calls.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.irx_create_group_list, null);
            holder = new IrxGrowNetworkViewHolder(v);
            holder.addtext.setVisibility(View.GONE);
            holder.txtGroupAdmin.setVisibility(View.GONE);
            v.setTag(holder);
        } else
            holder = (IrxGrowNetworkViewHolder) v.getTag();
        // Both labels are hidden on every bind so that state left from a recycled row's previous
        // participant never shows. setValues then shows them again where its rules allow.
        holder.addtext.setVisibility(View.GONE);
        holder.txtGroupAdmin.setVisibility(View.GONE);
        // optJSONObject yields null for a position with no JSON object, and binding is then
        // skipped.
        final JSONObject record = getList().optJSONObject(position);
        if (record != null) {
            holder.setValues(record, mContext);
            holder.imgFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        holder.addtext.setTag(new Integer(position));
        final IrxGrowNetworkViewHolder holder1 = holder;
        // The listener is replaced on every bind. It captures this position's record, so a
        // recycled row never removes the participant it showed before.
        holder.addtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog needs CreateGroup's activity as its context. When there is no
                // instance, the tap does nothing.
                if (CreateGroup.getInstance() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroup.getInstance().getActivity());
                    builder.setTitle("IRX");
                    builder.setMessage("Are you sure you want to remove " + record.optString("contact_name", ""))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // holder1.mobileNo is read when the user confirms. Because
                                    // every bind replaces this listener, it matches the record
                                    // being removed.
                                    CreateGroup.getInstance().removeParticipants(record);
                                    AnalyticsHelper.logEvent(AddParticipntAdapter.class.getSimpleName(),
                                            "Group", "Group Remove Participants", holder1.mobileNo);
                                }
                            })
                            .setNegativeButton("No", null);
                    dialog = builder.create();
                    // The animation style is set on the window attributes before show() so that it
                    // applies when the dialog opens.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                }
            }
        });
        return v;
    }


    /**
     * Requests no new page and only redraws the current list.
     */
    @Override
    public void loadMoreData() {
        notifyDataSetChanged();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The paginator lookup result is not kept. A missing key only prints a stack trace, and
        // super.onResponse runs either way.
        try {
            response.getJSONObject("response").getJSONObject("data").getJSONObject("paginator");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResponse(response);
    }

    public class IrxGrowNetworkViewHolder {
        public TextView txtName, txtCompany, addtext, txtLocality, txtGroupAdmin;
        public ImageView imgStatus, imgFB;
        public String name, ID, memberId, mobileNo, user_role;
        public JSONObject record;
        public boolean follow;
        Context mContext;

        private ImageLoader imageLoader;

        private IrxGrowNetworkViewHolder(View v) {

            txtName = (TextView) v.findViewById(R.id.group_name);
            txtCompany = (TextView) v.findViewById(R.id.location_name);
            txtLocality = (TextView) v.findViewById(R.id.txv_address);
            txtGroupAdmin = (TextView) v.findViewById(R.id.txv_verify);
            imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
            imgFB = (ImageView) v.findViewById(R.id.imgFB);
            addtext = (TextView) v.findViewById(R.id.imgInterested);

            imageLoader = new ImageLoader(v.getContext());
        }

        /**
         * A null record leaves the row unchanged.
         */
        public void setValues(final JSONObject record, Context context) {

            if (record != null) {
                this.mContext = context;
                this.record = record;

                name = record.optString("contact_name", "");
                mobileNo = record.optString("mobile_number", "");
                memberId = record.optString("id", "");

                // When "pivot" is absent, txtGroupAdmin keeps the visibility getView gave it,
                // which is hidden.
                JSONObject jsonObjectPivot = record.optJSONObject("pivot");

                if (jsonObjectPivot != null) {
                    user_role = jsonObjectPivot.optString("user_role");
                    if (!TextUtils.isEmpty(user_role) && user_role.equalsIgnoreCase("A")) {
                        txtGroupAdmin.setVisibility(View.VISIBLE);
                    } else {
                        txtGroupAdmin.setVisibility(View.GONE);
                    }

                }

                // Only a group admin may remove others from an existing group
                if (!CreateGroup.getInstance().groupId.isEmpty() && !CreateGroup.getInstance().groupId.equals("")) {
                    // Example: with a non-empty groupId and userrole "A", REMOVE appears on every
                    // row except the one whose id equals APP.ID. For a non-admin, REMOVE is hidden
                    // on every row. With an empty groupId (a group not yet saved), every row shows
                    // REMOVE.
                    if (CreateGroup.getInstance().userrole.equals("A")) {

                        if (memberId.equals(APP.ID)) {
                            addtext.setVisibility(View.GONE);
                        } else {
                            addtext.setVisibility(View.VISIBLE);
                            addtext.setText("REMOVE");
                        }
                    } else {
                        addtext.setVisibility(View.GONE);
                    }
                } else {
                    addtext.setVisibility(View.VISIBLE);
                    addtext.setText("REMOVE");
                }


                txtName.setText(name);
                // When ICPLUtils.isAny holds for the company name, the real_estate_agent string is
                // shown. Otherwise the company name is shown, with that same string as the default
                // when the key is absent.
                if (ICPLUtils.isAny(record.optString("company_name", ""))) {
                    txtCompany.setText(mContext.getResources().getString(R.string.real_estate_agent));
                } else {
                    txtCompany.setText(record.optString("company_name", mContext.getResources().getString(R.string.real_estate_agent)));
                }
                JSONObject jsonObjectLocation = null;
                try {
                    // getJSONObject throws when "location" is missing or not an object. The
                    // exception is caught, so jsonObjectLocation stays null and the locality is
                    // made invisible below.
                    jsonObjectLocation = record.getJSONObject("location");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObjectLocation != null
                        && !ICPLUtils.isAny(jsonObjectLocation.optString("name", ""))) {
                    txtLocality.setText(jsonObjectLocation.optString("name"));
                    txtLocality.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the row's layout height. The branch above shows it again
                    // when a recycled row gets a participant with a location.
                    txtLocality.setVisibility(View.INVISIBLE);
                }

                // Only the exact string "1" counts as online. Any other value, or no value, shows
                // the offline icon.
                if (record.optString("logged_in", "").equals("1")) {
                    imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.available));
                } else {
                    imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.offline));
                }

                ID = record.optString("id", "");
                final String s;
                final String fb_url = record.optString("photo_url", "");

                // Picks the avatar letter: the first character of the name, or "X" for an empty
                // name. For example, "nora" gives "n", which toUpperCase turns into N.
                if (name.length() > 0) {
                    s = name.substring(0, 1);
                } else {
                    s = "X";
                }
                if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                    // Loads the photo circle-cropped into imgFB. If loading fails, onError puts in
                    // a 100x100 round letter drawable whose colour is picked at random on each
                    // call.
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
                                    imgFB.setImageDrawable(TextDrawable.builder()
                                            .beginConfig()
                                            .bold()
                                            .width(100)
                                            .height(100)
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRound(s, ColorGenerator.MATERIAL.getRandomColor()));

                                }
                            });

                } else {
                    // Cancels any load still pending from this view's previous record, so a late
                    // photo cannot overwrite the letter drawable set next.
                    Picasso.with(APP.getContext()).cancelRequest(imgFB);
                    imgFB.setImageDrawable(TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .width(100)
                            .height(100)
                            .toUpperCase()
                            .endConfig()
                            .buildRound(s, ColorGenerator.MATERIAL.getRandomColor()));
                }
            }

        }
    }
}
