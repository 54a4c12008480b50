/*
 * Wires four pickers found in a form's root view: city from the fixed CITIES table, project or
 * locality from a dialog that searches the server within the chosen city, category from a
 * two-entry table, and subcategory from a list fetched per category. The click guards keep the
 * order: the project needs a city and the subcategory needs a category. LOCATION holds the picked
 * project or locality map, and the getters and validate read it. subcategoryList is replaced on
 * each category change, and pendingSubCategory lets setSubCategory run before that list arrives. A
 * city change that differs from LOCATION's cityID drops the picked location.
 */
package com.fentarex.irx.android.common.gui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.CustomEditText;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.OnSingleClickListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The city, project/locality, category and subcategory pickers shared by the post property and post
 * requirement forms (views city, project, category, subcategory).
 */
class PostFormPickers {

    /**
     * Called on every category value change with the new category id, after the subcategory has
     * been reset; the id is empty when the category was cleared.
     */
    interface OnCategoryChanged {
        void onCategoryChanged(String categoryId);
    }

    /** The same fixed cities as the filter dialogs. */
    private static final String[][] CITIES = {
            {"1001", "Delhi"}, {"1011", "Gurgaon"}, {"1012", "Noida"}, {"1047", "Mumbai"}, {"1049", "Pune"},
            {"1061", "Bangalore"}, {"1046", "Hyderabad"}, {"1088", "Chennai"}, {"1027", "Ahemdabad"},
            {"1203", "Kolkata"}, {"1030", "Chandigarh"}, {"1009", "Ghaziabad"}, {"1010", "Greater Noida"},
            {"1008", "Faridabad"}, {"1020", "Greater faridabad"}, {"1022", "Bhiwadi"}, {"1028", "Neemrana"},
            {"1057", "Thane"}, {"1065", "Mohali"}, {"1202", "Surat"}};

    /**
     * Supplies the activity whose support fragment manager shows each picker dialog.
     */
    private final Fragment fragment;
    private final CustomEditText city, project, category, subCategory;
    /**
     * Filled from CITIES in the constructor; LinkedHashMap keeps the table's order and maps id to
     * name.
     */
    private final LinkedHashMap<String, Object> cityList = new LinkedHashMap<>();
    private final LinkedHashMap<String, Object> categoryList = new LinkedHashMap<>();
    /**
     * Not final because each category change and each finished load swap in a new map; the
     * subcategory click reads whichever map is current at that moment.
     */
    private LinkedHashMap<String, Object> subcategoryList = new LinkedHashMap<>();
    /** The picked project or locality: id ("l"+id for a locality), name, localityID, cityID, cityName. */
    private HashMap<String, Object> LOCATION;
    /** A subcategory id or name to select once a list of subcategories arrives. */
    private String pendingSubCategory = "";

    /**
     * root must hold views with ids city, project, category and subcategory, and onCategoryChanged
     * must be non-null because the category listener calls it unconditionally.
     */
    PostFormPickers(Fragment fragment, View root, final OnCategoryChanged onCategoryChanged) {
        this.fragment = fragment;
        for (String[] c : CITIES) {
            cityList.put(c[0], c[1]);
        }
        categoryList.put("1", "Residential");
        categoryList.put("2", "Commercial");

        city = (CustomEditText) root.findViewById(R.id.city);
        project = (CustomEditText) root.findViewById(R.id.project);
        category = (CustomEditText) root.findViewById(R.id.category);
        subCategory = (CustomEditText) root.findViewById(R.id.subcategory);

        city.setOnClickListener(OnSingleClickListener.wrap(v -> {
            city.setError(null);
            CustomDialog d = new CustomDialog(city, cityList, false, false, false, false);
            d.setType("CITY");
            show(d);
        }));
        // A new city drops the project or locality picked in the old one.
        city.addOnValueChanged(v -> {
            // cityID is the city recorded when the location was picked: a location picked in 1001
            // is dropped when the city becomes 1047, but picking 1001 again keeps it.
            if (LOCATION != null && !LOCATION.get("cityID").toString().equals(getCityId())) {
                // Clears the project field's tag and its shown id and name.
                setLocationTag(null);
            }
        });

        project.setOnClickListener(OnSingleClickListener.wrap(v -> {
            // The dialog is given the city id and name, so without a city it has nothing to scope
            // its search to.
            if (getCityId().equals("")) {
                project.setError("Please select city.");
                return;
            }
            project.setError(null);
            // Empty at first: the dialog fills itself from the server as the user types.
            CustomDialog d = new CustomDialog(project, new LinkedHashMap<>(), false, true, false, false);
            d.setType("PROJECT_LOCATION");
            d.setCityId(getCityId());
            d.setCityName(city.getSelectedValues());
            show(d);
        }));
        project.addOnValueChanged(v -> {
            // The tag maps each location id to its details; LOCATION becomes the entry of the
            // selected id, or null when there is no tag or no such entry. For example,
            // setLocation("", "77", "X") stores key "l77", which is also the selected id.
            Map<String, Object> tag = (Map<String, Object>) project.getTag();
            LOCATION = tag == null ? null : (HashMap<String, Object>) tag.get(project.getSelectedIDs());
        });

        category.setOnClickListener(OnSingleClickListener.wrap(v -> {
            category.setError(null);
            show(new CustomDialog(category, categoryList));
        }));
        category.addOnValueChanged(v -> {
            // A fresh empty list keeps the previous category's subcategories out of the dialog
            // while the new ones load.
            subcategoryList = new LinkedHashMap<>();
            subCategory.setSelectedIDValue("", "");
            // A cleared category sends no request, so the list stays empty.
            if (!getCategoryId().equals("")) {
                loadSubcategory();
            }
            onCategoryChanged.onCategoryChanged(getCategoryId());
        });

        subCategory.setOnClickListener(OnSingleClickListener.wrap(v -> {
            if (getCategoryId().equals("")) {
                subCategory.setError("Please select category.");
                return;
            }
            subCategory.setError(null);
            show(new CustomDialog(subCategory, subcategoryList));
        }));
    }

    /**
     * Requires the fragment to be attached, because getActivity supplies the fragment manager.
     */
    private void show(CustomDialog d) {
        d.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        d.show(fragment.getActivity().getSupportFragmentManager(), "");
    }

    private void loadSubcategory() {
        // Captured at request time so the reply can be matched against the category selected when
        // it arrives.
        final String categoryId = getCategoryId();
        Response.Listener<JSONObject> listener = obj -> {
            // Drops a stale reply. If the user switches from 1 to 2 before the reply for 1
            // arrives, applying it would offer Residential subcategories under Commercial.
            if (!categoryId.equals(getCategoryId())) {
                return;
            }
            LinkedHashMap<String, Object> list = new LinkedHashMap<>();
            // Any reply without a "success" status, compared ignoring case, leaves the list empty.
            if (obj != null && obj.optJSONObject("response") != null
                    && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                JSONArray results = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject o = results.optJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", o.optString("sub_id"));
                    map.put("name", o.optString("sub_name"));
                    // Keyed by sub_id; a repeated sub_id keeps its first position but takes the
                    // later entry's map.
                    list.put(o.optString("sub_id"), map);
                }
            }
            subcategoryList = list;
            // Retries a selection requested before the list existed, now that it can be matched.
            if (!pendingSubCategory.equals("")) {
                setSubCategory(pendingSubCategory);
            }
        };
        // On failure the list stays the empty one set when the category changed, and the message
        // is shown only if a base activity instance exists.
        Response.ErrorListener errorListener = error -> {
            if (IRXBaseActivity.getInstance() != null) {
                new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
            }
        };
        // Asks for the subcategories whose parent is the captured category, with an empty search
        // text.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "SUBCATEGORY"));
        params.add(new BasicNameValuePair("q", ""));
        params.add(new BasicNameValuePair("parent", categoryId));
        IProcess.getResult(listener, errorListener, params, "IRX_DD_LIST_");
    }

    void setCity(String id, String name) {
        // A null or empty id leaves the city unchanged.
        if (id == null || id.equals("")) {
            return;
        }
        if (name == null || name.equals("")) {
            // A missing name is looked up in the table; an unknown id gives an empty name.
            name = cityList.get(id) != null ? cityList.get(id).toString() : "";
        }
        city.setSelectedIDValue(id, name);
    }

    /**
     * Picks a project (localityId empty) or a locality (projectId empty) in the current city.
     */
    void setLocation(String projectId, String localityId, String name) {
        HashMap<String, Object> map = new HashMap<>();
        // A non-empty project id wins; otherwise the locality id gets an "l" prefix, for example
        // ("", "77", name) gives "l77". The getters use that prefix to tell localities from
        // projects.
        String key = (projectId != null && !projectId.equals("")) ? projectId : "l" + localityId;
        map.put("id", key);
        map.put("name", name);
        map.put("localityID", key.startsWith("l") ? localityId : "");
        map.put("localityName", key.startsWith("l") ? name : "");
        // Takes the city selected now, so setCity should come first; the city listener compares
        // against this value.
        map.put("cityID", getCityId());
        map.put("cityName", city.getSelectedValues());
        map.put("type", key.startsWith("l") ? "location" : "project");
        LinkedHashMap<String, Object> tag = new LinkedHashMap<>();
        tag.put(key, map);
        // Wrapped in a one-entry map shaped like the dialog's tag, so the project listener can
        // find it by the selected id.
        setLocationTag(tag);
    }

    private void setLocationTag(LinkedHashMap<String, Object> tag) {
        project.setTag(tag);
        if (tag == null) {
            project.setSelectedIDValue("", "");
        } else {
            // This tag holds exactly one entry, so its first key is the location id.
            String key = tag.keySet().iterator().next();
            project.setSelectedIDValue(key, ((Map<String, Object>) tag.get(key)).get("name").toString());
        }
    }

    /** Accepts a category id ("1", "2") or its name. */
    void setCategory(String idOrName) {
        for (String key : categoryList.keySet()) {
            // Matches the id exactly or the name ignoring case, so "commercial" selects "2"; with
            // no match the category is left unchanged.
            if (key.equals(idOrName) || categoryList.get(key).toString().equalsIgnoreCase(idOrName)) {
                category.setSelectedIDValue(key, categoryList.get(key).toString());
                return;
            }
        }
    }

    /** Accepts a subcategory id or name; it is applied when the list of the category is loaded. */
    void setSubCategory(String idOrName) {
        // Stored before searching so that it is kept when the list has not loaded yet; null counts
        // as empty.
        pendingSubCategory = idOrName == null ? "" : idOrName;
        for (String key : subcategoryList.keySet()) {
            String name = ((Map<String, Object>) subcategoryList.get(key)).get("name").toString();
            if (key.equals(pendingSubCategory) || name.equalsIgnoreCase(pendingSubCategory)) {
                subCategory.setSelectedIDValue(key, name);
                // Cleared once applied, so later list loads do not select it again.
                pendingSubCategory = "";
                return;
            }
        }
    }

    /**
     * Empty string means no city is selected; the other id getters follow the same rule.
     */
    String getCityId() {
        return city.getSelectedIDs();
    }

    String getProjectId() {
        // Locality keys start with "l", so a picked locality yields an empty project id.
        if (LOCATION == null || LOCATION.get("id").toString().startsWith("l")) {
            return "";
        }
        return LOCATION.get("id").toString();
    }

    String getProjectName() {
        return getProjectId().equals("") ? "" : LOCATION.get("name").toString();
    }

    String getLocalityId() {
        // Empty for a project, because setLocation stores an empty localityID for it.
        return LOCATION == null ? "" : LOCATION.get("localityID").toString();
    }

    String getCategoryId() {
        return category.getSelectedIDs();
    }

    String getSubCategoryId() {
        return subCategory.getSelectedIDs();
    }

    /**
     * Marks the first empty picker and returns false, or returns true when all four are set.
     */
    boolean validate() {
        // Checks run in form order, and only the first missing picker is marked and focused.
        if (getCityId().equals("")) {
            city.setError("Please select city.");
            city.requestFocus();
            return false;
        }
        // Tests LOCATION itself, so a locality without a project passes.
        if (LOCATION == null) {
            project.setError("Please select project or locality.");
            project.requestFocus();
            return false;
        }
        if (getCategoryId().equals("")) {
            category.setError("Please select category.");
            category.requestFocus();
            return false;
        }
        if (getSubCategoryId().equals("")) {
            subCategory.setError("Please select subcategory.");
            subCategory.requestFocus();
            return false;
        }
        return true;
    }
}
