/*
 * Shows matching requirements as a swipeable card stack inside a dialog. onCreateView fills the
 * toolbar, greeting and count, then load() fetches the shared adapter registered under
 * MATCH_REQUIREMENT and setLayoutWithAdapter() wires it into the SwipeFlingAdapterView. A left
 * swipe drops the top record. A right swipe either drops a record that is already a favourite or
 * sends an add-to-favourite request, and that request's callbacks drop the card and update the
 * count. Because the adapter calls back through setOnImgClickListener(this), card taps land in the
 * img*Clicked methods, which open profiles, share dialogs, call prompts and share text.
 */
package com.fentarex.irx.android.common.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRXMatchingRequirementsAdapter;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.swipegesture.FlingCardListener;
import com.fentarex.irx.android.widget.swipegesture.SwipeFlingAdapterView;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's image-click callbacks and the card's action-down callback, so the
 * adapter's card buttons route their taps back to this fragment once load() registers it.
 */
public class IRXMatchingRequirementsFragment extends AppCompatDialogFragment implements IRecordAdapter.OnImgClickListener,
        FlingCardListener.ActionDownInterface{


    /**
     * Card stack view; it is bound in onCreateView before load() runs, and load() dereferences it.
     */
    SwipeFlingAdapterView flingContainer;
    /**
     * Static and replaced on every load(); the fling and click callbacks read this field when they
     * fire, so they always act on the adapter that is current at that moment.
     */
    public static IRXMatchingRequirementsAdapter myAppAdapter;
    /**
     * Set in onCreateView to the fragment whose view was created most recently; onDestroy does not
     * reset it.
     */
    private static IRXMatchingRequirementsFragment instance;

    private ImageView profile_image;
    private ImageLoader imageLoader;
    private TextView agentname;
    private TextView footerText;
    TextView matching_leads;
    /**
     * Toast text chosen in the favourite request's success callback.
     */
    String msg;

    /**
     * Returns null until some instance has run onCreateView.
     */
    public static IRXMatchingRequirementsFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the view exists so other code can reach this fragment through
        // getInstance() during creation.
        instance = this;
        View rootView = inflater.inflate(
                R.layout.irx_matching_leads, container, false);
        MainActivity.checkdialog = 1;

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(APP.getContext(), R.style.ActionBarTitle);
        toolbar.setSubtitleTextAppearance(APP.getContext(), R.style.ActionBarSubTitle);
        TextView myTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        myTitle.setText(APP.CITY_NAME);
        toolbar.setSubtitle(APP.LOCATION_NAME);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);

        // Every menu item, whichever one is tapped, dismisses the dialog.
        toolbar.inflateMenu(R.menu.summary_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });
        // The navigation arrow also dismisses, giving two ways to close the same dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        flingContainer = (SwipeFlingAdapterView) rootView.findViewById(R.id.agent_property);
        matching_leads = (TextView) rootView.findViewById(R.id.matching_leads);
        agentname = (TextView) rootView.findViewById(R.id.agentname);
        footerText = (TextView) rootView.findViewById(R.id.footer_text);
        // setCount writes to matching_leads, footerText and agentname, so it must run after those
        // three lookups.
        setCount(MainActivity.getInstance().matchingReq);
        String firstLetter = "";
        // The avatar is bound and made visible only when APP.IMAGE is non-empty; otherwise
        // profile_image and imageLoader stay null.
        if(!TextUtils.isEmpty(APP.IMAGE)){
            profile_image = (ImageView) rootView.findViewById(R.id.profile_image);
            if(!TextUtils.isEmpty(APP.NAME)){
                // Passes the first character of APP.NAME, or "X" when the name is empty, as the
                // letter argument to displayImage.
                firstLetter = APP.NAME.substring(0, 1);
            }else{
                firstLetter = "X";
            }
            imageLoader = new ImageLoader(getActivity());
            imageLoader.displayImage(APP.IMAGE, profile_image, firstLetter, 1, 100, ImageView.ScaleType.FIT_CENTER);
            profile_image.setVisibility(View.VISIBLE);
        }
        // Runs last, because load() needs flingContainer and calls setCount indirectly through the
        // fling callbacks.
        load();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Resets the search window and reloads the shared adapter each time the dialog returns to
        // the foreground, before the superclass resume.
        refresh();
        super.onResume();
    }

    /**
     * Detaches any old adapter first, then looks up the registered one. If no adapter is
     * registered, the stack stays empty and no fling or click listeners are installed.
     */
    public void load(){
        myAppAdapter = null;
        this.flingContainer.setAdapter(myAppAdapter);
        APP.getInstance();
        myAppAdapter = (IRXMatchingRequirementsAdapter)APP.getAdapter(APP.MODULE.MATCH_REQUIREMENT.name());
        if(myAppAdapter != null){
            myAppAdapter.load();
            IRXMatchingRequirementsAdapter.COMING_FROM = 100;
            myAppAdapter.setOnImgClickListener(this);
            setLayoutWithAdapter();
        }
    }

    @Override
    public void onActionDownPerform() {
        // Logging only; no state changes on action-down.
        Log.e("action","bingo");
    }

    /**
     * Binds myAppAdapter to the stack and installs the swipe handlers. Each handler treats adapter
     * index 0 as the card on top.
     */
    public void setLayoutWithAdapter() {
        flingContainer.setAdapter(myAppAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {

            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // A left swipe discards the top record without any request, then refreshes the
                // view and the count text.
                myAppAdapter.removeRecord(0);
                myAppAdapter.notifyDataSetChanged();
                setCount(String.valueOf(myAppAdapter.getCount()));
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // The record is read before any removal so the request below uses the swiped
                // card's ids, not those of the card underneath.
                final JSONObject record = (JSONObject) myAppAdapter.getList().opt(0);
                if(!myAppAdapter.isMoreDataToLoad()){
                    // This text is overwritten if the request succeeds, because the success
                    // callback calls setCount.
                    matching_leads.setText("There are no more matching requirement for your property...");
                }
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is owned by the base activity and is stopped only when an
                        // instance exists.
                        if(IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                        myAppAdapter.removeRecord(0);
                        myAppAdapter.notifyDataSetChanged();
                        setCount(String.valueOf(myAppAdapter.getCount()));
                        // A missing fav_id defaults to "0". For example, "57" selects the added
                        // message, while "0", a missing value or an empty value selects the
                        // removed message.
                        String favId = response.optJSONObject("response").optJSONObject("data").optString("fav_id", "0");
                        boolean isFavourite = ((!TextUtils.isEmpty(favId) && !"0".equals(favId))) ? true : false;
                        msg = APP.getContext().getResources().getString(R.string.requirement_added_to_fav);
                        if(isFavourite == false) {
                            msg = APP.getContext().getResources().getString(R.string.requirement_removed_from_fav);
                        }
                        Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                        if(IRXBaseActivity.getInstance() != null) {
                            // The error dialog needs a live base activity as its context, so it is
                            // skipped when none exists.
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        }
                    }
                };
                // The record counts as a favourite only when fav_id is present and not "0"; a
                // missing, empty or "0" fav_id reaches the add-to-favourite request.
                boolean isFavourite = !TextUtils.isEmpty(record.optString("fav_id","")) && !"0".equals(record.optString("fav_id",""));
                // Already a favourite: the card is removed locally with no network call, and
                // setCount is not called in this branch.
                if (isFavourite) {
                    Toast.makeText(APP.getContext(), "This requirement is already in your favourite list.", Toast.LENGTH_SHORT).show();
                    myAppAdapter.removeRecord(0);
                    myAppAdapter.notifyDataSetChanged();
                }else{
                    // This branch runs only when isFavourite is false, so the conditional always
                    // sends record "id" and passes false as the flag.
                    AddToFavouriteRequest data = new AddToFavouriteRequest(isFavourite, (!isFavourite? record.optString("id","") : record.optString("fav_id","")), "2");
                    IProcess.addToFavourite(successListener, errorListener, data);
                    // The spinner is started after dispatch and stopped by whichever listener
                    // fires.
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().startSppiner();
                    }
                }

            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {

            }

            @Override
            public void onScroll(float scrollProgressPercent) {


                // getSelectedView() is the top card. The sign of the progress picks the indicator:
                // -0.4 gives the right indicator alpha 0.4 and the left 0, and 0.7 gives the left
                // indicator alpha 0.7 and the right 0.
                View view = flingContainer.getSelectedView();
                view.findViewById(R.id.background).setAlpha(0);
                view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
            }
        });

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // Tapping a card only hides its background layer and redraws the adapter; it does
                // not open anything.
                View view = flingContainer.getSelectedView();
                view.findViewById(R.id.background).setAlpha(0);
                myAppAdapter.notifyDataSetChanged();
            }
        });

    }



    /**
     * count is a numeric string. An empty value or "0" gives the sorry text and hides the footer,
     * "1" gives the singular sentence, and any other value is inserted as is, such as "5" giving
     * "We found 5 matching requirements". APP.NAME must be non-null.
     */
    public void setCount(String count){
        // Only the first whitespace-separated word of the name is used in the greeting; a name
        // with leading whitespace yields an empty first element.
        String[] splited = APP.NAME.split("\\s+");
        if(!TextUtils.isEmpty(count) && !count.equals("0")){
            if(count.equals("1")){
                matching_leads.setText("We found a match for your property...");
            }else{
                matching_leads.setText("We found "+count+" matching requirements for your property...");
            }
            footerText.setVisibility(View.VISIBLE);
            agentname.setText("Congratulations " + splited[0]);
        }else{
            matching_leads.setText("We found no matching requirement for your property. Why don't you check back later...");
            agentname.setText("Sorry "+splited[0]);
            footerText.setVisibility(View.GONE);
        }


    }

    /**
     * Stores the MATCH_REQUIREMENT search with start set to -15 under the module key, then makes
     * the registered adapter refresh. The adapter must already be registered, because the result
     * is dereferenced without a check.
     */
    public void refresh(){
        Search search = AppData.getSearch(APP.MODULE.MATCH_REQUIREMENT.name());
        search.setStart(-15);
        AppData.setSearch(APP.MODULE.MATCH_REQUIREMENT.name(), search);
        APP.getInstance();
        IRecordAdapter adapter = (IRecordAdapter) APP.getAdapter(APP.MODULE.MATCH_REQUIREMENT.name());
        adapter.refresh();

    }


    /**
     * Refreshes the registered adapter with whatever search is already stored, without changing
     * its start.
     */
    public void setSearch() {
        APP.getInstance();
        IRecordAdapter adapter = (IRecordAdapter)APP.getAdapter(APP.MODULE.MATCH_REQUIREMENT.name());
        adapter.refresh();

    }

    public void receiveStatus(JSONArray data) {

    }

    @Override
    public void imgClicked(JSONObject record) {
        // Opens a profile only when the record has an agent whose id is not the text "null" in any
        // case. The id is also stored globally in APP.OTHER_ID before the activity starts.
        if (record != null) {
            JSONObject jObjAgent = record.optJSONObject("agent");
            if (jObjAgent != null) {
                if(jObjAgent.optString("id") != null && !jObjAgent.optString("id").equalsIgnoreCase("null")){
                    APP.OTHER_ID = jObjAgent.optString("id");
                    String contactName = jObjAgent.optString("contact_name");
                    String companyName = jObjAgent.optString("company_name");
                    // The intent carries the id, contact name and company name as extras, so the
                    // profile screen receives all three.
                    Intent intent = new Intent(getActivity(), ProfileFragment.class);
                    intent.putExtra("ID",APP.OTHER_ID);
                    intent.putExtra("contact_name",contactName);
                    intent.putExtra("company_name",companyName);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void imgChatClicked(JSONObject record) {

        FragmentManager fm;
        // Hosts the share dialog in ProfileFragment's manager when that screen is alive, and in
        // MainActivity's otherwise.
        if(ProfileFragment.getInstance()!=null) {
            fm = ProfileFragment.getInstance().getSupportFragmentManager();
        } else{
            fm = MainActivity.getInstance().getSupportFragmentManager();
        }

        IrxMsgShareDialogFragment mMsgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("from","from_list_share_matching_leads");
        // The message model is built from the tapped record, and the "from" key tags its origin
        // for the dialog.
        args.putParcelable("shared_message", getSharePropertyReqModel(record));
        mMsgShareDialogFragment.setArguments(args);
        mMsgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        mMsgShareDialogFragment.show(fm, "MsgShareFragment");
    }

    /**
     * model for sharing property/requirement
     * @param record requirement record
     * @return ShareMsgReq
     */
    private ShareMsgReq getSharePropertyReqModel(JSONObject record) {
        ShareMsgReq msgModel = new ShareMsgReq();
        // Every field starts empty, so absent nodes or keys yield empty strings rather than nulls
        // in the model.
        String toId= "",toName ="",fromName="", fromCompany ="", projectName="", locationName ="", buyRent="", category="", subCat="", bedroom="", budget="", reqId="", reqTitle="";
        JSONObject jObjAgentNode = record.optJSONObject("agent");
        // The agent node is replaced with an empty object so its reads need no null check; project
        // and location are checked for null instead.
        if (jObjAgentNode == null) jObjAgentNode = new JSONObject();
        JSONObject jObjProjectNode = record.optJSONObject("project");
        JSONObject jObjLocationNode = record.optJSONObject("location");

        // The agent, project and location nodes are optional and leave their fields empty when
        // missing.
        if (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("id",""))) {
            toId = jObjAgentNode.optString("id", "");
        } else {
            toId = "";
        }
        if (!IRXUtils.isStringNullOrEmpty(jObjAgentNode.optString("contact_name"))) {
            toName = jObjAgentNode.optString("contact_name");
        } else {
            toName = "";
        }

        if (jObjProjectNode != null) {
            if (!IRXUtils.isStringNullOrEmpty(jObjProjectNode.optString("name"))) {
                projectName = jObjProjectNode.optString("name");
            } else {
                projectName = "";
            }
        }

        if (jObjLocationNode != null) {
            if (!IRXUtils.isStringNullOrEmpty(jObjLocationNode.optString("name"))) {
                locationName = jObjLocationNode.optString("name");
            } else {
                locationName = "";
            }
        }

        // The record's "type" value becomes the model's buyRent field.
        if(!IRXUtils.isStringNullOrEmpty(record.optString("type",""))){
            buyRent = record.optString("type","");
        }else{
            buyRent = "";
        }

        if (!IRXUtils.isStringNullOrEmpty(record.optString("bedroom",""))) {
            bedroom = record.optString("bedroom","");
        } else {
            bedroom = "";
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("category",""))) {
            category = record.optString("category", "");
        } else {
            category = "";
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("sub_cat",""))) {
            subCat = record.optString("sub_cat", "");
        } else {
            subCat = "";
        }
        if (!IRXUtils.isStringNullOrEmpty(record.optString("budget",""))) {
            budget = record.optString("budget","");
        } else {
            budget = "";
        }

        // The requirement's id and title become the shared item's id and name.
        if (!IRXUtils.isStringNullOrEmpty(record.optString("id",""))) {
            reqId = record.optString("id","");
        } else {
            reqId = "";
        }

        if (!IRXUtils.isStringNullOrEmpty(record.optString("title",""))) {
            reqTitle = record.optString("title","");
        } else {
            reqTitle = "";
        }




        // The sender details come from the global APP.NAME and APP.COMPANY values, not from the
        // record.
        if (!IRXUtils.isStringNullOrEmpty(APP.NAME)) {
            fromName = APP.NAME;
        } else {
            fromName = "";
        }
        if (!IRXUtils.isStringNullOrEmpty(APP.COMPANY)) {
            fromCompany = APP.COMPANY;
        } else {
            fromCompany = "";
        }

        if (!IRXUtils.isStringNullOrEmpty(toId)) {
            msgModel.toId = toId;
        } else {
            msgModel.toId ="";
        }
        if (!IRXUtils.isStringNullOrEmpty(toName)) {
            msgModel.toName = toName;
        } else {
            msgModel.toName ="";
        }
        // Recipient and shared types are fixed, because this screen only shares requirements with
        // their agent.
        msgModel.toType = "Agent";

        if (!IRXUtils.isStringNullOrEmpty(fromName)) {
            msgModel.fromName = fromName;
        } else {
            msgModel.fromName ="";
        }
        if (!IRXUtils.isStringNullOrEmpty(fromCompany)) {
            msgModel.fromCompany = fromCompany;
        } else {
            msgModel.fromCompany ="";
        }
        msgModel.projectName = projectName;
        msgModel.locationName = locationName;
        msgModel.buyRent = buyRent;
        msgModel.category = category;
        msgModel.subCat = subCat;
        msgModel.bedroom = bedroom;
        msgModel.budget = budget;
        msgModel.sharedId = reqId;
        msgModel.sharedType = "Requirement";
        msgModel.sharedName = reqTitle;

        return msgModel;
    }

    @Override
    public void imgCallClicked(final JSONObject agentRecord) {
        // Asks for confirmation first; with an empty contact_name, the prompt ends after "call".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        String agentName = agentRecord.optString("contact_name","");
        builder.setMessage("Do you want to call "+agentName);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The number is read when "yes" is tapped, and an empty string is passed through
                // if mobile_number is missing.
                String agentMob = agentRecord.optString("mobile_number","");
                IRXUtils.callPhone(agentMob, getActivity());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void imgShareClicked(JSONObject record) {
        String locationName = "";
        // The location name is used only when the location node exists and ICPLUtils.isAny returns
        // false for its name.
        if (record.optJSONObject("location") != null) {
            locationName = !ICPLUtils.isAny(record.optJSONObject("location").optString("name", "")) ? record.optJSONObject("location").optString("name", "") : "";
        }
        // A missing agent becomes an empty object, so the contact fields in the message fall back
        // to empty strings.
        JSONObject agent = record.optJSONObject("agent") != null ? record.optJSONObject("agent") : new JSONObject();
        // Fills the share_property_message format with seven values in order. The title falls back
        // to "Property Details", and the budget to "On Request" when the key is absent. The area
        // plus size_unit is added only when isAny returns false for super_area.
        String msg = getActivity().getString(R.string.share_property_message,
                !ICPLUtils.isAny(record.optString("title")) ? record.optString("title") : "Property Details",
                locationName,
                getActivity().getResources().getString(R.string.rupee_symbol) + " " + record.optString("budget", "On Request"),
                !ICPLUtils.isAny(record.optString("super_area")) ? record.optString("super_area") + " " + record.optString("size_unit") : "",
                agent.optString("contact_name", ""),
                agent.optString("mobile_number", ""),
                record.optString("share_img_url", ""));
        IRXUtils.shareMessage(getActivity(), msg);
    }

    @Override
    public void imgFavClicked() {
        // A favourite toggle reloads the whole list through the same reset as onResume.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps MainActivity's current propId in the global APP.MATCHING_REQUIREMENTS_PROP_ID, but
        // only when it is non-empty, so an empty value never overwrites the stored one.
        if (!TextUtils.isEmpty(MainActivity.getInstance().propId)) {
            APP.MATCHING_REQUIREMENTS_PROP_ID = MainActivity.getInstance().propId;
        }
    }
}
