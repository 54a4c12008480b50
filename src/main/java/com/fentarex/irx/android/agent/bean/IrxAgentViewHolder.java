/*
 * Holds the views of one agent row in a RecyclerView list and fills them from a JSON agent record.
 * The constructor looks up every child view once and fixes two label settings. bindView is then
 * called per record to set the name, company, verification styling, badge icons, locality, counts,
 * network icon, online status and avatar. Because a holder is reused across records, most branches
 * set both the shown and the hidden state. The bound record, its id and the network flag stay in
 * public fields for other code to read.
 */
package com.fentarex.irx.android.agent.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.VerifiedArrayModel;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class IrxAgentViewHolder extends RecyclerView.ViewHolder {

    public TextView txtName;
    public TextView txtCompany;
    public TextView txtLocality;
    public TextView txtPropertyCount;
    public TextView txtRequirementCount;
    public TextView txtConnectionCount;
    public TextView txtText0;
    public TextView header;
    public ImageView imgStatus, imgVerified1, imgVerified2, imgVerified3, imgVerified4, imgVerified5;
    public TextView imgCall;
    public TextView imgFollow;
    public TextView imgShare;
    public ImageView imgFB;
    public TextView imgChat;
    public RelativeLayout rl_verified_container, rl_agent_container;
    public View view;
    /**
     * Last record passed to bindView; stays null until bindView is called with a non-null record.
     */
    public JSONObject record;
    /**
     * True when the bound record has a non-empty net_id.
     */
    public boolean follow;
    /**
     * The record's id, or an empty string when the key is missing.
     */
    public String ID;

    Context mContext;

    public IrxAgentViewHolder(View v) {
        super(v);
        view = v;
        txtName = (TextView) v.findViewById(R.id.group_name);
        txtCompany = (TextView) v.findViewById(R.id.location_name);
        txtLocality = (TextView) v.findViewById(R.id.txv_address);
        txtPropertyCount = (TextView) v.findViewById(R.id.txv_property_count);
        txtRequirementCount = (TextView) v.findViewById(R.id.txv_requirement_count);
        txtConnectionCount = (TextView) v.findViewById(R.id.txv_connection_count);
        txtText0 = (TextView) v.findViewById(R.id.text0);
        // The text0 view is made visible here once, since bindView only changes its text.
        txtText0.setVisibility(View.VISIBLE);
        imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
        imgVerified1 = (ImageView) v.findViewById(R.id.iv_verified_one);
        imgVerified2 = (ImageView) v.findViewById(R.id.iv_verified_two);
        imgVerified3 = (ImageView) v.findViewById(R.id.iv_verified_three);
        imgVerified4 = (ImageView) v.findViewById(R.id.iv_verified_four);
        imgVerified5 = (ImageView) v.findViewById(R.id.iv_verified_five);
        imgCall = (TextView) v.findViewById(R.id.imgCall);
        imgFollow = (TextView) v.findViewById(R.id.imgInterested);
        // The label is fixed at construction; bindView only swaps this view's left drawable.
        imgFollow.setText("Network");
        imgShare = (TextView) v.findViewById(R.id.iv_share);
        imgFB = (ImageView) v.findViewById(R.id.imgFB);
        imgChat = (TextView) v.findViewById(R.id.imgChat);
        rl_verified_container = (RelativeLayout) v.findViewById(R.id.rl_verified_container);
        rl_agent_container = (RelativeLayout) v.findViewById(R.id.rl_agent_container);

    }

    /**
     * Does nothing when record is null, so the views keep whatever the previous binding set.
     * Otherwise, most fields are read with optString defaults so a missing key falls back instead
     * of throwing; only location and city use the throwing getter.
     */
    public void bindView(JSONObject record, Context context) {
        if (record != null) {
            mContext = context;
            this.record = record;
            String name = record.optString("contact_name", "");
            txtName.setText(name);

            // A missing key passes the empty string to isAny; whenever isAny returns true, the
            // generic real-estate-agent label replaces the company name.
            if (ICPLUtils.isAny(record.optString("company_name", ""))) {
                txtCompany.setText(mContext.getResources().getString(R.string.real_estate_agent));
            } else {
                txtCompany.setText(record.optString("company_name", mContext.getResources().getString(R.string.real_estate_agent)));
            }
            // Verified styling needs a status that isAny rejects and that equals the verified
            // string, ignoring case. Every other case gets the not-verified background and hides
            // the badge container with INVISIBLE, so it still takes up its space.
            if (!(ICPLUtils.isAny(record.optString("status", "")))) {
                if (record.optString("status", "").equalsIgnoreCase(mContext.getString(R.string.verified))) {
                    rl_agent_container.setBackgroundResource(R.drawable.bg_agent_row);
                    rl_verified_container.setVisibility(View.VISIBLE);
                } else {
                    rl_agent_container.setBackgroundResource(R.drawable.bg_not_verified_agent);
                    rl_verified_container.setVisibility(View.INVISIBLE);
                }
            } else {
                rl_agent_container.setBackgroundResource(R.drawable.bg_not_verified_agent);
                rl_verified_container.setVisibility(View.INVISIBLE);
            }
            // When the array is absent or empty, all badge icons are hidden.
            if (record.has("verified") && record.optJSONArray("verified") != null && record.optJSONArray("verified").length() > 0) {
                Gson gson = new Gson();
                // Gson parses the whole record again into VerifiedArrayModel just to read the
                // verified list. The size of that list drives both the visibility switch and the
                // icon loop below.
                VerifiedArrayModel model = gson.fromJson(record.toString(), VerifiedArrayModel.class);

                int verifiedItem = model.getVerified().size();
                // Badges fill from the left: a count of 3 shows badges one to three and hides four
                // and five with GONE, so the row closes up. Only counts 1 to 5 have a case here.
                switch (verifiedItem) {
                    case 1:
                        imgVerified1.setVisibility(View.VISIBLE);
                        imgVerified2.setVisibility(View.GONE);
                        imgVerified3.setVisibility(View.GONE);
                        imgVerified4.setVisibility(View.GONE);
                        imgVerified5.setVisibility(View.GONE);
                        break;
                    case 2:
                        imgVerified1.setVisibility(View.VISIBLE);
                        imgVerified2.setVisibility(View.VISIBLE);
                        imgVerified3.setVisibility(View.GONE);
                        imgVerified4.setVisibility(View.GONE);
                        imgVerified5.setVisibility(View.GONE);
                        break;
                    case 3:
                        imgVerified1.setVisibility(View.VISIBLE);
                        imgVerified2.setVisibility(View.VISIBLE);
                        imgVerified3.setVisibility(View.VISIBLE);
                        imgVerified4.setVisibility(View.GONE);
                        imgVerified5.setVisibility(View.GONE);
                        break;
                    case 4:
                        imgVerified1.setVisibility(View.VISIBLE);
                        imgVerified2.setVisibility(View.VISIBLE);
                        imgVerified3.setVisibility(View.VISIBLE);
                        imgVerified4.setVisibility(View.VISIBLE);
                        imgVerified5.setVisibility(View.GONE);
                        break;
                    case 5:
                        imgVerified1.setVisibility(View.VISIBLE);
                        imgVerified2.setVisibility(View.VISIBLE);
                        imgVerified3.setVisibility(View.VISIBLE);
                        imgVerified4.setVisibility(View.VISIBLE);
                        imgVerified5.setVisibility(View.VISIBLE);
                        break;
                }
                // The key of entry i picks the icon for badge i+1; for example, keys email then
                // phone give a mail icon in badge one and a mobile icon in badge two. Entries past
                // the fifth have no badge to draw on.
                for (int i = 0; i < verifiedItem; i++) {
                    String itemType = model.getVerified().get(i).getKey();
                    switch (itemType) {
                        case "phone":
                            if (i == 0) {
                                imgVerified1.setImageResource(R.drawable.icon_verified_green_mobile);
                            } else if (i == 1) {
                                imgVerified2.setImageResource(R.drawable.icon_verified_green_mobile);
                            } else if (i == 2) {
                                imgVerified3.setImageResource(R.drawable.icon_verified_green_mobile);
                            } else if (i == 3) {
                                imgVerified4.setImageResource(R.drawable.icon_verified_green_mobile);
                            } else if (i == 4) {
                                imgVerified5.setImageResource(R.drawable.icon_verified_green_mobile);
                            }
                            break;
                        case "email":
                            if (i == 0) {
                                imgVerified1.setImageResource(R.drawable.icon_verified_green_mail);
                            } else if (i == 1) {
                                imgVerified2.setImageResource(R.drawable.icon_verified_green_mail);
                            } else if (i == 2) {
                                imgVerified3.setImageResource(R.drawable.icon_verified_green_mail);
                            } else if (i == 3) {
                                imgVerified4.setImageResource(R.drawable.icon_verified_green_mail);
                            } else if (i == 4) {
                                imgVerified5.setImageResource(R.drawable.icon_verified_green_mail);
                            }
                            break;
                        case "location":
                            if (i == 0) {
                                imgVerified1.setImageResource(R.drawable.icon_verified_green_location);
                            } else if (i == 1) {
                                imgVerified2.setImageResource(R.drawable.icon_verified_green_location);
                            } else if (i == 2) {
                                imgVerified3.setImageResource(R.drawable.icon_verified_green_location);
                            } else if (i == 3) {
                                imgVerified4.setImageResource(R.drawable.icon_verified_green_location);
                            } else if (i == 4) {
                                imgVerified5.setImageResource(R.drawable.icon_verified_green_location);
                            }
                            break;
                        case "facebook":
                            if (i == 0) {
                                imgVerified1.setImageResource(R.drawable.icon_verified_green_facebook);
                            } else if (i == 1) {
                                imgVerified2.setImageResource(R.drawable.icon_verified_green_facebook);
                            } else if (i == 2) {
                                imgVerified3.setImageResource(R.drawable.icon_verified_green_facebook);
                            } else if (i == 3) {
                                imgVerified4.setImageResource(R.drawable.icon_verified_green_facebook);
                            } else if (i == 4) {
                                imgVerified5.setImageResource(R.drawable.icon_verified_green_facebook);
                            }
                            break;
                        case "linkedin":
                            if (i == 0) {
                                imgVerified1.setImageResource(R.drawable.icon_verified_green_linkdin);
                            } else if (i == 1) {
                                imgVerified2.setImageResource(R.drawable.icon_verified_green_linkdin);
                            } else if (i == 2) {
                                imgVerified3.setImageResource(R.drawable.icon_verified_green_linkdin);
                            } else if (i == 3) {
                                imgVerified4.setImageResource(R.drawable.icon_verified_green_linkdin);
                            } else if (i == 4) {
                                imgVerified5.setImageResource(R.drawable.icon_verified_green_linkdin);
                            }
                            break;
                    }
                }
            } else {
                imgVerified1.setVisibility(View.GONE);
                imgVerified2.setVisibility(View.GONE);
                imgVerified3.setVisibility(View.GONE);
                imgVerified4.setVisibility(View.GONE);
                imgVerified5.setVisibility(View.GONE);
            }
            JSONObject jsonObjectLocation = null, jsonObjectCity = null;
            // Both lookups share one try, so if location is missing or is not an object, city is
            // never read and stays null. The address then holds only an empty location name.
            try {
                jsonObjectLocation = record.getJSONObject("location");
                jsonObjectCity = record.getJSONObject("city");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Visibility depends on the location name alone; a present city never makes the line
            // visible when the location name is empty or unavailable.
            if (jsonObjectLocation == null || IRXUtils.isStringNullOrEmptyOrUnavailable(jsonObjectLocation.optString("name", ""))) {
                txtLocality.setVisibility(View.INVISIBLE);
            } else {
                txtLocality.setVisibility(View.VISIBLE);
            }
            String locationName = jsonObjectLocation != null ? jsonObjectLocation.optString("name") : "";
            String address = "";
            // A location named Downtown and a city named Springfield give Downtown, Springfield;
            // an empty city name leaves just Downtown.
            if (jsonObjectCity == null || TextUtils.isEmpty(jsonObjectCity.optString("name"))) {
                address = locationName;
            } else {
                address = locationName + ", " + jsonObjectCity.optString("name");
            }
            txtLocality.setText(address);
            // A missing prop_count yields the localized none string as the value tested by isAny.
            // When isAny returns true the count shows 0; otherwise the raw string is shown.
            if (ICPLUtils.isAny(record.optString("prop_count", mContext.getResources().getString(R.string.none)))) {
                txtPropertyCount.setText("0");
            } else {
                txtPropertyCount.setText(record.optString("prop_count", "0"));
            }

            // Same rule as the property count, applied to req_count.
            if (ICPLUtils.isAny(record.optString("req_count", mContext.getResources().getString(R.string.none)))) {
                txtRequirementCount.setText("0");
            } else {
                txtRequirementCount.setText(record.optString("req_count", "0"));
            }

            // Same rule again, applied to conn_count.
            if (ICPLUtils.isAny(record.optString("conn_count", mContext.getResources().getString(R.string.none)))) {
                txtConnectionCount.setText("0");
            } else {
                txtConnectionCount.setText(record.optString("conn_count", "0"));
            }
            // Any non-empty net_id sets follow, which selects the filled or the empty add icon for
            // the network button.
            follow = !TextUtils.isEmpty(record.optString("net_id", ""));
            if (follow) {
                imgFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_selected_black_add_icon, 0, 0, 0);
            } else {
                imgFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.irx_selector_bg_unselected_black_add_icon, 0, 0, 0);
            }
            // optString without a default gives an empty string for a missing key, so the view is
            // then blank.
            txtText0.setText(record.optString("created_time"));

            // optString turns a numeric 1 into "1" as well, so either form marks the agent as
            // available; any other value shows the offline icon.
            if (record.optString("logged_in", "").equals("1")) {
                imgStatus.setImageDrawable(APP.getContext().getResources().getDrawable(R.drawable.available));
            } else {
                imgStatus.setImageDrawable(APP.getContext().getResources().getDrawable(R.drawable.offline));
            }
            // Stored so code outside the bind step can identify the agent shown in this row.
            ID = record.optString("id", "");

            String fb_url = record.optString("photo_url", "");
            // The avatar fallback initial is the first character of the name, or X when the name
            // is empty.
            String nameChar = "X";
            if (name.length() > 0) {
                nameChar = name.substring(0, 1);
            }
            if (!(IRXUtils.isStringNullOrEmpty(fb_url))) {
                // Copied into a final local so the anonymous Callback below can capture it.
                final String initial = nameChar;
                // Picasso loads the photo cropped into a circle and fitted to the view, showing a
                // fixed placeholder drawable until the load finishes.
                Picasso.with(APP.getContext()).load(fb_url).transform(new CircleTransformation()).fit().centerCrop().placeholder(R.drawable.jay_verma).into(imgFB, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // On a failed load, a round text drawable of the initial replaces the
                        // placeholder; its colour is picked at random, so the same agent can get a
                        // different colour on each bind.
                        imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold().width(100).height(100).toUpperCase().endConfig().buildRound(initial, ColorGenerator.MATERIAL.getRandomColor()));

                    }
                });
            } else {
                // Cancels any Picasso load still pending for this reused view. Otherwise a load
                // started for an earlier record could finish later and replace the initial
                // drawable set next.
                Picasso.with(APP.getContext()).cancelRequest(imgFB);
                imgFB.setImageDrawable(TextDrawable.builder().beginConfig().bold().width(100).height(100).toUpperCase().endConfig().buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
            }
        }

    }
}
