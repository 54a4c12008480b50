/*
 * Shows one real-estate agent's profile screen, as an activity despite its name. onCreate reads
 * the agent ID and optional contact, company and location names from the intent extras, builds the
 * tab pager and shows those extras at once. onResume asks IProcess.getProfile for the full record,
 * and onResponse fills the shared fields (name, mobile, email, addresses, userId, followed) and
 * the header. The call, chat, share and follow handlers read those fields, so until the first
 * response arrives they see the empty defaults. When APP.ID equals the viewed ID the screen shows
 * the edit button and a Network tab, and it hides the call, chat, share and follow actions.
 */
package com.fentarex.irx.android.agent.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.AgentRequirementAdapter;
import com.fentarex.irx.android.agent.adapter.IRXAgentPropertyAdapter;
import com.fentarex.irx.android.agent.adapter.IrxNetworkAgentAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.IRXAccountSettingDialog;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.common.gui.IrxShowPhotoFragment;
import com.fentarex.irx.android.property.adapter.IRXPropertyPanelViewPagerAdapter;
import com.fentarex.irx.android.request.AddToNetworkRequest;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.GUIUtils;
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

public class ProfileFragment extends IRXBaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    private ImageView call;
    private ImageView chat;
    private LinearLayout back;
    private ImageView profileImage;
    private ImageView edit;
    /**
     * True when the latest profile or follow response carried a non-empty net_id; it picks the
     * follow icon and is the flag passed to AddToNetworkRequest.
     */
    private boolean followed = false;
    private static final String TAG = ProfileFragment.class.getSimpleName();
    private ImageView imgFollow;
    private ImageView menu_share;
    private TextView txtName;
    private TextView txtCmpNname;
    private TextView agentaddress;
    private TextView txvPhoneNumber;
    private TextView txvEmailAddress;
    /**
     * Agent id taken from the intent extras in onCreate; every own-profile check compares it to
     * APP.ID.
     */
    private String ID = APP._ID_;
    /**
     * Replaced by the "id" of each profile response; requestStatus puts it in its payload, so
     * before any response it is still APP._ID_.
     */
    private String _ID = APP._ID_;
    private String name = "";
    private String mobile = "";
    private String company = "";
    private String email ="";
    private String address = "";
    /**
     * Holds the response's "address2" value, while address holds "address1".
     */
    private String address1 = "";
    private String fulladdress = "";
    /**
     * Agent id from the latest response, sent in the follow request.
     */
    private String userId = "";
    /**
     * Optional extras; a missing key leaves the empty default in place.
     */
    String contactName = "";
    String companyName = "";
    String locationName = "";
    private CollapsingToolbarLayout toolbarLayout;
    private ViewPager fragment_view_pager;
    private TabLayout tabLayout;
    /**
     * Set to the running activity in onCreate and returned by getInstance; the photo click handler
     * checks it before showing its dialog.
     */
    private static ProfileFragment instance = null;
    public LinearLayout profileHeaderLayout;

    public static ProfileFragment getInstance() {
        return instance;
    }

    // ***********************************************************************************************
    // SECTION: init
    // ***********************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView and the findViewById calls that follow.
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#FF1B86CC"));
        }

        setContentView(R.layout.dialog_fragment_profile);

        instance = this;
        toolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar);

        //setup viewpager
        fragment_view_pager = (ViewPager)findViewById(R.id.fragment_view_pager);

        //parsing values from at the bundle
        final Bundle arg = getIntent().getExtras();
        // ID must be read before setupViewPager and the own-profile branch, since both compare it
        // with APP.ID.
        ID = arg.getString("ID");

        boolean bContName = arg.containsKey("contact_name");
        boolean bCompName = arg.containsKey("company_name");
        boolean bAddress = arg.containsKey("location_name");

        if (bContName) {
            contactName = arg.getString("contact_name");
        }
        if (bCompName) {
            companyName = arg.getString("company_name");
        }
        if (bAddress) {
            locationName = arg.getString("location_name");
        }
        // The adapter must be set before setupWithViewPager below, which builds one tab per page
        // from the adapter's titles.
        setupViewPager(fragment_view_pager);

        //setup tablayout
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(fragment_view_pager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        back = (LinearLayout) findViewById(R.id.back);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileHeaderLayout = (LinearLayout)findViewById(R.id.profile_header_layout);
        edit = (ImageView) findViewById(R.id.edit);
        imgFollow = (ImageView) findViewById(R.id.menu_follow);

        call = (ImageView) findViewById(R.id.menu_call);
        chat = (ImageView) findViewById(R.id.menu_email);
        menu_share = (ImageView)findViewById(R.id.menu_share);
        txtName = (TextView) findViewById(R.id.name);
        txtCmpNname = (TextView) findViewById(R.id.location_name);
        agentaddress = (TextView) findViewById(R.id.agent_profileaddress);

        txvPhoneNumber = (TextView) findViewById(R.id.phone_number);
        txvEmailAddress = (TextView) findViewById(R.id.email_address);

        // Fills the header from the extras so it is not blank while the profile request is
        // pending; onResponse overwrites it later.
        setAgentInfoFromBundleValues(contactName, companyName, locationName);
        // Own profile: hide the social actions and use a 310 dp header; other agents get a 290 dp
        // header with phone and email hidden until onResponse.
        if(APP.ID.equals(ID)){
            imgFollow.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
            chat.setVisibility(View.GONE);
            menu_share.setVisibility(View.GONE);

            // The float pixel value is truncated by the int cast; requestLayout applies the new
            // height.
            float finalDiff = GUIUtils.convertDpToPixel(310, APP.getContext());
            toolbarLayout.getLayoutParams().height = (int) finalDiff;
            toolbarLayout.requestLayout();

        }else{
            edit.setVisibility(View.GONE);
            float finalDiff = GUIUtils.convertDpToPixel(290, APP.getContext());
            toolbarLayout.getLayoutParams().height = (int) finalDiff;
            toolbarLayout.requestLayout();

            txvPhoneNumber.setVisibility(View.GONE);
            txvEmailAddress.setVisibility(View.GONE);
        }

        // Asks for confirmation before dialing; name and mobile come from the last onResponse, so
        // before one arrives the dialog shows an empty name and the tel: URI has no number.
        call.setOnClickListener(view -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileFragment.this);
            builder.setTitle("Confirm");
            builder.setMessage("Do you want to call " + name);
            builder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                Uri number = Uri.parse("tel:" + mobile);

                final Intent callIntent;
                callIntent = new Intent(Intent.ACTION_CALL, number);

                String title = getResources().getString(R.string.call_chooser_title);
                Intent chooser = Intent.createChooser(callIntent, title);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser starts only if some activity can handle ACTION_CALL for this URI;
                // otherwise the Yes button does nothing.
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The analytics event is logged when the dialog opens, whether or not the user
            // confirms.
            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent Call", mobile);
        });

        // Opens the message-share dialog with a ShareMsgReq addressed to this agent; the
        // "from_profile_agent" tag tells the dialog where it was opened from.
        chat.setOnClickListener(view -> {
            FragmentManager fm = getSupportFragmentManager();

            IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();

            Bundle bundleProperty = new Bundle();
            bundleProperty.putString("from", "from_profile_agent");
            bundleProperty.putParcelable("shared_message",getSharePropertyReqModel());
            msgShareDialogFragment.setArguments(bundleProperty);

            msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
            msgShareDialogFragment.show(fm, "MsgShareFragment");
            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent Chat", mobile);
        });

        // finish only schedules teardown, so the status, profile and transition calls after it
        // still run; overridePendingTransition after finish sets the exit animation.
        back.setOnClickListener(v -> {
            finish();
            requestStatus();
            IProcess.getProfile(this, this, ID);

            overridePendingTransition(R.anim.pull_down_from_top, R.anim.pull_up_from_bottom);
        });

        // The server value may be the literal string "null"; then only address is used. Otherwise
        // both are joined, e.g. "12 Main St" and "Suite 4" give "12 Main St,Suite 4".
        menu_share.setOnClickListener(v -> {
            if("null".equals(address1)){
                fulladdress = address;
            } else {
                fulladdress = address + "," + address1;
            }

            // Company and full address are replaced by "" when empty or "null", so the share text
            // never shows the word null in those slots.
            IRXUtils.shareMessage(this,
                    getResources()
                            .getString(R.string.share_agent_message,
                                    name,!TextUtils.isEmpty(company) && !company.equalsIgnoreCase("null") ?company:"",
                                    !TextUtils.isEmpty(fulladdress) && !fulladdress.equalsIgnoreCase("null")? fulladdress:"",email ,mobile));
            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent Share", mobile);
        });

        // Edits the logged-in user's own account, so the dialog is prefilled from APP's values
        // rather than from this screen's fields.
        edit.setOnClickListener(v -> {
            IRXAccountSettingDialog accountDialog = new IRXAccountSettingDialog();
            Bundle args = new Bundle();
            args.putString("contact_name", APP.NAME);
            args.putString("company_name", APP.COMPANY);
            args.putString("location_name", APP.LOCATION_NAME);
            accountDialog.setArguments(args);
            accountDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
            accountDialog.show(getSupportFragmentManager(), "");
        });

        // The button is disabled until either listener fires, so repeated taps cannot send
        // overlapping follow requests.
        imgFollow.setOnClickListener(view -> {
            imgFollow.setClickable(false);

            Response.Listener<JSONObject> responseListener = response -> {
                stopSppiner();
                imgFollow.setClickable(true);

                try {
                    // A non-empty net_id in the reply means the agent is now in the network; an
                    // empty or missing one means it was removed.
                    String resp = response.getJSONObject("response").getJSONObject("data").optString("net_id");
                    followed = !TextUtils.isEmpty(resp);

                    if (followed) {
                        Drawable d = getResources().getDrawable(R.drawable.ic_done_white_24dp);
                        imgFollow.setImageDrawable(d);
                        Toast.makeText(APP.getContext(), APP.getContext().getResources().getString(R.string.added_to_network), Toast.LENGTH_SHORT).show();
                        AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent Add Network", mobile);
                    } else {
                        Drawable d = getResources().getDrawable(R.drawable.irx_icon_add_white_outline);
                        imgFollow.setImageDrawable(d);
                        Toast.makeText(APP.getContext(), APP.getContext().getResources().getString(R.string.removed_from_network), Toast.LENGTH_SHORT).show();
                        AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent Remove Network", mobile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // On failure only the button and spinner are restored; followed and the icon keep
            // their previous state.
            Response.ErrorListener errorListener = error -> {
                stopSppiner();
                imgFollow.setClickable(true);
                if (IRXBaseActivity.getInstance() != null) {
                    IDialogBox dialog = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                }
            };

            // The current followed flag goes to the request with the agent's userId; the spinner
            // starts after the request is handed to IProcess.
            AddToNetworkRequest data = new AddToNetworkRequest(followed, (!followed) ? userId : userId);
            IProcess.follow(responseListener, errorListener, data);
            startSppiner();

        });
        refreshAgentAdapter();
        setupCollapsingToolbar();
    }

    /**
     * Builds the share payload with the viewed agent as recipient and the logged-in user as
     * sender; the recipient name comes from the contact_name extra, not from the profile response.
     */
    private ShareMsgReq getSharePropertyReqModel() {
        final ShareMsgReq shareMsgReq = new ShareMsgReq();
        final String agentId = ID;
        final String agentName = contactName;
        shareMsgReq.toId = agentId;
        shareMsgReq.toName = agentName;
        shareMsgReq.toType = "Agent";
        shareMsgReq.fromName = APP.NAME;
        shareMsgReq.fromCompany = APP.COMPANY;
        shareMsgReq.sharedType = "Agent";
        return shareMsgReq;
    }

    /**
     * Each value is shown only when it is non-empty and not the literal "null"; company falls back
     * to "Real Estate Agent", while name and location keep the layout's text.
     */
    private void setAgentInfoFromBundleValues(final String contactName, final String companyName, final String locationName) {
        if (!TextUtils.isEmpty(contactName) && !contactName.equalsIgnoreCase("null")) {
            txtName.setText(contactName);
        }
        if (!TextUtils.isEmpty(companyName) && !companyName.equalsIgnoreCase("null")) {
            txtCmpNname.setText(companyName);
        }else{
            txtCmpNname.setText("Real Estate Agent");
        }
        if (!TextUtils.isEmpty(locationName) && !locationName.equalsIgnoreCase("null")) {
            agentaddress.setText(locationName);
        }
    }

    /**
     * Pages appear in the order added: Properties, Requirements, then Network only on one's own
     * profile, so the pager has two or three tabs.
     */
    public void setupViewPager(ViewPager viewPager) {
        IRXPropertyPanelViewPagerAdapter adapter = new IRXPropertyPanelViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new AgentPropertyFragment(), "Properties");
        adapter.addFragment(new AgentRequirementFragment(), "Requirements");
        if (APP.ID.equals(ID)) {
            adapter.addFragment(new AgentNetworkFragment(), "Network");
        }

        fragment_view_pager.setAdapter(adapter);
    }

    /**
     * Empties the shared list adapters that APP holds under each module name and marks them as
     * having no more data, so lists left from an earlier profile are cleared; an adapter that is
     * not registered yet is skipped.
     */
    public void refreshAgentAdapter() {
        //Agent Networks
        IrxNetworkAgentAdapter networkAgentRecyclerViewAdapter = (IrxNetworkAgentAdapter) APP.getAdapter(APP.MODULE.NETWORK.name());
        if ((networkAgentRecyclerViewAdapter != null)) {
            networkAgentRecyclerViewAdapter.setList(new JSONArray());
            networkAgentRecyclerViewAdapter.setMoreDataToLoad(false);
        }
        //Agent property
        IRXAgentPropertyAdapter agentRecyclerViewAdapter = (IRXAgentPropertyAdapter) APP.getAdapter(APP.MODULE.AGENT_PROPERTY.name());
        if ((agentRecyclerViewAdapter != null)) {
            agentRecyclerViewAdapter.setList(new JSONArray());
            agentRecyclerViewAdapter.setMoreDataToLoad(false);
        }
        //Requirements
        AgentRequirementAdapter adapter = (AgentRequirementAdapter)APP.getAdapter(APP.MODULE.AGENT_REQUIREMENT.name());
        if ((adapter != null)) {
            adapter.setList(new JSONArray());
            adapter.setMoreDataToLoad(false);
        }

    }

    // ***********************************************************************************************
    // SECTION: events
    // ***********************************************************************************************
    @Override
    public void onResume() {
        // Runs on every resume, so the profile is fetched again each time the screen returns to
        // the foreground; this activity is both listeners of the request.
        super.onResume();
        requestStatus();
        IProcess.getProfile(this, this, ID);
        refreshAgentAdapter();
        requestStatus();
    }

    /**
     * Builds a status payload of the form {"ids":[_ID],"command":"AGENT_STATUS"} in a local
     * object.
     */
    private void requestStatus() {
        JSONObject o = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.put(_ID);
        IRXUtils.putOpt(o, "ids", ids);
        IRXUtils.putOpt(o, "command", "AGENT_STATUS");
    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * The name, mobile and company setters change values used by the call and share handlers; the
     * header text changes only on the next onResponse.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Handles errors of the profile request; the message dialog is built only when IRXBaseActivity
     * has a current instance.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (IRXBaseActivity.getInstance() != null) {
            IDialogBox dialog = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    /**
     * Expects response.data.result; a missing "response" or "data" throws JSONException and
     * nothing is updated, while a missing result skips the update but still logs the view event.
     */
    @Override
    public void onResponse(JSONObject response) {


        try {
            JSONObject data = response.getJSONObject("response").getJSONObject("data");
            if (data.has("result") && data.optJSONObject("result") != null) {

                JSONObject agent = data.getJSONObject("result");
                if (agent == null) return;
                // _ID and userId both take the response's id, defaulting to "" when the key is
                // missing.
                _ID = userId = agent.optString("id", "");
                // optString gives "" for a missing key, but a JSON null may come through as the
                // string "null", which is why later checks also compare against "null".
                name = TextUtils.isEmpty(agent.optString("contact_name")) ? "" : agent.optString("contact_name");
                mobile = TextUtils.isEmpty(agent.optString("mobile_number")) ? "" : agent.optString("mobile_number");
                address = TextUtils.isEmpty(agent.optString("address1")) ? "" : agent.optString("address1");
                company = TextUtils.isEmpty(agent.optString("company_name")) ? "" : agent.optString("company_name");
                email = TextUtils.isEmpty(agent.optString("email_address")) ? "" : agent.optString("email_address");
                address1 = TextUtils.isEmpty(agent.optString("address2")) ? "" : agent.optString("address2");

                // Follow state is set from the server on each load, so it overrides any earlier
                // local toggle.
                followed = !TextUtils.isEmpty(agent.optString("net_id", ""));

                if (followed) {
                    Drawable d = getResources().getDrawable(R.drawable.ic_done_white_24dp);
                    imgFollow.setImageDrawable(d);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.irx_icon_add_white_outline);
                    imgFollow.setImageDrawable(d);
                }

                txtName.setText(name);

                // Same fallback as setAgentInfoFromBundleValues: an empty or "null" company shows
                // "Real Estate Agent".
                if (company.equalsIgnoreCase("") || company.equalsIgnoreCase("null")) {
                    txtCmpNname.setText("Real Estate Agent");
                } else {
                    txtCmpNname.setText(company);
                }

                txvEmailAddress.setText(email);
                txvPhoneNumber.setText(mobile);

                // Phone and email hidden in onCreate are shown again only on one's own profile.
                if (APP.ID.equals(ID)) {
                    txvPhoneNumber.setVisibility(View.VISIBLE);
                    txvEmailAddress.setVisibility(View.VISIBLE);
                }

                JSONObject jsonObjectLocation = null;

                try {
                    // A missing "location" key throws; it is caught so the rest of the profile
                    // still loads.
                    jsonObjectLocation = agent.getJSONObject("location");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The location text is set only when ICPLUtils.isAny rejects the name, and the
                // view's visibility is GONE in both branches.
                if ((jsonObjectLocation != null) && (!ICPLUtils.isAny(jsonObjectLocation.optString("name", "")))) {
                    agentaddress.setText(jsonObjectLocation.optString("name"));
                    agentaddress.setVisibility(View.GONE);
                } else {
                    agentaddress.setVisibility(View.GONE);
                }


                // A small-image URL is turned into the full-size one by removing "_sm", e.g.
                // "x/p_sm.png" splits into "x/p" and ".png", giving "x/p.png".
                String fb_url = agent.optString("photo_url");
                if(!TextUtils.isEmpty(fb_url) && fb_url.endsWith("_sm.png")){
                    final String[] url = fb_url.split("_sm");
                    fb_url = (url[0] + url[1]);
                }

                // The letter used for the fallback avatar: the name's first character, or "X" when
                // name is empty.
                final String nameChar = name.length() > 0 ?
                        name.substring(0, 1) : "X";

                // Picasso loads a circular, center-cropped photo with a default placeholder; if
                // loading fails, or there is no URL, a round letter badge is drawn instead.
                if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
                    Picasso.with(APP.getContext()).load(fb_url).transform(new CircleTransformation()).fit().centerCrop()
                            .placeholder(R.drawable.ic_person_default).into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            profileImage.setImageDrawable(TextDrawable.builder().beginConfig()
                                    .bold()
                                    .width(100)
                                    .height(100)
                                    .toUpperCase()
                                    .endConfig()
                                    .buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
                        }

                    });
                } else {
                    profileImage.setImageDrawable(TextDrawable.builder().beginConfig()
                            .bold()
                            .width(100)
                            .height(100)
                            .toUpperCase()
                            .endConfig()
                            .buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
                }

                // A final copy is needed for the lambda; the listener is bound again on each
                // response, so it always uses the latest URL.
                final String fb_photo_url = fb_url;
                profileImage.setOnClickListener(view -> {
                    if (!IRXUtils.isStringNullOrEmpty(fb_photo_url)) {
                        final IrxShowPhotoFragment showPhotoDialog = new IrxShowPhotoFragment();
                        final Bundle args = new Bundle();
                        args.putString("photo_url", fb_photo_url);
                        showPhotoDialog.setArguments(args);
                        showPhotoDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
                        if (getInstance() != null) {
                            showPhotoDialog.show(getSupportFragmentManager(), "");
                        }
                    } else {
                        Toast.makeText(ProfileFragment.this, "Agent image is not available", Toast.LENGTH_LONG).show();
                    }
                });


            }
            // Logged once for each response whose response.data path parses, with the mobile
            // number from the last result.
            AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Agent", "Agent View", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Overrides a base-class click hook with no action; this screen's clicks go through the
     * per-view lambdas set in onCreate.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns off the collapsing toolbar's own title, so the layout draws no expanding title text
     * over the header.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        collapsingToolbar.setTitleEnabled(false);
    }
}
