/*
 * Binds requirement records from a JSON array into list rows for an agent and wires each row's
 * edit, remove and match actions. onBindViewHolder reads one record per position, fills the text
 * views, and shows the edit/remove footer only when the record's user_id equals APP.ID. Edit and
 * remove each ask for confirmation in an AlertDialog first; Yes either opens the editor activity
 * or sends a delete request through IProcess. Match stores the requirement id on APP and opens a
 * matching-property dialog fragment. Paging is driven from binding: when shouldLoadMoreData says
 * so, loadMoreData advances the shared AGENT_REQUIREMENT search offset and requests the next page.
 */
package com.fentarex.irx.android.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentRequirementFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IRXMatchingPropertyFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.requirement.adapter.RequirementAdapter;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentRequirementAdapter extends RequirementAdapter {

    private static final String TAG = "AgentRequirementAdapter";
    private String title;
    /**
     * Holds the sys_id of whichever row was bound most recently, not a per-row value; the click
     * listeners' analytics calls read it when they fire.
     */
    private String projectID = "";
    /**
     * Keeps only the latest confirmation dialog; each edit or remove click replaces it.
     */
    private AlertDialog dialog;
    private Context context;

    /**
     * Row holder for the agent layout; it adds the footer action views to the fields inherited
     * from RequirementViewHolder.
     */
    public static class ViewHolder extends RequirementViewHolder {
        public TextView removeBtn;
        public Button delete;
        public Button match;
        public TextView editBtn;
        public TextView matchingRequirementBtn;
        public LinearLayout footerLayout;

        public ViewHolder(View v) {
            super(v);
            txtText1 = (TextView) v.findViewById(com.google.android.gms.R.id.text1);
            txtText2 = (TextView) v.findViewById(android.support.design.R.id.text2);
            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);
            project_id = (TextView)v.findViewById(R.id.project_id);
            txtCategory = (TextView) v.findViewById(R.id.txv_category);
            txtRequiredFor = (TextView) v.findViewById(R.id.txv_buy_sell_type);
            removeBtn = (TextView) v.findViewById(R.id.img_delete);
            editBtn = (TextView) v.findViewById(R.id.img_edit);
            matchingRequirementBtn = (TextView) v.findViewById(R.id.img_match);
            footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout);
        }

        /**
         * Runs at the start of every bind so that a recycled row whose second line was hidden (no
         * location) becomes visible again before the new record is applied.
         */
        @Override
        public void bindView(int position) {
            txtText2.setVisibility(View.VISIBLE);
        }
    }

    public AgentRequirementAdapter(Context context, JSONArray data){
        super(context, data);
        this.context = context;
    }

    /**
     * Starts with an empty array so rows only appear once data is supplied or paged in.
     */
    public AgentRequirementAdapter(Context context){
        this(context, new JSONArray());
    }

    /**
     * The dialogInterface is dismissed only after the activity has been started.
     * FLAG_ACTIVITY_NEW_TASK is set because the stored context may not be an Activity, and Android
     * requires that flag when starting an activity from a non-Activity context.
     */
    private void openRequirementEditor(String reqId, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(context, AddPropertyOrRequirementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requirement_id", reqId);
        context.startActivity(intent);
        dialogInterface.dismiss();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.irx_agent_requirment_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Any exception while binding is caught and printed, so a malformed record leaves that row
     * partly filled instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try{
            // Checked before binding so the next page can be requested while the user is still
            // scrolling through the current one.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindView(position);

            final JSONObject record = getList().optJSONObject(position);
            // A null record, for example a position past the array's end, leaves the row as it
            // was.
            if (record != null) {
                // Edit/remove actions are only shown for the current agent's own requirements
                if (!(IRXUtils.isStringNullOrEmpty(record.optString("user_id","")))) {
                    if (record.optString("user_id","").equals(APP.ID)) {
                        viewHolder.footerLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.footerLayout.setVisibility(View.GONE);
                    }
                }else {
                    viewHolder.footerLayout.setVisibility(View.GONE);
                }
                viewHolder.txtText1.setText(record.optString("title", ""));

                JSONObject jsonObjectLocation = record.optJSONObject("location");
                JSONObject jsonObjectProject = record.optJSONObject("project");

                String projectName = "";

                // A project name that is empty or the literal text "null" adds nothing. Otherwise
                // it becomes a bold prefix; for example "Green Park" with location "Sector 5"
                // renders as Green Park in bold followed by ", Sector 5".
                if (jsonObjectProject != null) {
                    projectName = jsonObjectProject.optString("name");
                    if (!TextUtils.isEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                        projectName = "<b>" + projectName + "</b>, ";
                    } else {
                        projectName = "";
                    }

                }

                if (jsonObjectLocation != null) {
                    viewHolder.txtText2.setText(Html.fromHtml(projectName+""+jsonObjectLocation.optString("name", "")));

                } else {
                    //no location object is found.
                    viewHolder.txtText2.setVisibility(View.GONE);
                }


                viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " "+ record.optString("budget", ""));
                projectID =  record.optString("sys_id", "");
                // The server may send the text "null" instead of omitting sys_id, so both that and
                // an empty value show "ID: N/A".
                if(!projectID.equals("null") && !projectID.isEmpty())
                    viewHolder.project_id.setText("ID: " +projectID);
                else
                    viewHolder.project_id.setText("ID: " +"N/A");

                viewHolder.txtArea.setText(record.optString("super_area", ""));

                viewHolder.txtCategory.setText(record.optString("category", ""));
                // The category text is still set, but the view is always hidden in this layout.
                viewHolder.txtCategory.setVisibility(View.GONE);

                // Builds "location, sub_cat " as a prefix; for example "Andheri" with "Flat" gives
                // "Andheri, Flat ". If both are empty, the leftover single space trims to nothing
                // and the prefix is dropped.
                String dynamicTitle = "";

                if (jsonObjectLocation != null) {
                    dynamicTitle = jsonObjectLocation.optString("name", "");
                }
                if (!IRXUtils.isStringNullOrEmpty(dynamicTitle)) {
                    dynamicTitle = dynamicTitle + ", ";
                } else {
                    dynamicTitle = "";
                }
                dynamicTitle = dynamicTitle + record.optString("sub_cat", "") + " ";
                if (IRXUtils.isStringNullOrEmpty(dynamicTitle.trim())) {
                    dynamicTitle = "";
                }

                // The type is compared, ignoring case, against the buy, sell and rent string
                // resources. If it matches none of them, txtRequiredFor is not set on this bind.
                if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.buy))) {

                    viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.to_buy));
                } else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.sell))) {

                    viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.to_sell));
                } else if (record.optString("type").equalsIgnoreCase(getContext().getResources().getString(R.string.rent))) {

                    viewHolder.txtRequiredFor.setText(dynamicTitle + getContext().getResources().getString(R.string.for_a_rent));
                }
                viewHolder.editBtn.setOnClickListener(v -> {
                    // The dialog is built on the AgentRequirementFragment singleton's activity,
                    // not on the adapter's context, so that fragment must currently be attached.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentRequirementFragment.getInstance().getActivity());
                    builder.setTitle("IRX");
                    builder.setMessage(context.getString(R.string.edit_requirement_confirm));
                    builder.setPositiveButton(context.getString(R.string.yes_string),
                            (dialogInterface, i) -> openRequirementEditor(record.optString("id", ""), dialogInterface, i));
                    builder.setNegativeButton(context.getString(R.string.no_string), null);
                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                });
                // The record is captured by the lambda, so the delete request targets the row that
                // was clicked even if the list changes later.
                viewHolder.removeBtn.setOnClickListener(v -> {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentRequirementFragment.getInstance().getActivity());
                    builder.setTitle("IRX");
                    builder.setMessage(context.getString(R.string.remove_requirement));
                    builder.setPositiveButton(context.getString(R.string.yes_string), (dialogInterface, i) -> {
                        // On success the spinner stops, the fragment reloads its list so the
                        // deleted row disappears, and a confirmation toast is shown; any exception
                        // here is only printed.
                        Response.Listener<JSONObject> listener = jsonObject -> {
                            try {
                                if (IRXBaseActivity.getInstance() != null)
                                    IRXBaseActivity.getInstance().stopSppiner();
                                if (AgentRequirementFragment.getInstance() != null) {
                                    AgentRequirementFragment.getInstance().refresh();
                                }
                                String msg = APP.getContext().getResources().getString(R.string.requirement_deleted);
                                Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                                AnalyticsHelper.logEvent(AgentRequirementAdapter.class.getSimpleName(),
                                        "Requirement", "Req Delete", projectID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                        // On failure the spinner stops, a retry toast appears, and a dialog shows
                        // the error message when a base activity instance is available.
                        Response.ErrorListener errorListener = error -> {
                            if (IRXBaseActivity.getInstance() != null)
                                IRXBaseActivity.getInstance().stopSppiner();
                            String msg = APP.getContext().getResources().getString(R.string.try_again);
                            Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                            if (IRXBaseActivity.getInstance() != null)
                                new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        };
                        // A missing id is sent as an empty string rather than being skipped.
                        IProcess.deleteRequirement(listener, errorListener,
                                !IRXUtils.isStringNullOrEmpty(record.optString("id","")) ? record.optString("id","") : "");
                        // The spinner starts after the request is queued; each callback stops it
                        // again.
                        if (IRXBaseActivity.getInstance() != null)
                            IRXBaseActivity.getInstance().startSppiner();

                    });
                    builder.setNegativeButton(context.getString(R.string.no_string), null);
                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                });
               viewHolder.matchingRequirementBtn.setOnClickListener(v -> {
                    // Matching only runs for records that have a non-empty id.
                    if( null != record && !TextUtils.isEmpty(record.optString("id",""))) {
                        Search search = AppData.getSearch( APP.MODULE.MATCH_PROPERTY.name());
                        // The MATCH_PROPERTY search offset is reset to -15, one step of 15 below
                        // zero, which mirrors the +15 step loadMoreData applies before each fetch.
                        search.setStart(-15);
                        AppData.setSearch(APP.MODULE.MATCH_PROPERTY.name(), search);
                        // The requirement id is passed to the matching screen through a static
                        // field on APP rather than through fragment arguments.
                        APP.MATCHING_PROPERTIES_REQ_ID = !IRXUtils.isStringNullOrEmpty(record.optString("id","")) ?
                                record.optString("id","") :  "";
                        IRXMatchingPropertyFragment propertyDialog = new IRXMatchingPropertyFragment();
                        propertyDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                        // The dialog is shown through the ProfileFragment singleton's fragment
                        // manager, so that instance must exist when the button is tapped.
                        propertyDialog.show(ProfileFragment.getInstance().getSupportFragmentManager(), "");
                        AnalyticsHelper.logEvent(AgentRequirementAdapter.class.getSimpleName(),
                                "Requirement", "Req Match", projectID);
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * The progress bar is shown and the empty-result view hidden before the request, and loading
     * is flagged so the load-more check does not fire again while this page is in flight.
     */
    @Override
    public void loadMoreData() {
        if (getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);
        if (getZeroResultView() != null)
            getZeroResultView().setVisibility(View.GONE);
        setLoading(true);
        APP.MODULE module = APP.MODULE.AGENT_REQUIREMENT;
        Search search = AppData.getSearch(module.name());
        // The offset advances by a fixed page size of 15, for example from 0 to 15 and then to 30,
        // and is saved back so the next call continues from there.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(module.name(), search);
        // The adapter itself is passed as both the success and the error callback for the next
        // page.
        IProcess.getRequirementList_(this, this, getParentID(), module);

    }
}
