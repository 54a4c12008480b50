/*
 * Form fragment for a requirement. City, location and category picking go through PostFormPickers,
 * while the rent radio button and six number fields are read directly. In edit mode onCreateView
 * calls loadRequirement, which fetches the record through IProcess and fills the form; otherwise
 * the city starts as the app's current city. post, called by the host, validates the form, builds
 * a PostRequirementRequest, sends it as a new or an edited requirement and closes the activity on
 * success. Failures of either request come to onErrorResponse, which stops the spinner and shows
 * the message in a dialog.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.request.PostRequirementRequest;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * Tab 1 of AddPropertyOrRequirementActivity: the form that posts a new requirement or saves an
 * edited one.
 */
public class IrxPostRequirementFragment extends Fragment implements Response.ErrorListener {

    /**
     * Set in onCreateView, so getInstance returns this form only once its view exists.
     */
    private static IrxPostRequirementFragment instance;

    /**
     * Edit mode needs both editFlag and a non-empty requirementId; the flag alone gives a new
     * post.
     */
    private boolean editFlag;
    private String requirementId = "";
    /** Sizes are kept in the unit they were posted in; a new requirement's are in Sq. Ft. */
    private String sizeUnit = "0";
    /**
     * Created in onCreateView; post and loadRequirement both rely on it being there.
     */
    private PostFormPickers pickers;
    private RadioButton rent;
    private View bhkLayout;
    private EditText minBhk, maxBhk, minBudget, maxBudget, minSize, maxSize;

    public IrxPostRequirementFragment() {
    }

    public static IrxPostRequirementFragment getInstance() {
        return instance;
    }

    /**
     * Edit form: editFlag "true" loads the requirement and saves it back under requirementId.
     */
    public static IrxPostRequirementFragment newInstance(String comingFrom, String editFlag, String requirementId) {
        IrxPostRequirementFragment f = new IrxPostRequirementFragment();
        Bundle args = new Bundle();
        args.putString("COMING_FROM", comingFrom);
        args.putString("EDIT_FLAG", editFlag);
        args.putString("REQUIREMENT_ID", requirementId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host has no menu of its own; its menu_done item comes from here.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            // Any value other than "true" in any letter case, null included, means a new
            // requirement.
            editFlag = "true".equalsIgnoreCase(args.getString("EDIT_FLAG"));
            // A missing id becomes "" rather than null, so the emptiness checks below are enough.
            requirementId = args.getString("REQUIREMENT_ID", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.irx_post_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View rv = inflater.inflate(R.layout.fragment_post_requirement, container, false);
        rent = (RadioButton) rv.findViewById(R.id.rb_rent);
        bhkLayout = rv.findViewById(R.id.bhk_layout);
        minBhk = (EditText) rv.findViewById(R.id.edt_min_bhk);
        maxBhk = (EditText) rv.findViewById(R.id.edt_max_bhk);
        minBudget = (EditText) rv.findViewById(R.id.edt_min_price);
        maxBudget = (EditText) rv.findViewById(R.id.edt_max_price);
        minSize = (EditText) rv.findViewById(R.id.edt_min_area);
        maxSize = (EditText) rv.findViewById(R.id.edt_max_area);
        // Commercial ("2") requirements have no bedrooms.
        pickers = new PostFormPickers(this, rv,
                categoryId -> bhkLayout.setVisibility("2".equals(categoryId) ? View.GONE : View.VISIBLE));
        // With the flag set but no id, the form starts as a new post in the app's city.
        if (editFlag && !TextUtils.isEmpty(requirementId)) {
            loadRequirement();
        } else {
            pickers.setCity(APP.CITY_ID, APP.CITY_NAME);
        }
        return rv;
    }

    /**
     * Fills the form from the stored requirement (response.data.result, a requirement record).
     */
    private void loadRequirement() {
        ((IRXBaseActivity) getActivity()).startSppiner();
        // The callback can arrive after the fragment has left its activity, so the spinner is
        // stopped through a null-checked helper and the form is filled only while isAdded.
        IProcess.editRequirement(o -> {
            stopSpinner();
            // Each level is read with optJSONObject, so a missing response, data or result stops
            // quietly and leaves the form unchanged.
            JSONObject data = o.optJSONObject("response") == null ? null : o.optJSONObject("response").optJSONObject("data");
            JSONObject record = data == null ? null : data.optJSONObject("result");
            if (record == null || !isAdded()) {
                return;
            }
            JSONObject cityNode = record.optJSONObject("city");
            if (cityNode != null) {
                pickers.setCity(cityNode.optString("id"), cityNode.optString("name"));
            }
            JSONObject projectNode = record.optJSONObject("project");
            JSONObject locationNode = record.optJSONObject("location");
            // Only one of project and location is applied, the project first if its id is usable.
            if (projectNode != null && !IRXUtils.isStringNullOrEmptyOrUnavailable(projectNode.optString("id"))) {
                pickers.setLocation(projectNode.optString("id"), "", projectNode.optString("name"));
            } else if (locationNode != null && !IRXUtils.isStringNullOrEmptyOrUnavailable(locationNode.optString("id"))) {
                pickers.setLocation("", locationNode.optString("id"), locationNode.optString("name"));
            }
            pickers.setCategory(record.optString("category"));
            pickers.setSubCategory(record.optString("sub_cat"));
            // The stored type is compared with the rent label text; any other value leaves rent
            // unchecked.
            rent.setChecked(getString(R.string.rent).equalsIgnoreCase(record.optString("type")));
            // text() blanks any value that IRXUtils treats as null, empty or unavailable, so such
            // placeholders never show in the fields.
            minBhk.setText(text(record.optString("minbhk")));
            maxBhk.setText(text(record.optString("maxbhk")));
            minBudget.setText(text(record.optString("minbudget")));
            maxBudget.setText(text(record.optString("maxbudget")));
            minSize.setText(text(record.optString("minsize")));
            maxSize.setText(text(record.optString("maxsize")));
            // Without a usable stored unit, sizeUnit keeps its "0" default.
            if (!IRXUtils.isStringNullOrEmptyOrUnavailable(record.optString("size_unit_id"))) {
                sizeUnit = record.optString("size_unit_id");
            }
        }, this, requirementId);
    }

    private static String text(String s) {
        return IRXUtils.isStringNullOrEmptyOrUnavailable(s) ? "" : s;
    }

    /**
     * Validates the form and posts the requirement. Called from the host's menu_done.
     */
    public void post() {
        // Checks run in order and stop at the first failure, whose field gets the error and the
        // focus.
        if (!pickers.validate()) {
            return;
        }
        // Max budget is the only required number; the other fields may be left blank.
        if (TextUtils.isEmpty(value(maxBudget))) {
            maxBudget.setError("Please enter budget.");
            maxBudget.requestFocus();
            return;
        }
        // Hidden BHK fields, as for commercial, are neither checked nor sent.
        if (bhkLayout.getVisibility() == View.VISIBLE && !inOrder(minBhk, maxBhk, "Max BHK should be greater or equal to min BHK.")) {
            return;
        }
        // The || stops at a budget error, so the size fields are not checked in that case and only
        // one field is marked at a time.
        if (!inOrder(minBudget, maxBudget, "Max budget should be greater or equal to min budget.")
                || !inOrder(minSize, maxSize, "Max size should be greater or equal to min size.")) {
            return;
        }
        PostRequirementRequest req = new PostRequirementRequest();
        req.cityId = pickers.getCityId();
        req.locationId = pickers.getLocalityId();
        req.projectId = pickers.getProjectId();
        req.projectName = pickers.getProjectName();
        req.category = pickers.getCategoryId();
        req.subCat = pickers.getSubCategoryId();
        // Type codes as in the requirement filter: 1 buy, 3 rent.
        req.type = rent.isChecked() ? "3" : "1";
        if (bhkLayout.getVisibility() == View.VISIBLE) {
            req.minbhk = value(minBhk);
            req.maxbhk = value(maxBhk);
        }
        req.minbudget = value(minBudget);
        req.maxbudget = value(maxBudget);
        req.minsize = value(minSize);
        req.maxsize = value(maxSize);
        // Rupees, and Sq. Ft (the first unit of the filters) unless the edited one had another.
        req.priceUnit = "0";
        req.sizeUnit = sizeUnit;

        // Uses the same test as onCreateView, so the request goes out as an edit only when the
        // form was opened for one.
        final boolean edit = editFlag && !TextUtils.isEmpty(requirementId);
        Response.Listener<JSONObject> listener = response -> {
            stopSpinner();
            if (isAdded()) {
                // The message follows the same edit decision as the request.
                Toast.makeText(getActivity(), edit ? R.string.requirement_updated : R.string.requirement_posted, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        };
        ((IRXBaseActivity) getActivity()).startSppiner();
        if (edit) {
            IProcess.postRequirementForEdit(listener, this, req, requirementId);
        } else {
            IProcess.postRequirement(listener, this, req);
        }
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty.
     */
    private static String value(EditText e) {
        return e.getText().toString().trim();
    }

    /**
     * True unless both fields hold numbers and the first is the larger; then the second is marked.
     */
    private boolean inOrder(EditText min, EditText max, String message) {
        // Parsing runs only when both fields are non-empty, and non-numeric text then fails too.
        // For example, min "5" with max "3" fails, min "" with max "abc" passes, and min "2" with
        // max "abc" fails.
        try {
            if (!TextUtils.isEmpty(value(min)) && !TextUtils.isEmpty(value(max))
                    && Double.parseDouble(value(min)) > Double.parseDouble(value(max))) {
                max.setError(message);
                max.requestFocus();
                return false;
            }
        } catch (NumberFormatException e) {
            max.setError(message);
            max.requestFocus();
            return false;
        }
        return true;
    }

    private void stopSpinner() {
        // getActivity is null once the fragment is detached, when a late response or error can
        // still arrive.
        if (getActivity() != null) {
            ((IRXBaseActivity) getActivity()).stopSppiner();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopSpinner();
        if (getActivity() != null) {
            new IDialogBox(getActivity(), "IRX", error.getMessage());
        }
    }
}
