/*
 * Shows the user's matching properties as a stack of swipeable cards, under a header with the
 * user's first name and the number of matches. When the view is made, the toolbar and profile
 * picture are set up, the header is filled from the count held by MainActivity, and the
 * application's shared match-property adapter is bound to the fling container. Swiping left drops
 * the top card. Swiping right sends an add-to-favourite request unless the record already has a
 * favourite id. The adapter and the last created fragment sit in static fields, so other screens
 * reach the same objects, and card buttons call back here to open a profile, share, chat or phone
 * the agent.
 */
package com.fentarex.irx.android.common.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMatchingPropertyAdapter;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.irx.android.widget.swipegesture.FlingCardListener;
import com.fentarex.irx.android.widget.swipegesture.SwipeFlingAdapterView;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class IRXMatchingPropertyFragment extends AppCompatDialogFragment
        implements IRecordAdapter.OnImgClickListener, FlingCardListener.ActionDownInterface {

    /**
     * Set in onCreateView, so getInstance returns null until a view has been made and then the
     * most recently created fragment; onDestroy does not reset it.
     */
    private static IRXMatchingPropertyFragment instance;
    SwipeFlingAdapterView flingContainer;
    /**
     * Replaced by load(). The fling listener reads this static field when a swipe happens, so
     * swipes act on whichever adapter was loaded last.
     */
    public static IRXMatchingPropertyAdapter adapter;
    TextView matching_property;
    /**
     * Holds the text of the last favourite toast, written in the favourite response listener.
     */
    String msg;
    private TextView agentname;
    private TextView footerView;

    private ImageView profile_image;
    public ImageView like;

    public static IRXMatchingPropertyFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        View rv = inflater.inflate(R.layout.irx_matching_properties, container, false);
        MainActivity.checkdialog = 2;
        Toolbar toolbar = (Toolbar) rv.findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(APP.getContext(), R.style.ActionBarTitle);
        toolbar.setSubtitleTextAppearance(APP.getContext(), R.style.ActionBarSubTitle);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(APP.CITY_NAME);
        toolbar.setSubtitle(APP.LOCATION_NAME);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        // The back arrow and every menu item do the same thing: they dismiss the dialog.
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.inflateMenu(R.menu.summary_menu);
        toolbar.setOnMenuItemClickListener(
                item -> {
                    dismiss();
                    return true;
                });

        flingContainer = (SwipeFlingAdapterView) rv.findViewById(R.id.agent_property);
        matching_property = (TextView) rv.findViewById(R.id.matching_property);
        agentname = (TextView) rv.findViewById(R.id.agentname);
        footerView = (TextView) rv.findViewById(R.id.footer_text);
        // Must run after the three header views are found, because setCount writes into all of
        // them.
        setCount(MainActivity.getInstance().matchingProp);

        // The picture is loaded only when the user has an image URL; otherwise profile_image stays
        // null and its view keeps its layout visibility.
        if (!TextUtils.isEmpty(APP.IMAGE)) {
            profile_image = (ImageView) rv.findViewById(R.id.profile_image);
            // Worked out before the asynchronous load so the error callback can use it. A name
            // "john" gives "j", drawn as "J" because the tile is configured with toUpperCase; an
            // empty name gives "X".
            String nameChar = !TextUtils.isEmpty(APP.NAME) ? APP.NAME.substring(0, 1) : "X";

            Picasso.with(APP.getContext()).load(APP.IMAGE).transform(new CircleTransformation())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_person_default)
                    .into(profile_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a failed download the placeholder is replaced by a 100 by 100
                            // round letter tile in a random material colour, so the colour can
                            // change each time the dialog opens.
                            profile_image.setImageDrawable(
                                    TextDrawable.builder().beginConfig()
                                            .bold()
                                            .width(100)
                                            .height(100)
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor()));
                        }
                    });
            // Made visible as soon as the load starts, not in the callback, so the placeholder
            // shows while the image downloads.
            profile_image.setVisibility(View.VISIBLE);
        }

        // Runs last so the adapter is bound only after the header views exist.
        load();
        return rv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one after onCreateView, so coming back from a
        // profile, call or share screen restarts the list from the top.
        refresh();
        super.onResume();
    }


    /**
     * Detaches the container's current adapter first so an old adapter is never left bound. If the
     * application has no adapter for the module, the container stays empty and no listeners are
     * attached.
     */
    public void load() {
        adapter = null;
        flingContainer.setAdapter(null);
        adapter = (IRXMatchingPropertyAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_PROPERTY.name());
        if (adapter != null) {
            adapter.load();
            IRXMatchingPropertyAdapter.COMING_FROM = 101;
            // Registers this fragment so the card's image, chat, call, share and favourite buttons
            // call the img* methods below.
            adapter.setOnImgClickListener(this);
            setLayoutWithAdapter();
        }
    }

    public void refresh() {
        IRecordAdapter recordAdapter = (IRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_PROPERTY.name());
        // A page on its way (the first, asked for when the view was made) is not asked for again,
        // and the paging it started is kept.
        if (recordAdapter.isLoading()) {
            return;
        }
        Search search = AppData.getSearch(APP.MODULE.MATCH_PROPERTY.name());
        search.setStart(-15);
        // Stored back under the same module key so that the adapter's refresh reads the changed
        // start value.
        AppData.setSearch(APP.MODULE.MATCH_PROPERTY.name(), search);
        recordAdapter.refresh();
    }


    /**
     * Unlike refresh, it keeps whatever start value the stored search already has.
     */
    public void setSearch() {
        IRecordAdapter recordAdapter = (IRecordAdapter) APP.getInstance().getAdapter(APP.MODULE.MATCH_PROPERTY.name());
        recordAdapter.refresh();
    }

    public void receiveStatus(JSONArray jsonArray) {

    }

    @Override
    public void imgClicked(JSONObject record) {
        if (record != null) {
            JSONObject jObjAgent = record.optJSONObject("agent");
            // An id held as JSON null comes back from optString as the text "null", which this
            // test filters out, so no profile is opened for it.
            if (jObjAgent != null && jObjAgent.optString("id") != null && !jObjAgent.optString("id").equalsIgnoreCase("null")) {
                // ProfileFragment is started as an activity, with the agent's id, contact name and
                // company name passed as extras.
                Intent intent = new Intent(getActivity(), ProfileFragment.class);
                intent.putExtra("ID", jObjAgent.optString("id"));
                intent.putExtra("contact_name", jObjAgent.optString("contact_name"));
                intent.putExtra("company_name", jObjAgent.optString("company_name"));
                startActivity(intent);
            }
        }
    }

    @Override
    public void imgChatClicked(JSONObject record) {
        // The share dialog is shown through ProfileFragment's fragment manager when one exists,
        // and otherwise through MainActivity's.
        FragmentManager fm = null;
        if (ProfileFragment.getInstance() != null)
            fm = ProfileFragment.getInstance().getSupportFragmentManager();
        else
            fm = MainActivity.getInstance().getSupportFragmentManager();
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();

        Bundle bundleProperty = new Bundle();
        // Tells the share dialog which screen opened it.
        bundleProperty.putString("from", "from_list_share_matching_property");

        ShareMsgReq req = getSharePropertyReqModel(record);
        bundleProperty.putParcelable("shared_message", req);
        msgShareDialogFragment.setArguments(bundleProperty);

        msgShareDialogFragment.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");

    }

    /**
     * Builds a message addressed to the record's agent and sent from the current user. Every field
     * falls back to an empty string, so a record without a project yields projectName "" rather
     * than null.
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record) {
        ShareMsgReq req = new ShareMsgReq();

        // The agent, project and location nodes may be absent.
        JSONObject jObjAgentNode = record.optJSONObject("agent");
        // An empty object makes the agent lookups below return empty strings. The project and
        // location nodes are null-checked before use instead.
        if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
        JSONObject jObjProjectNode = record.optJSONObject("project");
        JSONObject jObjLocationNode = record.optJSONObject("location");


        String agentId = IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id", "")) ? "" : jObjAgentNode.optString("id", "");
        String agentName = IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name")) ? "" : jObjAgentNode.optString("contact_name");
        String projectName = "";
        String locationName = "";
        if (jObjProjectNode != null)
            projectName = IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name")) ? "" : jObjProjectNode.optString("name");

        if (jObjLocationNode != null)
            locationName = IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name")) ? "" : jObjLocationNode.optString("name");

        String buyRentType = IRXUtils.isStringNullOrEmpty(record.optString("type", "")) ? "" : record.optString("type", "");
        String bedroom = IRXUtils.isStringNullOrEmpty(record.optString("bedroom", "")) ? "" : record.optString("bedroom", "");
        String category = IRXUtils.isStringNullOrEmpty(record.optString("category", "")) ? "" : record.optString("category", "");
        String subCat = IRXUtils.isStringNullOrEmpty(record.optString("sub_cat", "")) ? "" : record.optString("sub_cat", "");
        String budget = IRXUtils.isStringNullOrEmpty(record.optString("budget", "")) ? "" : record.optString("budget", "");

        String propId = IRXUtils.isStringNullOrEmpty(record.optString("id", "")) ? "" : record.optString("id", "");
        String propTitle = IRXUtils.isStringNullOrEmpty(record.optString("title", "")) ? "" : record.optString("title", "");

        req.toId = agentId;
        req.toName = agentName;
        // The recipient type is always "Agent" and the shared item type is always "Property",
        // whatever the record holds.
        req.toType = "Agent";

        req.fromName = IRXUtils.isStringNullOrEmpty(APP.NAME) ? "" : APP.NAME;
        req.fromCompany = IRXUtils.isStringNullOrEmpty(APP.COMPANY) ? "" : APP.COMPANY;

        req.projectName = projectName;
        req.locationName = locationName;
        req.buyRent = buyRentType;
        req.category = category;
        req.subCat = subCat;
        req.bedroom = bedroom;
        req.budget = budget;

        req.sharedId = propId;
        req.sharedType = "Property";
        req.sharedName = propTitle;

        return req;
    }

    @Override
    public void imgCallClicked(JSONObject agentRecord) {

        // Asks for confirmation first. Only the positive button dials; with no mobile_number an
        // empty string is passed to callPhone.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to call " + agentRecord.optString("contact_name", ""));

        builder.setPositiveButton(android.R.string.yes, (dialog, id) ->
                IRXUtils.callPhone(agentRecord.optString("mobile_number", ""), getActivity())
        );
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void imgShareClicked(JSONObject record) {
        // The location name is used only when the node exists and ICPLUtils.isAny is false for it;
        // otherwise the message gets an empty location.
        String location2 = "";
        if (record.optJSONObject("location") != null) {
            if (!ICPLUtils.isAny(record.optJSONObject("location").optString("name", "")))
                location2 = record.optJSONObject("location").optString("name", "");
        }
        JSONObject agent = record.optJSONObject("agent") != null ? record.optJSONObject("agent") : new JSONObject();
        // Fills seven format arguments in this order: title (or "Property Details"), location,
        // rupee symbol plus budget ("On Request" when the key is missing), super area, agent name,
        // agent mobile and share image URL.
        String msg = getActivity().getString(R.string.share_property_message,
                (!ICPLUtils.isAny(record.optString("title")) ? record.optString("title") : "Property Details"),
                location2, getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request"),
                !ICPLUtils.isAny(record.optString("super_area")) ? record.optString("super_area") : "",

                agent.optString("contact_name", ""), agent.optString("mobile_number", ""),
                record.optString("share_img_url", ""));
        IRXUtils.shareMessage(getActivity(), msg);
    }

    @Override
    public void imgFavClicked() {
        // A favourite changed from a card reloads the list from the start so the cards show the
        // new state.
        refresh();
    }

    @Override
    public void onActionDownPerform() {
    }

    /**
     * Called from load only when an adapter was found. It binds the adapter and sets the swipe and
     * tap handlers.
     */
    public void setLayoutWithAdapter() {
        flingContainer.setAdapter(adapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // A left swipe only removes the record locally, with no server call, and the
                // header count is recomputed from the adapter's size.
                adapter.removeRecord(0);
                adapter.notifyDataSetChanged();
                setCount(String.valueOf(adapter.getCount()));
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // Read before anything is removed, because index 0 is the card that was just
                // swiped away.
                JSONObject record = (JSONObject) adapter.getList().opt(0);
                if (!adapter.isMoreDataToLoad())
                    matching_property.setText("There are no more matching property for your requirement...");

                Response.Listener<JSONObject> listener = response -> {
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }
                    // The record is removed only when the server answers; if the request fails,
                    // the record stays in the adapter's list.
                    adapter.removeRecord(0);
                    adapter.notifyDataSetChanged();
                    setCount(String.valueOf(adapter.getCount()));
                    boolean favState = Boolean.FALSE;

                    // A response fav_id that is non-empty and not "0" selects the added toast. For
                    // example, "0" or a missing key selects the removed toast.
                    String favId = response.optJSONObject("response").optJSONObject("data").optString("fav_id", "0");
                    if (!TextUtils.isEmpty(favId) && !"0".equals(favId))
                        favState = Boolean.TRUE;

                    msg = APP.getContext().getResources().getString(R.string.added_to_fav);
                    if (favState == Boolean.FALSE)
                        msg = APP.getContext().getResources().getString(R.string.removed_from_fav);

                    Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                };

                Response.ErrorListener errorListener = error -> {
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }
                    if (IRXBaseActivity.getInstance() != null)
                        new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                };

                // a fav_id that is missing, empty or "0" means the property is not yet a favourite
                boolean isFav = Boolean.TRUE;
                if (TextUtils.isEmpty(record.optString("fav_id", ""))
                        || "0".equals(record.optString("fav_id", "")))
                    isFav = Boolean.FALSE;

                // Already a favourite: the card is dropped with a toast and no request is sent.
                if (isFav) {
                    Toast.makeText(APP.getContext(), "This property is already in your favourite list.", Toast.LENGTH_SHORT).show();
                    adapter.removeRecord(0);
                    adapter.notifyDataSetChanged();
                } else {
                    // This branch runs only when isFav is false, so the request always carries the
                    // record's own id, never its fav_id.
                    AddToFavouriteRequest data = new AddToFavouriteRequest(isFav, isFav ? record.optString("fav_id", "") : record.optString("id", ""), "1");
                    IProcess.addToFavourite(listener, errorListener, data);
                    // The spinner starts after the request is queued, and both the success and
                    // error listeners stop it.
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().startSppiner();
                }


            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                // A negative progress lights the right indicator and a positive one lights the
                // left. For example, -0.4 gives the right indicator alpha 0.4 and the left 0. The
                // card background is hidden while dragging.
                View view = flingContainer.getSelectedView();
                view.findViewById(R.id.background).setAlpha(0);
                view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
            }
        });

        flingContainer.setOnItemClickListener((itemPosition, dataObject) -> {
            // Tapping a card hides its background and then redraws through the adapter.
            View view = flingContainer.getSelectedView();
            view.findViewById(R.id.background).setAlpha(0);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-empty request id from MainActivity is copied into APP.MATCHING_PROPERTIES_REQ_ID
        // so it outlives this dialog.
        if (!TextUtils.isEmpty(MainActivity.getInstance().reqId))
            APP.MATCHING_PROPERTIES_REQ_ID = MainActivity.getInstance().reqId;
    }

    /**
     * The count arrives as text, and the greeting uses the first word of APP.NAME split on
     * whitespace. For example, "12" gives "We found 12 matching properties…" with the footer
     * shown, "1" gives the single-match text, and "0" or an empty string hides the footer and
     * shows the "Sorry" greeting.
     */
    public void setCount(String count) {
        String[] splited = APP.NAME.split("\\s+");

        if (TextUtils.isEmpty(count) || count.equals("0")) {
            matching_property.setText("We found no matching property for your requirement. Why don't you check back later...");
            footerView.setVisibility(View.GONE);
            agentname.setText("Sorry " + splited[0]);
        } else {
            if (count.equals("1")) {
                matching_property.setText("We found a match for your requirement...");
            } else {
                matching_property.setText("We found " + count + " matching properties for your requirement...");
            }
            footerView.setVisibility(View.VISIBLE);
            agentname.setText("Congratulations " + splited[0]);
        }
    }
}
