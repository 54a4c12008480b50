/*
 * Shows an agent's property records, held as a JSON array, as rows of irx_row_my_project, with
 * edit, delete and matching-requirement actions on each row, and fetches further pages as the user
 * scrolls. onBindViewHolder fills each row from getList(). When shouldLoadMoreData reports the
 * position, it calls loadMoreData, which moves the AGENT_PROPERTY search offset in AppData on by
 * 15 and calls IProcess.getPropertyList_ with this adapter as both listeners. Edit and delete each
 * ask for confirmation in an AlertDialog: edit opens AddPropertyOrRequirementActivity with the
 * record id, and delete calls IProcess.deleteProperty and refreshes AgentPropertyFragment when it
 * succeeds.
 */
package com.fentarex.irx.android.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.fentarex.irx.android.DataClasses.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.AgentPropertyFragment;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.common.gui.IRXMatchingRequirementsFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.property.adapter.PropertyAdapter;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the Recycler View Adapter for the {@link com.fentarex.irx.android.agent.gui.AgentPropertyFragment}
 */
public class IRXAgentPropertyAdapter extends PropertyAdapter {
    private static final String TAG = "AgentPropertyAdapter";
    private Context context;
    /**
     * Holds the confirmation dialog created most recently; each edit or delete click replaces it.
     */
    private AlertDialog dialog;
    /**
     * Rewritten with each record's sys_id during onBindViewHolder and read at click time by the
     * analytics calls in the delete and match handlers.
     */
    private String projectID = "";

    /**
     * PropertyAdapter keeps the records that getList() returns; context is kept here for string
     * resources and for starting activities.
     */
    public IRXAgentPropertyAdapter(Context context, JSONArray mData) {
        super(context, mData);
        this.context = context;
    }

    public IRXAgentPropertyAdapter(Context context) {
        // Starts from an empty JSONArray, so getList() is never null and the row count is zero
        // until data arrives.
        this(context, new JSONArray());
    }

    /**
     * The count equals the JSONArray length, so adapter positions map one-to-one to the getList()
     * indexes used in onBindViewHolder and getDataOfListRecord.
     */
    @Override
    public int getItemCount() {
        // no header row in this list
        return getList().length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.irx_row_my_project, parent, false);
        ViewHolder evh = new ViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The paging check runs before the row is filled, so the next page request starts as
            // soon as the trigger position is bound.
            if (shouldLoadMoreData(position)) {
                loadMoreData();
            }
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Resets the address view, which an earlier record without a location may have hidden
            // on this recycled holder.
            viewHolder.bindView(position);
            final JSONObject record = getList().optJSONObject(position);
            // optJSONObject returns null for a missing or non-object element; such a row keeps its
            // earlier content and listeners.
            if (record != null) {
                // show the edit/delete footer only when the logged-in agent owns this entry
                if (!IRXUtils.isStringNullOrEmpty(record.optString("user_id", "")) && record.optString("user_id", "").equals(APP.ID)) {
                    viewHolder.footerLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.footerLayout.setVisibility(View.GONE);
                }
                //set title
                viewHolder.txtText1.setText(!IRXUtils.isStringNullOrEmpty(record.optString("title")) ? record.optString("title") : "Property Description");

                JSONObject jsonObjectLocation = record.optJSONObject("location");
                JSONObject jsonObjectProject = record.optJSONObject("project");
                String projectName = "";
                // A project name is printed in bold with a trailing comma before the location. For
                // example, project "Green Park" and location "Sector 5" render as bold Green Park
                // followed by ", Sector 5". The literal "null" that optString returns for a JSON
                // null counts as no name.
                if (jsonObjectProject != null) {
                    projectName = jsonObjectProject.optString("name");
                    if (!IRXUtils.isStringNullOrEmpty(projectName) && !projectName.equalsIgnoreCase("null")) {
                        projectName = "<b>" + projectName + "</b>, ";
                    } else {
                        projectName = "";
                    }
                }
                // Without a location object the whole address line is hidden, even when a project
                // name exists.
                if (jsonObjectLocation != null) {
                    viewHolder.address.setText(Html.fromHtml(projectName + jsonObjectLocation.optString("name", "")));
                } else {
                    viewHolder.address.setVisibility(View.GONE);
                }
                // The budget is shown as given after the rupee symbol; a missing budget leaves
                // only the symbol and a space.
                viewHolder.txtPrice.setText(context.getResources().getString(R.string.rupee_symbol) + " " + (record.optString("budget", "")));
                projectID = record.optString("sys_id", "");
                // The same "null" string check applies here, and a missing ID shows as "ID: N/A".
                if (!projectID.equals("null") && !projectID.isEmpty()) {
                    viewHolder.project_id.setText("ID: " + projectID);
                } else {
                    viewHolder.project_id.setText("ID: " + "N/A");
                }
                viewHolder.txtArea.setText((record.optString("super_area", "")));
                viewHolder.txtText2.setText(record.optString("category", ""));
                //set property photo
                String propertyUrl = record.optString("photo_url");
                // Picasso scales the photo to 400x400 and shows no_feed while it loads. onError
                // puts no_feed back, so a failed URL ends on the same image as a missing one.
                if (!IRXUtils.isStringNullOrEmpty(propertyUrl)) {
                    Picasso.with(APP.getContext())
                            .load(propertyUrl)
                            .resize(400, 400)
                            .placeholder(R.drawable.no_feed)
                            .into(viewHolder.imgProperty, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    viewHolder.imgProperty.setImageResource(R.drawable.no_feed);
                                }
                            });

                } else {
                    viewHolder.imgProperty.setImageResource(R.drawable.no_feed);
                }

                //edit button
                viewHolder.editBtn.setOnClickListener(view -> {
                    final String propertyId;
                    if (!IRXUtils.isStringNullOrEmpty(record.optString("id", ""))) {
                        propertyId = record.optString("id", "");
                    } else
                        propertyId = "";

                    Log.d("Property Id", propertyId);
                    // The dialog is built on AgentPropertyFragment's activity, not on the adapter
                    // context, so that static instance must be attached when the button is
                    // clicked.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentPropertyFragment.getInstance().getActivity());
                    builder.setTitle("IRX");
                    builder.setMessage(APP.getContext().getString(R.string.edit_property_confirm));
                    builder.setPositiveButton(context.getString(R.string.yes_string), (dialogInterface, which) -> {
                        //redirect user to activity for updation of property
                        Intent intent = new Intent(context, AddPropertyOrRequirementActivity.class);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // prop_id carries the record's id, or an empty string when the record has
                        // none.
                        intent.putExtra("prop_id", propertyId);
                        context.startActivity(intent);
                        dialogInterface.dismiss();
                    }).setNegativeButton("No", null);
                    dialog = builder.create();
                    // The window animation is set between create and show, so it applies when the
                    // dialog first appears.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                });

                //delete button
                viewHolder.removeBtn.setOnClickListener(view -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgentPropertyFragment.getInstance().getActivity());
                    builder.setTitle("IRX");
                    builder.setMessage(APP.getContext().getString(R.string.delete_property));
                    builder.setPositiveButton(context.getString(R.string.yes_string), (dialogInterface, which) -> {
                        // On success the handler stops the spinner, reloads the fragment so the
                        // deleted row disappears, shows a toast and logs the deletion. Each static
                        // instance is null-checked because the screen may be gone when the
                        // response arrives.
                        Response.Listener<JSONObject> onSuccess = response -> {
                            try {
                                if (IRXBaseActivity.getInstance() != null) {
                                    IRXBaseActivity.getInstance().stopSppiner();
                                }
                                if (AgentPropertyFragment.getInstance() != null) {
                                    AgentPropertyFragment.getInstance().refresh();
                                }
                                String message = APP.getContext().getResources().getString(R.string.property_deleted);
                                Toast.makeText(
                                        APP.getContext(),
                                        message, Toast.LENGTH_SHORT).show();
                                AnalyticsHelper.logEvent(IRXAgentPropertyAdapter.class.getSimpleName(), "Property", "Prop Delete", projectID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };

                        // On failure the handler stops the spinner and shows a retry toast, then
                        // shows the Volley error message in an IDialogBox if the base activity
                        // still exists.
                        Response.ErrorListener onError = error -> {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }
                            Toast.makeText(
                                    APP.getContext(),
                                    APP.getContext().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                            if (IRXBaseActivity.getInstance() != null)
                                new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        };

                        // The request is queued before the spinner starts; both listeners stop the
                        // spinner when the call finishes.
                        IProcess.deleteProperty(onSuccess, onError, !IRXUtils.isStringNullOrEmpty(record.optString("id", "")) ? record.optString("id", "") : "");
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().startSppiner();
                        }
                        dialogInterface.dismiss();

                    }).setNegativeButton("No", null);
                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();


                });

                //matching_requirement button
                viewHolder.matchingRequirementBtn.setOnClickListener(view -> {
                    //show dialog
                    if (record != null && !TextUtils.isEmpty(record.optString("id", ""))) {
                        Search search = AppData.getSearch(APP.MODULE.MATCH_REQUIREMENT.name());
                        search.setStart(-15); //To reset paging, start from 0
                        // The changed Search is written back to AppData so the matching screen
                        // reads the reset offset.
                        AppData.setSearch(APP.MODULE.MATCH_REQUIREMENT.name(), search);
                        // The property id is passed to the matching screen through the static APP
                        // field before the dialog is shown.
                        APP.MATCHING_REQUIREMENTS_PROP_ID = !IRXUtils.isStringNullOrEmpty(record.optString("id", "")) ? record.optString("id", "") : "";
                        IRXMatchingRequirementsFragment leadsDialog = new IRXMatchingRequirementsFragment();
                        leadsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
                        // The dialog is shown through ProfileFragment's fragment manager, so that
                        // static instance must exist at click time.
                        leadsDialog.show(ProfileFragment.getInstance().getSupportFragmentManager(), "");
                        AnalyticsHelper.logEvent(IRXAgentPropertyAdapter.class.getSimpleName(), "Property", "Prop Match", projectID);
                    }
                });
            }
        } catch (Exception e) {
            // An exception during binding is only printed, which can leave the row partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, hides the zero-result view and marks the adapter as loading, then
     * moves the offset on by one page: start 0 becomes 15, and 15 becomes 30. Results and errors
     * come back to this adapter, which is passed as both listeners, together with getParentID().
     */
    @Override
    public void loadMoreData() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        if (getZeroResultView() != null) {
            getZeroResultView().setVisibility(View.GONE);
        }
        setLoading(true);
        APP.MODULE module = APP.MODULE.AGENT_PROPERTY;
        Search search = AppData.getSearch(module.name());
        search.setStart(search.getStart() + 15);
        AppData.setSearch(module.name(), search);
        IProcess.getPropertyList_(this, this, getParentID(), module);
    }

    /**
     * Gson maps the record's JSON keys onto Result fields. An out-of-range position makes record
     * null, and record.toString() then throws a NullPointerException.
     */
    public Result getDataOfListRecord(int position) {
        JSONObject record = getList().optJSONObject(position);
        Result result;
        Gson gson = new Gson();
        result = gson.fromJson(record.toString(), Result.class);
        return result;

    }

    /**
     * Finds the row views and assigns them, including the fields inherited from PropertyViewHolder
     * that onBindViewHolder fills.
     */
    public class ViewHolder extends PropertyAdapter.PropertyViewHolder {
        LinearLayout linearLayout;
        public Button delete, match;
        public TextView removeBtn, editBtn, matchingRequirementBtn;
        public LinearLayout footerLayout;

        public ViewHolder(final View v) {
            super(v);
            linearLayout = (LinearLayout) v.findViewById(R.id.propertylayout);
            // Title and address use the text1 and text2 ids referenced through library R classes,
            // so the inflated layout must declare those ids.
            txtText1 = (TextView) v.findViewById(com.google.android.gms.R.id.text1);
            txtText2 = (TextView) v.findViewById(R.id.txv_category);
            txtPrice = (TextView) v.findViewById(R.id.price);
            txtArea = (TextView) v.findViewById(R.id.area);
            project_id = (TextView) v.findViewById(R.id.project_id);
            address = (TextView) v.findViewById(android.support.design.R.id.text2);
            removeBtn = (TextView) v.findViewById(R.id.img_delete);
            editBtn = (TextView) v.findViewById(R.id.edit_btn_property);
            matchingRequirementBtn = (TextView) v.findViewById(R.id.img_match);
            footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout);
            imgProperty = (ImageView) v.findViewById(R.id.iv_property);
        }

        /**
         * Runs before each bind to undo a hidden address left by the previous record.
         */
        public void bindView(int position) {

            address.setVisibility(View.VISIBLE);

        }
    }
}
