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
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * Tab 1 of AddPropertyOrRequirementActivity: the form that posts a requirement.
 */
public class IrxPostRequirementFragment extends Fragment implements Response.ErrorListener {

    private static IrxPostRequirementFragment instance;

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
     * IProcess has no call that updates a requirement, so the form always posts a new one.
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
        pickers.setCity(APP.CITY_ID, APP.CITY_NAME);
        return rv;
    }

    /**
     * Validates the form and posts the requirement. Called from the host's menu_done.
     */
    public void post() {
        if (!pickers.validate()) {
            return;
        }
        if (TextUtils.isEmpty(value(maxBudget))) {
            maxBudget.setError("Please enter budget.");
            maxBudget.requestFocus();
            return;
        }
        if (bhkLayout.getVisibility() == View.VISIBLE && !inOrder(minBhk, maxBhk, "Max BHK should be greater or equal to min BHK.")) {
            return;
        }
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
        // Rupees and Sq. Ft, the first units of the filters.
        req.priceUnit = "0";
        req.sizeUnit = "0";

        Response.Listener<JSONObject> listener = response -> {
            stopSpinner();
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.requirement_posted, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        };
        ((IRXBaseActivity) getActivity()).startSppiner();
        IProcess.postRequirement(listener, this, req);
    }

    private static String value(EditText e) {
        return e.getText().toString().trim();
    }

    /**
     * True unless both fields hold numbers and the first is the larger; then the second is marked.
     */
    private boolean inOrder(EditText min, EditText max, String message) {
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
