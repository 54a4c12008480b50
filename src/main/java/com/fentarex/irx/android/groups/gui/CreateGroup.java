/*
 * Runs one dialog screen for two jobs: building a new group, or viewing and editing an existing
 * one, chosen by whether groupId is empty when the view is built. In create mode the chosen
 * participants live only in the shared adapter and in array, and cretaeGroup sends name, city,
 * participant ids and image in one multipart request. In edit mode each member change goes to the
 * server at once and then callupdateGroup reloads the details, which flow through
 * getRecordlistener into setObject to refresh the fields, the role-dependent controls and the
 * apply button. Each onCreateView also asks for the city list, which locationListener stores in
 * locationList for the location picker and for ValueChange, which fills LOCATION, cityId and
 * cityName.
 */
package com.fentarex.irx.android.groups.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.ProfilePictureActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.gui.SharePropertyOnGroupDialogFragment;
import com.fentarex.irx.android.common.gui.ShareRequirementOnGroupDialogFragment;
import com.fentarex.irx.android.groups.adapter.AddParticipntAdapter;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.request.AddParticipantToGroupRequest;
import com.fentarex.irx.android.request.CreateGroupRequest;
import com.fentarex.irx.android.request.ExitFromGroupRequest;
import com.fentarex.irx.android.request.MakeAdminRequest;
import com.fentarex.irx.android.request.RemoveParticipantRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomAlertDialog;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.CustomEditText;
import com.fentarex.irx.android.widget.ExpandableListView;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.OnSingleClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the dialog itself, the fragment acts as listener for the participant list, its row
 * images, the alert dialog and a Volley request; several of those callbacks are left empty further
 * down.
 */
public class CreateGroup extends AppCompatDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IRecordAdapter.OnImgClickListener, CustomAlertDialog.OnDialogClickListener, View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Assigned in onCreateView and not reset in onDetach, so getInstance returns the fragment
     * whose view was created most recently, even after that fragment has left the screen.
     */
    private static CreateGroup instance;
    /**
     * Taken from APP's shared adapter registry under the ADDAGENT key each time loadParticipants
     * runs, and set to null in onDetach.
     */
    public AddParticipntAdapter agentAdapter;
    /**
     * Holds the participant records. Create mode reads it back from the adapter before sending,
     * and isValidate counts its length; in edit mode setParticipantsListOnUpdate replaces it with
     * the server's agents.
     */
    public JSONArray array = new JSONArray();
    /**
     * Empty means create mode and non-empty means an existing group. It must hold its final value
     * before onCreateView, because the mode is chosen there and is checked again in cretaeGroup,
     * the participant methods and setGroupImageUsingUrl.
     */
    public String groupId = "";
    public String groupname = "";
    /**
     * The value "A" counts as admin here: it allows delete, enables the edit controls in setObject
     * and unlocks the long-press member menu. Filled from the group's userRole.
     */
    public String userrole = "";
    /**
     * Copied from joinStatus in setObject and stays null until then; setObject maps "", "P", "R"
     * and "A" to the apply button's label and state.
     */
    public String applystatus;
    /**
     * Group name from the server response; used in analytics labels and passed to the share
     * dialogs as group_name.
     */
    public String name;
    /**
     * Rebuilds locationList from the city response: top cities come first, then every city sorted
     * by name, keyed by city id. Because a LinkedHashMap keeps a key's first insertion position
     * when the same key is put again, a city that appears in both lists stays where the top-cities
     * block put it.
     */
    Response.Listener<JSONObject> locationListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject obj) {
            // The map is replaced on every response, even one without allCities, so a response
            // with no usable cities leaves the picker with an empty map.
            locationList = new LinkedHashMap<>();
            if (obj != null && obj.has("allCities")) {
                JSONArray allCities = obj.optJSONArray("allCities");

                // Goes on only when the first city is an object with a name field; that first
                // entry is taken as the sign that the whole array has the expected shape.
                if (allCities != null && allCities.length() > 0 && allCities.opt(0) != null && ((JSONObject) allCities.opt(0)).has("name")) {
                    // KEY_NAME is static, and the comparator below reads it, so it has to be set
                    // before the sort.
                    KEY_NAME = "name";

                    JSONArray jArr = new JSONArray();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    for (int i = 0; i < allCities.length(); i++) {
                        try {
                            // An entry that cannot be read as an object is logged and left out of
                            // jsonValues.
                            jsonValues.add(allCities.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // All cities sorted by name; top cities are listed before them
                    Collections.sort(jsonValues, (a, b) -> {
                        // Empty fallbacks keep the comparison working when get throws for a
                        // missing key.
                        String valA = new String();
                        String valB = new String();

                        try {
                            valA = (String) a.get(KEY_NAME);
                            valB = (String) b.get(KEY_NAME);
                        } catch (JSONException e) {
                        }

                        return valA.compareTo(valB);
                    });


                    // Top cities are added first so they head the list the picker shows.
                    if (obj != null && obj.has("topCities")) {
                        JSONArray topCitiesList = obj.optJSONArray("topCities");
                        for (int i = 0; i < topCitiesList.length(); i++) {
                            jArr.put(topCitiesList.opt(i));
                        }
                    }

                    // The sorted cities follow the top cities in the same array, so one loop below
                    // can build the map in display order.
                    for (int i = 0; i < allCities.length(); i++) {
                        jArr.put(jsonValues.get(i));
                    }


                    // Keeps only entries that have an id and whose name does not start with "x:".
                    // For example, {id "5", name "Pune"} is kept, while {id "", name "A"} and {id
                    // "7", name "x:B"} are dropped.
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject _obj = (JSONObject) jArr.opt(i);
                        if (!TextUtils.isEmpty(_obj.optString("id")) && !_obj.optString("name").startsWith("x:")) {
                            String id = _obj.optString("id");
                            // Each entry stores id and name twice, once as id/name and once as
                            // cityID/cityName; ValueChange and cretaeGroup read the cityID and
                            // cityName copies.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", id);
                            map.put("name", _obj.optString("name", ""));
                            map.put("cityID", id);
                            map.put("cityName", _obj.optString("name", ""));
                            map.put("type", "location");
                            locationList.put(id, map);
                        }
                    }
                }
            }
        }

    };
    /**
     * Shared failure handler used by the city list, groupDetail, createGroup, editGroup and
     * makeAdmin calls. It stops the spinner and shows the error message in a dialog only while the
     * fragment is still attached.
     */
    Response.ErrorListener errorListener = error -> {
        if (IRXBaseActivity.getInstance() != null && isAdded()) {
            IRXBaseActivity.getInstance().stopSppiner();
            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    };
    private JSONObject OBJECT;
    private ImageView profile_image, add_people;
    private ImageLoader imageLoader;
    private TextView group_delete, group_exit, group_apply;
    private EditText group_name;
    private ExpandableListView myList;
    /**
     * The group's result object from the last details response; groupApply reads its joinStatus
     * and id and writes joinStatus back after a successful apply.
     */
    private JSONObject group;
    private TextView mTxvGroupOwner, add_people_count, add_people_tv, tvPropShare;
    private AlertDialog dialog;
    private LinearLayout mLnrSharePropReqLayout;
    private TextView mTxvPropertyCount, mTxvRequirementCount, change_pic_tv;
    private CustomEditText locationView;
    /**
     * admincount stays empty until setObject fills it from adminCount, defaulting to "1".
     */
    private String createddate, admincount = "";
    /**
     * Set by setGroupImageUsingUrl and sent as imageUrl when a new group is created.
     */
    private String imageURLFromProfilePicture = "";
    /**
     * 0 means create mode, 1 is set when an existing group is opened, and 2 is set after a member
     * change. setObject changes the button and title only when this is 1, so reloads after member
     * changes leave them as they are.
     */
    private int toolbarcheck = 0;
    /**
     * Start from the app's current search city. They are replaced by the group's city in setObject
     * or by the user's choice in ValueChange, and handed to the add-participants dialog.
     */
    private String cityName = APP.SEARCH_CITY_NAME, cityId = APP.SEARCH_CITY_ID;
    /**
     * Handles the group-details response. It stops the spinner, then passes response.data to
     * setObject only when response.status equals "success" in any letter case; any other reply
     * leaves the screen as it was.
     */
    Response.Listener<JSONObject> getRecordlistener = response -> {
        if (IRXBaseActivity.getInstance() != null && isAdded()) {
            IRXBaseActivity.getInstance().stopSppiner();
        }

        if (response != null) {
            if (response.optJSONObject("response") != null && response.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                if (response.optJSONObject("response").opt("data") != null) {
                    // The cast expects data to be a JSON object.
                    setObject((JSONObject) response.optJSONObject("response").opt("data"));
                }
            }
        }
    };
    private Button mBtnCreateSave;
    Point p;
    /**
     * City entries keyed by city id, in display order; built by locationListener and read by the
     * picker and ValueChange.
     */
    LinkedHashMap<String, Object> locationList;
    RelativeLayout mRlCountContainer;
    TextView mTitle;
    Toolbar toolbar;
    /**
     * The chosen city's map (id, name, cityID, cityName, type). It stays null until a city is
     * picked, and then groupcity is left unset on requests.
     */
    HashMap<String, Object> LOCATION;
    /**
     * Static, so it is shared by every instance; locationListener sets it to "name" before
     * sorting.
     */
    static String KEY_NAME = "";

    public static CreateGroup getInstance() {
        return instance;
    }

    /**
     * Binds the views, hooks up the click handlers, switches the layout to create or edit mode
     * based on groupId, and asks for the city list; the request is sent in both modes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rv = inflater.inflate(R.layout.irx_create_group_search, container, false);
        // Assigned before any request is sent, so callbacks and other screens using getInstance
        // reach this fragment.
        instance = this;
        toolbar = rv.findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        mBtnCreateSave = rv.findViewById(R.id.btn_create_save);
        myList = rv.findViewById(R.id.list_view);
        locationView = rv.findViewById(R.id.location);
        change_pic_tv = rv.findViewById(R.id.change_pic_tv);
        mTxvPropertyCount = rv.findViewById(R.id.txv_property_count);
        mTxvRequirementCount = (TextView) rv.findViewById(R.id.txv_requirement_count);
        mTxvGroupOwner = (TextView) rv.findViewById(R.id.txv_group_owner);
        rv.findViewById(R.id.propshare).setOnClickListener(OnSingleClickListener.wrap(v -> shareProperty()));

        rv.findViewById(R.id.reqshare).setOnClickListener(OnSingleClickListener.wrap(v -> shareRequirement()));
        mRlCountContainer = (RelativeLayout) rv.findViewById(R.id.rl_count_container);
        group_name = (EditText) rv.findViewById(R.id.group_name);
        mLnrSharePropReqLayout = (LinearLayout) rv.findViewById(R.id.share_prop_req_layout);
        CardView cv = (CardView) rv.findViewById(R.id.cv_agent_list);
        cv.setPreventCornerOverlap(false);
        add_people_tv = (TextView) rv.findViewById(R.id.add_people_tv);
        add_people = (ImageView) rv.findViewById(R.id.add_people);
        add_people_count = (TextView) rv.findViewById(R.id.add_people_count);
        add_people.setOnClickListener(this);
        locationView.setOnClickListener(this);
        // Runs whenever the location field's value changes, so LOCATION and the city fields follow
        // what the picker writes into it.
        locationView.addOnValueChanged(new ValueChange());
        group_delete = (TextView) rv.findViewById(R.id.group_delete);
        group_exit = (TextView) rv.findViewById(R.id.group_exit);
        group_apply = (TextView) rv.findViewById(R.id.group_apply);
        group_delete.setOnClickListener(this);
        group_exit.setOnClickListener(this);
        group_apply.setOnClickListener(this);
        profile_image = (ImageView) rv.findViewById(R.id.profile_image);
        imageLoader = new ImageLoader(getActivity());
        profile_image.setOnClickListener(OnSingleClickListener.wrap(v -> {
            Intent i = new Intent(getActivity(), ProfilePictureActivity.class);
            // The static flag is set before startActivity so it is already in place when
            // ProfilePictureActivity starts.
            ProfilePictureActivity.COMING_FROM = ProfilePictureActivity.FROM_CREATE_GROUP;
            startActivity(i);
        }));
        // Both checks test for an empty id; an empty id selects create mode.
        if (groupId.isEmpty() || groupId.equals("")) {
            mRlCountContainer.setVisibility(View.GONE);
            mTxvGroupOwner.setVisibility(View.GONE);
            mLnrSharePropReqLayout.setVisibility(View.GONE);
            // Clears the fields, hides the member-only controls and loads the shared participant
            // adapter.
            callcreateGroup();
            mBtnCreateSave.setText("CREATE");
            mTitle.setText("Create Group");
            // Runs after callcreateGroup has fetched the shared adapter, so removeList acts on
            // that adapter with whatever array this instance holds.
            if (array != null && agentAdapter != null) {
                agentAdapter.removeList(array);
            }
        } else {
            // Edit mode starts read-only; setObject enables these again once the details arrive
            // and the role is "A".
            group_name.setEnabled(false);
            profile_image.setEnabled(false);
            locationView.setEnabled(false);
            add_people.setVisibility(View.GONE);
            group_delete.setVisibility(View.GONE);
            mLnrSharePropReqLayout.setVisibility(View.VISIBLE);
            callupdateGroup();
            // Set after the details request is queued; the request completes later, so setObject
            // still sees 1 when the response comes back.
            toolbarcheck = 1;
        }

        // The save button and every toolbar menu item both go to cretaeGroup, which decides itself
        // between create and edit.
        mBtnCreateSave.setOnClickListener(OnSingleClickListener.wrap(v -> cretaeGroup()));
        toolbar.setOnMenuItemClickListener(item -> {
            cretaeGroup();
            return true;
        });

        toolbar.setNavigationOnClickListener(v -> dismiss());

        // City list query: type CITY, an empty search phrase and parent "0"; the reply goes to
        // locationListener and any failure to errorListener.
        String type = "CITY";
        String mPhrase = "";
        String parent = "0";
        List<NameValuePair> mList = new ArrayList<NameValuePair>();
        mList.add(new BasicNameValuePair("type", type));
        mList.add(new BasicNameValuePair("q", mPhrase));
        mList.add(new BasicNameValuePair("parent", parent));
        IProcess.getResult(locationListener, errorListener, mList, "IRX_DD_LIST_");
        return rv;
    }

    /**
     * Detaches the list, fetches the shared adapter again and attaches it along with the click
     * handlers. If the registry returns null, the list stays empty and agentAdapter stays null.
     */
    public void loadParticipants() {
        agentAdapter = null;
        myList.setAdapter(null);
        agentAdapter = (AddParticipntAdapter) APP.getInstance().getAdapter(APP.MODULE.ADDAGENT.name());
        if (agentAdapter != null) {
            agentAdapter.setProgressBar(null);
            agentAdapter.setZeroResultView(null);
            myList.setAdapter(agentAdapter);
            agentAdapter.load();
            agentAdapter.setOnImgClickListener(this);
            myList.setOnItemClickListener(this);
            myList.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void dialogYesBtnClicked(int id) {

    }


    @Override
    public void dialogNoBtnClicked(int id) {

    }

    /**
     * Sends taps from the location field, the add-people icon and the delete, exit and apply
     * labels to their handlers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location: {
                // Clears any earlier error mark before the picker opens.
                locationView.setError(null);
                // The picker receives locationView and locationList; a pick updates the field,
                // which fires ValueChange.
                final CustomDialog d = new CustomDialog(locationView, locationList, false, true, false, true);
                d.setType("CITY");
                d.setStyle(0, R.style.AppBaseThemeHololight);
                d.show(getFragmentManager(), "");

            }
            break;
            case R.id.add_people: {
                AddPrticpints Dialog = new AddPrticpints();
                // The add-participants dialog is given the current city, either from the group or
                // from the last pick.
                Dialog.setCityId("" + cityId);
                Dialog.setCityName("" + cityName);
                Dialog.setStyle(0, R.style.AppBaseThemeHololight);
                Dialog.show(getFragmentManager(), "");
            }
            break;
            case R.id.group_delete:
                deleteGroup();
                break;
            case R.id.group_exit:
                callExitGroup();
                break;
            case R.id.group_apply:
                groupApply();
                break;
        }

    }

    /**
     * Opens the property-share dialog with this group's id and name under the keys grp_id and
     * group_name.
     */
    private void shareProperty() {
        SharePropertyOnGroupDialogFragment sharePropertyOnGroupDialogFragment = new SharePropertyOnGroupDialogFragment();
        Bundle bundleProperty = new Bundle();
        bundleProperty.putString("grp_id", groupId);
        bundleProperty.putString("group_name", name);
        sharePropertyOnGroupDialogFragment.setArguments(bundleProperty);
        sharePropertyOnGroupDialogFragment.setStyle(0, R.style.AppBaseThemeHololight);
        sharePropertyOnGroupDialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Works like shareProperty but opens the requirement-share dialog, with the same two bundle
     * keys.
     */
    private void shareRequirement() {
        ShareRequirementOnGroupDialogFragment shareRequirementOnGroupDialogFragment = new ShareRequirementOnGroupDialogFragment();
        Bundle bundleRequirement = new Bundle();
        bundleRequirement.putString("grp_id", groupId);
        bundleRequirement.putString("group_name", name);
        shareRequirementOnGroupDialogFragment.setArguments(bundleRequirement);
        shareRequirementOnGroupDialogFragment.setStyle(0, R.style.AppBaseThemeHololight);
        shareRequirementOnGroupDialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * When applystatus is empty, installs the apply handler for later taps and runs it for this
     * one.
     */
    private void groupApply() {
        if (applystatus.equals("")) {
            group_apply.setOnClickListener(v -> {
                // The group's joinStatus is checked on every tap, so once a success writes
                // "Applied" into it, later taps send no request.
                if (TextUtils.isEmpty(group.optString("joinStatus", ""))) {
                    Response.Listener<JSONObject> listener = response -> {
                        try {
                            JSONObject res = response.getJSONObject("response");
                            String status = res.optString("status", "");
                            // The apply event is logged for every reply that has a response
                            // object, whether or not it succeeded.
                            AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "Group", "Group Apply", name + " " + APP.MOBILE);
                            if (status.equalsIgnoreCase("success")) {
                                group_apply.setText("Applied");
                                group_apply.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
                                group_apply.setBackground(null);
                                // Writes the new status into the cached group, which turns the
                                // check above into a guard against a second apply.
                                IRXUtils.putOpt(group, "joinStatus", "Applied");
                            }
                            // Reads the message whatever the status was; if the data object is
                            // missing, getJSONObject throws, the catch logs it and no toast is
                            // shown.
                            String msg = res.getJSONObject("data").optString("message");
                            if (isAdded())
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    // Local handler that shadows the field: on failure it only stops the spinner
                    // and shows no message.
                    Response.ErrorListener errorListener = error -> {
                        if (IRXBaseActivity.getInstance() != null && isAdded()) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                    };
                    IProcess.trendingApply(listener, errorListener, group.optString("id", ""));
                }
            });
            // callOnClick runs the handler just installed, so this first tap also sends the apply
            // request.
            group_apply.callOnClick();
        }
    }

    /**
     * Only role "A" gets the delete confirmation; other roles only see a toast. Yes sends the
     * delete, starts the spinner, and on success refreshes the group list and closes this dialog.
     */
    private void deleteGroup() {
        if (!userrole.equalsIgnoreCase("A")) {
            if (isAdded())
                ((MainActivity) getActivity()).showToast("You can't delete the group.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("IRX");
        builder.setMessage("Are you sure you want to delete this group?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            Response.Listener<JSONObject> listener = response -> {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                }
                // Expects response.data to be present in the reply.
                JSONObject data = response.optJSONObject("response").optJSONObject("data");
                if (isAdded())
                    Toast.makeText(APP.getContext(), data.optString("message"), Toast.LENGTH_SHORT).show();

                AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "Group", "Group Delete", name + " " + APP.MOBILE);
                // The group list screen is refreshed before this dialog closes, so the deleted
                // group disappears from it.
                if (MyGroupFragment.getInstance() != null) {
                    MyGroupFragment.getInstance().refresh();
                }
                dismiss();
            };

            Response.ErrorListener errorListener = error -> {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                    Toast.makeText(APP.getContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                }
            };
            IProcess.deleteGroup(listener, errorListener, groupId);
            if (IRXBaseActivity.getInstance() != null) {
                IRXBaseActivity.getInstance().startSppiner();
            }
        }).setNegativeButton("No", null);
        // The dialog field keeps the most recent confirmation dialog, whether for delete or exit.
        dialog = builder.create();
        // The animation is set on the window before show so the dialog opens with it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();

    }

    /**
     * Asks for confirmation and then leaves the group. Unlike delete there is no role check here;
     * setObject decides when the exit label is visible.
     */
    private void callExitGroup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("IRX");
        builder.setMessage("Are you sure you want to exit this group?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            Response.Listener<JSONObject> listener = response -> {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                }
                JSONObject data = response.optJSONObject("response").optJSONObject("data");
                // The data message from the reply is shown as is.
                Toast.makeText(APP.getContext(), data.optString("message"), Toast.LENGTH_SHORT).show();

                AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "Group", "Group Exit", name + " " + APP.MOBILE);
                if (MyGroupFragment.getInstance() != null) {
                    MyGroupFragment.getInstance().refresh();
                }
                dismiss();
            };

            Response.ErrorListener errorListener = error -> {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                    Toast.makeText(APP.getContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                }
            };
            ExitFromGroupRequest req = new ExitFromGroupRequest();
            req.groupId = groupId;
            IProcess.exitFromGroup(listener, errorListener, req);
            if (IRXBaseActivity.getInstance() != null) {
                IRXBaseActivity.getInstance().startSppiner();
            }
        }).setNegativeButton("No", null);
        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Create path: collects the name, city, participant ids and image, validates, then sends one
     * multipart request. Edit path: sends the trimmed name and, if picked, the city, with no
     * validation. Both paths refresh the group list and close the dialog on success.
     */
    public void cretaeGroup() {
        // Started here for both paths; the create path starts it again when input is valid and
        // stops it when input is invalid, while the edit path relies on its response handlers to
        // stop it.
        if (IRXBaseActivity.getInstance() != null && isAdded()) {
            IRXBaseActivity.getInstance().startSppiner();
        }

        if (TextUtils.isEmpty(groupId)) {
            groupname = group_name.getText().toString();
            String city = "";
            if (LOCATION != null) {
                // Uses cityID from the picked city; with no pick the city stays empty, because
                // isValidate checks the field's text and not LOCATION.
                city = LOCATION.get("cityID").toString();

            }
            // The create call is multipart, so its success handler receives a raw NetworkResponse
            // instead of JSON.
            Response.Listener<NetworkResponse> listener = response -> {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                }
                AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "CTA", "CTA Create Group", name + " " + APP.MOBILE);
                AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "Group", "Group Create", name + " " + APP.MOBILE);

                Toast.makeText(APP.getContext(), "Group created successfully.", Toast.LENGTH_LONG).show();

                if (MyGroupFragment.getInstance() != null) {
                    MyGroupFragment.getInstance().refresh();
                }
                dismiss();
            };
            CreateGroupRequest request = new CreateGroupRequest();
            request.imageUrl = imageURLFromProfilePicture;
            request.groupname = groupname;
            request.groupcity = city;
            // The adapter's current list is read back into array before the loop and before
            // isValidate, so both see the latest additions and removals.
            array = agentAdapter.getList();
            String participants = "";

            // Joins the ids with commas and no spaces; ids "11", "12" and "13" give "11,12,13".
            // The comma is added only once the string is non-empty, so a leading record with no id
            // adds nothing.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject agent = (JSONObject) array.get(i);
                    participants = participants + (!TextUtils.isEmpty(participants) ? "," + agent.optString("id", "") : agent.optString("id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            request.participants = participants;
            try {
                if (profile_image.getDrawable() != null) {
                    // The image shown in the view is encoded as the profile_photo part, whether it
                    // came from a URL or is the default picture.
                    request.imageData = MultipartUtils.buildPart(((BitmapDrawable) profile_image.getDrawable()).getBitmap(), "profile_photo");
                } else {
                    request.imageData = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Validation runs after the request is built, so the image is encoded even when the
            // input is rejected.
            if (isValidate()) {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().startSppiner();
                }
                IProcess.createGroup(request, listener, errorListener);
            } else {
                if (IRXBaseActivity.getInstance() != null && isAdded()) {
                    IRXBaseActivity.getInstance().stopSppiner();
                }
            }

        } else {
            // An edit sends only name, id and, when picked, the city; participants and images are
            // changed by their own calls.
            CreateGroupRequest editRequest = new CreateGroupRequest();
            editRequest.groupname = group_name.getText().toString().trim();
            editRequest.groupId = groupId;
            if (LOCATION != null) {
                editRequest.groupcity = LOCATION.get("cityID").toString();

            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // The success toast needs an attached fragment, but the refresh and dismiss
                    // below run either way.
                    if (IRXBaseActivity.getInstance() != null && isAdded()) {
                        IRXBaseActivity.getInstance().stopSppiner();
                        Toast.makeText(getActivity(), "Group updated successfully.", Toast.LENGTH_LONG).show();
                    }
                    if (MyGroupFragment.getInstance() != null) {
                        MyGroupFragment.getInstance().refresh();
                    }
                    dismiss();
                }
            };
            IProcess.editGroup(editRequest, listener, errorListener);

        }

    }

    /**
     * These interface callbacks are required by the implemented listeners and do nothing on this
     * screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void imgClicked(JSONObject record) {

    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void imgCallClicked(JSONObject record) {

    }

    @Override
    public void imgShareClicked(JSONObject record) {

    }

    @Override
    public void imgFavClicked() {
    }

    /**
     * Reads the tapped row's view holder from its tag and opens the profile screen with that
     * member's ID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AddParticipntAdapter.IrxGrowNetworkViewHolder holder = (AddParticipntAdapter.IrxGrowNetworkViewHolder) view.getTag();
        Intent intent = new Intent(getActivity(), ProfileFragment.class);
        intent.putExtra("ID", holder.ID);
        startActivity(intent);


    }


    /**
     * Always returns true, so a long press is consumed even when no menu opens. The menu appears
     * only for an admin viewer and only on rows other than the viewer's own.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        final AddParticipntAdapter.IrxGrowNetworkViewHolder holder = (AddParticipntAdapter.IrxGrowNetworkViewHolder) view.getTag();
        if (holder.ID.equals(APP.ID) || !userrole.equals("A")) {

        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.irx_groupagent_popup);
            TextView message = (TextView) dialog.findViewById(R.id.groupagent_message);
            TextView call = (TextView) dialog.findViewById(R.id.groupagent_call);
            TextView contect = (TextView) dialog.findViewById(R.id.groupagent_addcontect);
            TextView makeadmin = (TextView) dialog.findViewById(R.id.groupagent_markadmin);
            message.setText("message  " + holder.name);
            call.setText("call  " + holder.name);
            contect.setText("add contact  " + holder.name);

            // For a non-admin target, the admin option shows only when the group screen's
            // check_exit flag is 1.
            if (userrole.equals("A") && MyGroupFragment.check_exit == 1) {
                makeadmin.setVisibility(View.VISIBLE);
                makeadmin.setText("make group admin");
            } else {
                makeadmin.setVisibility(View.GONE);
            }

            // A target who is already an admin always gets the remove option, overriding the
            // choice above.
            if (holder.user_role.equals("A")) {
                makeadmin.setVisibility(View.VISIBLE);
                makeadmin.setText("remove group admin");
            }

            // The message option shows only a placeholder toast.
            message.setOnClickListener(v -> Toast.makeText(getActivity(), "Coming soon...", Toast.LENGTH_SHORT).show());


            call.setOnClickListener(view1 -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Confirm");
                builder.setMessage("Do you want to call " + holder.name);

                builder.setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                    // Builds a tel: URI from the member's mobile number for a direct-call intent.
                    Uri number = Uri.parse("tel:" + holder.mobileNo);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);

                    String title = getResources().getString(R.string.call_chooser_title);
                    // Create intent to show the chooser dialog
                    Intent chooser = Intent.createChooser(callIntent, title);
                    // Verify the original intent will resolve to at least one activity
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The chooser is started only if some activity can handle the call intent;
                    // NEW_TASK is added to the chooser before that.
                    if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                AlertDialog confirmDialog = builder.create();
                confirmDialog.show();
            });
            contect.setOnClickListener(view12 -> {
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                intent
                        .putExtra(ContactsContract.Intents.Insert.NAME, holder.name)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, holder.mobileNo);

                // Request code 100 goes with the insert-contact intent; since it is started from
                // the host activity, any result returns there and not to this fragment.
                final int PICK_CONTACT = 100;

                getActivity().startActivityForResult(intent, PICK_CONTACT);
            });

            makeadmin.setOnClickListener(view13 -> {
                final MakeAdminRequest adminRequest = new MakeAdminRequest();
                // The request's role comes from the label set earlier: "remove group admin" sends
                // "U", and anything else sends "A".
                if (makeadmin.getText().toString().equals("remove group admin")) {
                    adminRequest.groupId = groupId;
                    adminRequest.memberId = holder.memberId;
                    adminRequest.userRole = "U";

                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(APP.getContext(), "Remove admin successfully.", Toast.LENGTH_LONG).show();
                            // Setting 2 keeps the title and button as they are while the details
                            // reload.
                            toolbarcheck = 2;
                            callupdateGroup();
                            agentAdapter.notifyDataSetChanged();


                            dialog.dismiss();
                        }
                    };

                    // A failure goes to the shared errorListener, and the popup stays open.
                    IProcess.makeAdmin(adminRequest, listener, errorListener);
                } else {
                    adminRequest.groupId = groupId;
                    adminRequest.memberId = holder.memberId;
                    adminRequest.userRole = "A";

                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Toast.makeText(APP.getContext(), "Added admin successfully.", Toast.LENGTH_LONG).show();
                            toolbarcheck = 2;
                            callupdateGroup();
                            agentAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }


                    };

                    IProcess.makeAdmin(adminRequest, listener, errorListener);
                }


            });

            dialog.show();
        }
        return true;


    }

    /**
     * Resets the form for a new group: empty fields, hidden member-only labels and a freshly
     * loaded participant adapter.
     */
    public void callcreateGroup() {

        locationView.setText("");
        group_name.setText("");
        group_delete.setVisibility(View.GONE);
        group_exit.setVisibility(View.GONE);
        group_apply.setVisibility(View.GONE);
        add_people_count.setVisibility(View.GONE);

        loadParticipants();
    }

    /**
     * Starts the spinner, reloads the adapter, then asks for the group details; getRecordlistener
     * stops the spinner and applies the result through setObject.
     */
    public void callupdateGroup() {
        if (IRXBaseActivity.getInstance() != null && isAdded()) {
            IRXBaseActivity.getInstance().startSppiner();
        }
        loadParticipants();
        IProcess.groupDetail(getRecordlistener, errorListener, groupId);
    }

    /**
     * Checks in order: a non-blank name, a non-empty location text, then at least 2 entries in
     * array; the first failure shows its toast and returns false. Example: name "Team", location
     * "Pune" and one participant fail at the count step.
     */
    private boolean isValidate() {
        boolean validate = false;
        if (group_name.getText().toString().trim().equals("")) {
            Toast.makeText(APP.getContext(), "Please enter Group Name", Toast.LENGTH_SHORT).show();
        } else {
            group_name.setError(null);
            if (locationView.getText().toString().equals("")) {
                Toast.makeText(APP.getContext(), "Please enter location", Toast.LENGTH_SHORT).show();
            } else {
                locationView.setError(null);
                if (array.length() < 2) {
                    Toast.makeText(APP.getContext(), "Please add at least 2 Participants", Toast.LENGTH_SHORT).show();
                } else {
                    validate = true;
                }
            }
        }
        return validate;
    }

    /**
     * Edit mode only: adds one member to the existing group on the server and, on reply, reloads
     * the details. Create mode does nothing here because addPrticipnts keeps the list locally.
     */
    public void setPraticpints(JSONObject participant) {
        if (!TextUtils.isEmpty(groupId)) {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject o) {
                    try {

                        String msg = o.getJSONObject("response").getJSONObject(
                                "data").optString("message");
                        System.out.print("msg1234" + msg);
                        // Set to 2 before the reload so setObject leaves the title alone.
                        toolbarcheck = 2;
                        AnalyticsHelper.logEvent(CreateGroup.class.getSimpleName(), "Group", "Group View", name);
                        callupdateGroup();

                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }
            };

            // On failure only the spinner is stopped; no message is shown.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {

                    if (IRXBaseActivity.getInstance() != null && isAdded()) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }

                }
            };
            AddParticipantToGroupRequest req = new AddParticipantToGroupRequest();
            req.groupid = groupId;
            req.memberId = participant.optString("id", "");
            IProcess.addParticipants(listener, errorListener, req);
        }

    }


    /**
     * Create mode only: appends the record to the local list. array is read from the current
     * adapter before loadParticipants fetches the adapter again, then set on that adapter. Records
     * are not checked for duplicates.
     */
    public void addPrticipnts(JSONObject addpricipnts) {

        if (TextUtils.isEmpty(groupId)) {
            if (myList != null) {

                if (agentAdapter.getList() != null) {
                    array = agentAdapter.getList();
                }
                array.put(addpricipnts);
                loadParticipants();
                agentAdapter.setList(array);
                agentAdapter.notifyDataSetChanged();


            }

        }

    }

    /**
     * In create mode the record is removed from the adapter by id and array is synced from it; in
     * edit mode the removal is sent to the server, which then shows its message and reloads the
     * details.
     */
    public void removeParticipants(JSONObject participant) {
        if (TextUtils.isEmpty(groupId)) {
            if (myList != null) {

                agentAdapter.removeRecord(participant.optString("id", ""));
                array = agentAdapter.getList();

            }

        } else {


            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject o) {

                    try {

                        String msg = o.getJSONObject("response")
                                .getJSONObject("data").optString("message");
                        Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT)
                                .show();
                        // Set to 2 so the reload keeps the current title and button.
                        toolbarcheck = 2;
                        callupdateGroup();
                        agentAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();


                    }

                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {

                    if (IRXBaseActivity.getInstance() != null && isAdded()) {
                        IRXBaseActivity.getInstance().stopSppiner();
                    }

                }
            };
            RemoveParticipantRequest req = new RemoveParticipantRequest();
            req.memberId = participant.optString("id", "");
            req.groupId = groupId;

            IProcess.removeParticipant(listener, errorListener, req);


        }

    }

    /**
     * Handles only a null bitmap, showing the default group picture with center-crop scaling.
     */
    public void setGroupImageBitmap(final Bitmap selectedImageBitmap) {


        if (selectedImageBitmap == null) {
            profile_image.setImageResource(R.drawable.ic_groupsquare_default);
            profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    /**
     * For a non-empty url, stores it and loads it at 600x600 with the default picture as
     * placeholder and as the fallback on error. In edit mode it then saves the url with the
     * current name and city and closes the dialog on success.
     */
    public void setGroupImageUsingUrl(String url) {
        if (url.isEmpty()) {
            Toast.makeText(getActivity(), "Something went wrong with group image selection. Please try again", Toast.LENGTH_SHORT).show();
        } else {
            imageURLFromProfilePicture = url;
            Picasso.with(APP.getContext())
                    .load(url)
                    .resize(600, 600)
                    .placeholder(R.drawable.ic_groupsquare_default)
                    .into(profile_image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            profile_image.setImageResource(R.drawable.ic_groupsquare_default);
                            profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
        }
        // Runs whether or not the url was empty.
        if (!TextUtils.isEmpty(groupId)) {
            CreateGroupRequest editRequest = new CreateGroupRequest();
            editRequest.groupname = group_name.getText().toString().trim();
            editRequest.groupId = groupId;
            editRequest.imageUrl = url;
            if (LOCATION != null) {
                editRequest.groupcity = LOCATION.get("cityID").toString();

            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    if (IRXBaseActivity.getInstance() != null && isAdded()) {
                        IRXBaseActivity.getInstance().stopSppiner();
                        Toast.makeText(getActivity(), "Group image updated successfully.", Toast.LENGTH_LONG).show();
                    }
                    if (MyGroupFragment.getInstance() != null) {
                        MyGroupFragment.getInstance().refresh();
                    }
                    dismiss();
                }
            };
            IProcess.editGroup(editRequest, listener, errorListener);

        }
    }

    /**
     * Applies a details response: caches the group and the role, join status and admin count,
     * fills the list and fields, loads the photo, and then sets the controls by role and join
     * status.
     */
    public void setObject(JSONObject obj) {

        OBJECT = obj;
        if (OBJECT != null) {
            try {
                group = obj.getJSONObject("result");
                userrole = group.optString("userRole", "");
                applystatus = group.optString("joinStatus", "");
                admincount = group.optString("adminCount", "1");
                // getJSONObject throws when owner is missing, so the catch at the end skips every
                // update after this line.
                JSONObject jsonObjectOwner = group.getJSONObject("owner");
                // The participant list is replaced before the fields below are filled.
                setParticipantsListOnUpdate(group.optJSONArray("agents"));
                System.out.println(group);
                name = group.optString("name", "");
                String propCount = group.optString("propCount", "0");
                String reqCount = group.optString("reqCount", "0");
                String groupOwnerName = jsonObjectOwner.optString("contact_name", "");
                String groupCreatedDate = group.optString("created_time", "");
                // Splits on runs of whitespace; for a value holding a date, a space and a time,
                // splited[0] is the date part shown as the creation day.
                String[] splited = groupCreatedDate.split("\\s+");


                mRlCountContainer.setVisibility(View.VISIBLE);

                group_name.setText(name);
                mTxvPropertyCount.setText(propCount);
                mTxvRequirementCount.setText(reqCount);
                // The owner line needs both the owner name and the creation time; otherwise it is
                // hidden.
                if (!TextUtils.isEmpty(groupOwnerName) && !TextUtils.isEmpty(groupCreatedDate)) {
                    mTxvGroupOwner.setText("Group created by " + groupOwnerName + "  On: " + splited[0]);
                } else {
                    mTxvGroupOwner.setVisibility(View.GONE);
                }
                String membercount = group.optString("memberCount", "");
                // Shows the member count against a fixed 200, for example "12 of 200"; an empty
                // count shows " of 200".
                add_people_count.setText(membercount + " of 200");
                JSONObject jObjLocation = group.optJSONObject("city");
                if (jObjLocation != null) {
                    cityName = jObjLocation.optString("name", "");
                    cityId = jObjLocation.optString("id", "");
                    // The group's city also becomes the city given to the add-participants dialog.
                    locationView.setText(cityName);
                }
                String url = group.optString("photo_url", "");

                String c = "";

                if (!group.optString("contact_name", "").isEmpty()) {
                    c = group.optString("contact_name", "").substring(0, 1);
                }


                // With a photo url the image loads over the network and falls back to the default
                // picture on error; without one the default is shown at once.
                if (!IRXUtils.isStringNullOrEmpty(url)) {
                    Picasso.with(APP.getContext())
                            .load(url)
                            .resize(600, 600)
                            .placeholder(R.drawable.ic_groupsquare_default)
                            .into(profile_image, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    profile_image.setImageResource(R.drawable.ic_groupsquare_default);
                                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });
                } else {
                    profile_image.setImageResource(R.drawable.ic_groupsquare_default);
                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Admins get editable fields, the add icon and delete. The title and button change
                // only on the first load after opening (toolbarcheck 1).
                if (userrole.equals("A")) {
                    if (toolbarcheck == 1) {
                        mBtnCreateSave.setText("SAVE");
                        mTitle.setText("Edit Group");

                    }
                    group_name.setEnabled(true);
                    profile_image.setEnabled(true);
                    locationView.setEnabled(true);
                    add_people.setVisibility(View.VISIBLE);
                    group_delete.setVisibility(View.VISIBLE);
                    int count;
                    try {
                        // Parses the admin count, treating unreadable text as 1. Exit is shown
                        // only for counts above 1: "2" shows it, while "1" or "x" hides it, so a
                        // sole admin cannot exit.
                        count = Integer.parseInt(admincount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        count = 1;
                    }
                    if (count > 1) {
                        group_exit.setVisibility(View.VISIBLE);
                    } else {
                        group_exit.setVisibility(View.GONE);
                    }
                } else {

                    // Non-members and members get a read-only screen; on the first load the save
                    // button is hidden and the title becomes "Group Detail".
                    if (toolbarcheck == 1) {
                        mBtnCreateSave.setVisibility(View.GONE);
                        mTitle.setText("Group Detail");
                    }


                    group_name.setEnabled(false);
                    profile_image.setEnabled(false);
                    locationView.setEnabled(false);
                    add_people.setVisibility(View.GONE);
                    group_delete.setVisibility(View.GONE);

                    // Exit is shown first, then check_exit 1 keeps it, while check_exit 2 swaps it
                    // for the apply button.
                    group_exit.setVisibility(View.VISIBLE);
                    if (MyGroupFragment.check_exit == 1) {
                        group_exit.setVisibility(View.VISIBLE);
                        group_apply.setVisibility(View.GONE);

                    } else if (MyGroupFragment.check_exit == 2) {
                        group_exit.setVisibility(View.GONE);
                        group_apply.setVisibility(View.VISIBLE);

                    }

                }
                // Outside check_exit 2 the apply button is hidden. Within it, "" shows a red,
                // clickable APPLY, "P" shows Applied, "R" Rejected and "A" Member, each green,
                // without background and not clickable; any other value hides it.
                if (applystatus != null) {
                    if (applystatus.equals("")) {
                        if (MyGroupFragment.check_exit == 2) {
                            group_apply.setVisibility(View.VISIBLE);
                            group_apply.setText("APPLY");
                            group_apply.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_red));
                            group_apply.setClickable(true);
                        } else {
                            group_apply.setVisibility(View.GONE);
                        }
                    } else if (applystatus.equals("P")) {
                        if (MyGroupFragment.check_exit == 2) {
                            group_apply.setVisibility(View.VISIBLE);
                            group_apply.setText("Applied");
                            group_apply.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
                            group_apply.setBackground(null);
                            group_apply.setClickable(false);
                        } else {
                            group_apply.setVisibility(View.GONE);
                        }

                    } else if (applystatus.equals("R")) {
                        if (MyGroupFragment.check_exit == 2) {
                            group_apply.setVisibility(View.VISIBLE);
                            group_apply.setText("Rejected");
                            group_apply.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
                            group_apply.setBackground(null);
                            group_apply.setClickable(false);
                        } else {
                            group_apply.setVisibility(View.GONE);
                        }

                    } else if (applystatus.equals("A")) {
                        if (MyGroupFragment.check_exit == 2) {
                            group_apply.setVisibility(View.VISIBLE);
                            group_apply.setText("Member");
                            group_apply.setTextColor(ContextCompat.getColor(getContext(), R.color.irx_green));
                            group_apply.setBackground(null);
                            group_apply.setClickable(false);
                        } else {
                            group_apply.setVisibility(View.GONE);
                        }

                    } else {
                        group_apply.setVisibility(View.GONE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mRlCountContainer.setVisibility(View.GONE);
        }
    }


    /**
     * With a list from the server, fetches the shared adapter again and replaces its list with the
     * group's agents.
     */
    private void setParticipantsListOnUpdate(JSONArray jsonArray) {

        if (jsonArray != null && !jsonArray.equals("null")) {
            loadParticipants();
            array = jsonArray;
            agentAdapter.setList(array);
            agentAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Lets other screens show or hide the exit label directly.
     */
    public void showExitGroup(boolean isVisible) {
        if (isVisible) {
            group_exit.setVisibility(View.VISIBLE);
        } else {
            group_exit.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the adapter reference so this fragment stops using the shared adapter after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        agentAdapter = null;
    }

    /**
     * Turns the location field's selection into LOCATION, cityId and cityName.
     */
    class ValueChange implements CustomEditText.OnValueChanged {
        @SuppressWarnings("unchecked")
        @Override
        public void onchange(View v) {

            if (v.getId() == R.id.location) {
                // Looks up the selected id in locationList first. If the id is not there, it falls
                // back to the map stored in the field's tag and takes the last key from that map's
                // key set; a tag of {"9": city} gives ID "9".
                LOCATION = (HashMap<String, Object>) locationList.get(locationView.getSelectedIDs());
                if (LOCATION == null) {
                    HashMap<String, Object> map = ((HashMap<String, Object>) ((CustomEditText) v).getTag());
                    if (map != null) {
                        Set<String> set = map.keySet();
                        String ID = null;

                        for (String key : set) {
                            ID = key;
                        }
                        LOCATION = (HashMap<String, Object>) map.get(ID);
                        cityId = LOCATION.get("cityID").toString();
                        cityName = LOCATION.get("cityName").toString();
                    } else {
                        // With no match and no tag, LOCATION is cleared while cityId and cityName
                        // keep their earlier values.
                        LOCATION = null;
                    }
                } else {
                    cityId = LOCATION.get("cityID").toString();
                    cityName = LOCATION.get("cityName").toString();
                }

            }
        }
    }
}
