/*
 * Lets the user build an agent search filter in a dialog fragment and stores it as the app-wide
 * search. On creation it binds the form views, fetches project/location and subcategory choices
 * over the network into maps, fills the BHK and area-unit spinners, and wires the listeners;
 * onResume then refills the form from the stored AgentSearch. Picking a project or a category
 * updates shared fields such as LOCATION and reloads subcategories. Apply turns the form plus
 * those fields into a new AgentSearch with a count of active filters and hands it to APP, while
 * Reset clears the form and stores an empty AgentSearch.
 */
package com.fentarex.irx.android.agent.gui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.bean.AgentSearch;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.helper.Common;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.CustomEditText;
import com.fentarex.irx.android.widget.IComboBox;
import com.fentarex.irx.android.widget.IDialogBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the city combo box itself, while clicks and value changes of the other fields go
 * through the inner ClickLictener and ValueChange classes.
 */
public class IrxAgentFilterDialog extends AppCompatDialogFragment implements IComboBox.OnValueChangeListener {
    String TAG = "AgentFilterDialog";
    /**
     * Raw labels of the chosen BHK spinner items, empty while position 0 is chosen; getObject
     * strips the "BHK" text from them before they are sent.
     */
    private String minBhk = "";
    private String maxBhk = "";
    /**
     * The area unit is kept as the spinner position in text form (see setareaUnit), and the name
     * is copied into the search as it is.
     */
    String areaUnit = "0", areaUnitName = "Sq. Ft";
    /**
     * Spinner positions of the BHK choices; 0 means no choice, and the two are compared by
     * position so that min never ends up above max.
     */
    private int selectedMinBhkPosition = 0, selectedMaxBhkPosition = 0;
    IComboBox city;
    CustomEditText project, category, subCategory;
    TextView txtMinPriceLable, txtMaxPriceLable;
    EditText mEdtMinPrice, mEdtMaxPrice, mEdtMinArea, mEdtMaxArea;
    Spinner txtAreaUnit, mSpMinBhk, mSpMaxBhk;
    /**
     * Fixed category choices keyed by the id sent as categoryId; id "2" hides the BHK section.
     */
    LinkedHashMap<String, Object> categoryList = new LinkedHashMap<String, Object>();
    String projectID = "";
    /**
     * Availability code: 0 for none, 2 for buy and 3 for rent, as the buttons set it through
     * selectAvailableFor.
     */
    String availableFor = "0";
    String categoryID = "";
    String subCategoryID = "";
    String cityID = "";
    String localityID = "";
    private LinearLayout bhkLayout;
    RadioButton availableBuy, availableRent;
    /**
     * Filled by the network listeners when their replies arrive, so they stay null until the first
     * response.
     */
    LinkedHashMap<String, Object> projectList, subcategoryList;
    /**
     * The chosen project or location, shaped like a projectList value with id, name, localityID
     * and cityID keys; null when nothing is chosen.
     */
    HashMap<String, Object> LOCATION;
    private JSONArray cityList = new JSONArray();

    /**
     * Fills the fixed city list offered by the city combo box; each entry carries the id used as
     * the city key and the name shown.
     */
    public IrxAgentFilterDialog() {
        cityList.put(IRXUtils.toJSON("{id:'1001', name :'Delhi'}"));
        cityList.put(IRXUtils.toJSON("{id:'1011', name :'Gurgaon'}"));
        cityList.put(IRXUtils.toJSON("{id:'1012', name :'Noida'}"));
        cityList.put(IRXUtils.toJSON("{id:'1047', name :'Mumbai'}"));
        cityList.put(IRXUtils.toJSON("{id:'1049', name :'Pune'}"));
        cityList.put(IRXUtils.toJSON("{id:'1061', name :'Bangalore'}"));
        cityList.put(IRXUtils.toJSON("{id:'1046', name :'Hyderabad'}"));
        cityList.put(IRXUtils.toJSON("{id:'1088', name :'Chennai'}"));
        cityList.put(IRXUtils.toJSON("{id:'1027', name :'Ahemdabad'}"));
        cityList.put(IRXUtils.toJSON("{id:'1203', name :'Kolkata'}"));
        cityList.put(IRXUtils.toJSON("{id:'1030', name :'Chandigarh'}"));
        cityList.put(IRXUtils.toJSON("{id:'1009', name :'Ghaziabad'}"));
        cityList.put(IRXUtils.toJSON("{id:'1010', name :'Greater Noida'}"));
        cityList.put(IRXUtils.toJSON("{id:'1008', name :'Faridabad'}"));
        cityList.put(IRXUtils.toJSON("{id:'1020', name :'Greater faridabad'}"));
        cityList.put(IRXUtils.toJSON("{id:'1022', name :'Bhiwadi'}"));
        cityList.put(IRXUtils.toJSON("{id:'1028', name :'Neemrana'}"));
        cityList.put(IRXUtils.toJSON("{id:'1057', name :'Thane'}"));
        cityList.put(IRXUtils.toJSON("{id:'1065', name :'Mohali'}"));
        cityList.put(IRXUtils.toJSON("{id:'1202', name :'Surat'}"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.irx_property_search_filter, container, false);
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_DarkActionBar);
        // The city combo box gets the fixed list built in the constructor.
        city = (IComboBox) rootView.findViewById(R.id.city);
        city.setItems(this.cityList);
        city.setType("CITY");
        city.setFragmentManager(getActivity().getFragmentManager());

        categoryList.put("1", "Residential");
        categoryList.put("2", "Commercial");
        project = (CustomEditText) rootView.findViewById(R.id.project);
        category = (CustomEditText) rootView.findViewById(R.id.category);
        subCategory = (CustomEditText) rootView.findViewById(R.id.subcategory);
        availableBuy = (RadioButton) rootView.findViewById(R.id.available_for_buy);
        availableRent = (RadioButton) rootView.findViewById(R.id.available_for_rent);
        txtMinPriceLable = (TextView) rootView.findViewById(R.id.tv_min_budget_label);
        txtMaxPriceLable = (TextView) rootView.findViewById(R.id.tv_max_budget_label);
        txtAreaUnit = (Spinner) rootView.findViewById(R.id.area_unit);
        mEdtMinPrice = (EditText) rootView.findViewById(R.id.edt_min_price);
        mEdtMaxPrice = (EditText) rootView.findViewById(R.id.edt_max_price);
        mEdtMinArea = (EditText) rootView.findViewById(R.id.edt_min_area);
        mEdtMaxArea = (EditText) rootView.findViewById(R.id.edt_max_area);
        mSpMinBhk = (Spinner) rootView.findViewById(R.id.sp_min_bhk);
        mSpMaxBhk = (Spinner) rootView.findViewById(R.id.sp_max_bhk);
        bhkLayout = (LinearLayout) rootView.findViewById(R.id.bhk_layout);

        // init must come after the view lookups because loadSubcategory reads the category field's
        // selection.
        init();
        initializeBhkSpinner();
        registerListener();
        TextView closeButton = (TextView) rootView.findViewById(R.id.btn_dialog_close);
        closeButton.setText("Agent Filter");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView resetButton = (TextView) rootView.findViewById(R.id.btn_dialog_reset);
        resetButton.setText("Reset");
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        Button applyButton = (Button) rootView.findViewById(R.id.btn_dialog_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so reopening the dialog refills the form from the stored agent
        // search.
        setObject();
    }

    /**
     * Rebuilds projectList from scratch on each reply; a missing or non-success response leaves it
     * empty rather than null.
     */
    Response.Listener<JSONObject> projectsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {
            projectList = new LinkedHashMap<>();
            if (obj != null
                    && obj.optJSONObject("response") != null
                    && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    // entries without a project are keyed by their locality id, prefixed with "l"
                    String key;
                    if (!TextUtils.isEmpty(o.opt("p_id").toString())) {
                        key = o.optString("p_id");
                    } else {
                        key = "l" + o.optString("l_id");
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", key);
                    // With a project name the label reads "project, locality, city", e.g. "Tower
                    // A, Sector 5, City"; without one it is just "locality, city".
                    map.put("name", !TextUtils.isEmpty(o.optString("p_name")) ? o.optString("p_name") + ", " + o.optString("l_name") + ", " + o.optString("city_name") : o.optString("l_name") + ", " + o.optString("city_name"));
                    map.put("localityID", o.optString("l_id"));
                    map.put("localityName", o.optString("l_name"));
                    map.put("cityID", o.optString("city_id"));
                    map.put("cityName", o.optString("city_name", ""));
                    // type marks whether the entry names a project or only a location.
                    map.put("type", !TextUtils.isEmpty(o.optString("p_id")) ? "project" : "location");
                    projectList.put(key, map);
                }
            }
        }
    };

    /**
     * Same reply shape as the project list; each subcategory map is stored under its sub_id and
     * replaces the whole list on every reply.
     */
    Response.Listener<JSONObject> subcategoryListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {
            subcategoryList = new LinkedHashMap<>();
            if (obj != null
                    && obj.optJSONObject("response") != null
                    && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", o.optString("sub_id"));
                    map.put("name", o.optString("sub_name"));
                    subcategoryList.put(o.optString("sub_id"), map);
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the Volley error message in a dialog only when a base activity instance exists
            // to host it.
            if (IRXBaseActivity.getInstance() != null) new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    };

    /**
     * Requests project/location choices for the city in APP.SEARCH_CITY_ID with an empty query,
     * then subcategories; both replies arrive later through the listeners above.
     */
    public void init() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type", "PROJECT_LOCATION"));
        nameValuePairs.add(new BasicNameValuePair("cityId", APP.SEARCH_CITY_ID + ""));
        nameValuePairs.add(new BasicNameValuePair("q", ""));
        nameValuePairs.add(new BasicNameValuePair("parent", "0"));
        IProcess.getResult(projectsListener, errorListener, nameValuePairs, "IRX_DD_LIST_");
        loadSubcategory();
    }

    public void loadSubcategory() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type", "SUBCATEGORY"));
        nameValuePairs.add(new BasicNameValuePair("q", ""));
        // The parent is the current category ids, so the subcategories follow the chosen category;
        // ValueChange calls this again on each category change.
        nameValuePairs.add(new BasicNameValuePair("parent", category.getSelectedIDs()));
        IProcess.getResult(subcategoryListener, errorListener, nameValuePairs, "IRX_DD_LIST_");
    }

    /**
     * Clears ids, pickers, text fields and BHK state but keeps the dialog open; the empty
     * AgentSearch stored at the end replaces the previous filter at once, without Apply.
     */
    public void reset() {
        projectID = "";
        cityID = "";
        categoryID = "";
        subCategoryID = "";
        localityID = "";
        category.reset();
        subCategory.reset();
        city.reset();
        project.reset();
        LOCATION = null;
        minBhk = "";
        maxBhk = "";
        // Moving a spinner back to position 0 fires its listener, which also zeroes the stored
        // position.
        mSpMinBhk.setSelection(0);
        mSpMaxBhk.setSelection(0);
        mEdtMinArea.setText("");
        mEdtMaxArea.setText("");
        mEdtMinPrice.setText("");
        mEdtMaxPrice.setText("");

        // Code 0 leaves both availability buttons unselected.
        selectAvailableFor(0, new View[]{availableBuy, availableRent});
        bhkLayout.setVisibility(View.VISIBLE);
        APP.getInstance().setSearch(new AgentSearch());
    }

    /**
     * Apply stores the filter app-wide before the dialog closes.
     */
    public void search() {
        AgentSearch o = getObject();
        APP.getInstance().setSearch(o);
        dismiss();
    }

    /**
     * Builds the search from the widgets and the shared fields; it also writes projectID, cityID,
     * localityID, categoryID, subCategoryID and the cleaned BHK labels back into the fields, so
     * later calls see those values.
     */
    public AgentSearch getObject() {
        AgentSearch o = new AgentSearch();
        if (LOCATION != null) {
            // Location-only entries have ids starting with "l" (see projectsListener), so they
            // give an empty projectID and send only their locality and city.
            projectID = LOCATION.get("id").toString().startsWith("l") ? "" : LOCATION.get("id").toString();
            o.setProjectID(projectID);
            cityID = LOCATION.get("cityID").toString();
            o.setCity(cityID);
            localityID = LOCATION.get("localityID").toString();
            o.setLocality(localityID);
            o.setProjectName(LOCATION.get("name").toString());
        }
        categoryID = category.getSelectedIDs();
        o.setCategory(category.getSelectedValues());
        o.setCategoryId(categoryID);
        subCategoryID = subCategory.getSelectedIDs();
        o.setSubcategory(subCategory.getSelectedValues());
        o.setSubcategoryId(subCategoryID);
        o.setAvailableFor(availableFor);
        // The city combo box's selected keys replace any city set from LOCATION above.
        o.setCity(city.getSelectedKeys());
        o.setCityName(city.getSelectedValues());


        // An empty area is sent as "0" and an empty price as ""; setObject treats both as no value
        // when it refills the form.
        o.setMinArea(TextUtils.isEmpty(mEdtMinArea.getText().toString()) ? "0" : mEdtMinArea.getText().toString());
        o.setMaxArea(TextUtils.isEmpty(mEdtMaxArea.getText().toString()) ? "0" : mEdtMaxArea.getText().toString());
        o.setAreaUnit(areaUnit);
        o.setAreaUnitName(areaUnitName);
        o.setProperyFilterCondition("1");
        o.setMinPrice(TextUtils.isEmpty(mEdtMinPrice.getText().toString()) ? "" : mEdtMinPrice.getText().toString());
        o.setMaxPrice(TextUtils.isEmpty(mEdtMaxPrice.getText().toString()) ? "" : mEdtMaxPrice.getText().toString());
        o.setPriceType("0");

        // Commercial ("2") has no BHK sizes, so the hidden BHK choice is neither sent nor counted.
        if (categoryID.equals("2")) {
            minBhk = "";
            maxBhk = "";
        }
        // A label such as "2 BHK" becomes "2" here.
        if (minBhk.contains("BHK")) {
            minBhk = minBhk.replace("BHK", "").trim();

        }
        o.setMinBedrooms(minBhk);
        // The spinner positions are kept as well so that setObject can restore the spinners.
        o.setMinBhkId(selectedMinBhkPosition);

        if (maxBhk.contains("BHK")) {
            maxBhk = maxBhk.replace("BHK", "").trim();

        }

        o.setMaxBedrooms(maxBhk);
        o.setMaxBhkId(selectedMaxBhkPosition);

        if (city.getSelectedKeys().equals("")) {

        }

        // Counts active filters, one per set field, with project and locality sharing one count;
        // e.g. a chosen location, Rent and a min area of 500 give 3.
        int counter = 0;
        if ((!projectID.equals("") && !projectID.equals("0")) || (!localityID.equals("") && !localityID.equals("0"))) {
            counter++;
        }
        if (!city.getSelectedKeys().equals("")) {
            counter++;
        }
        if (!availableFor.equals("0")) {
            counter++;
        }
        if (!categoryID.equals("")) {
            counter++;
        }
        if (!subCategoryID.equals("")) {
            counter++;
        }
        // The BHK counts use the cleaned labels, so a commercial search counts neither.
        if (!TextUtils.isEmpty(minBhk)) {
            counter++;
        }
        if (!TextUtils.isEmpty(maxBhk)) {
            counter++;
        }
        if (!TextUtils.isEmpty(mEdtMinArea.getText().toString())) {
            counter++;
        }
        if (!TextUtils.isEmpty(mEdtMaxArea.getText().toString())) {
            counter++;
        }

        if (!TextUtils.isEmpty(mEdtMinPrice.getText().toString())) {
            counter++;
        }
        if (!TextUtils.isEmpty(mEdtMaxPrice.getText().toString())) {
            counter++;
        }
        o.setFilterCounter(counter);
        return o;
    }

    /**
     * Restores the form from the stored agent search, if there is one; the id fields are only
     * overwritten by non-empty stored values.
     */
    public void setObject() {
        AgentSearch o = (AgentSearch) AppData.getSearch(APP.MODULE.AGENT.name());
        if (o != null) {
            if (!o.getProjectID().equals("")) {
                projectID = o.getProjectID();
            }
            if (!o.getLocality().equals("")) {
                localityID = o.getLocality();
            }
            if (!o.getCategoryId().equals("")) {
                categoryID = o.getCategoryId();
                category.setSelectedIDValue(categoryID, o.getCategory());
            }
            if (!o.getSubcategoryId().equals("")) {
                subCategoryID = o.getSubcategoryId();
                subCategory.setSelectedIDValue(subCategoryID, o.getSubcategory());
            }
            if (!o.getCity().equals("")) {
                cityID = o.getCity();
            }
            if (!o.getCityName().equals("")) {
                city.setSelectedKeyValues(cityID, o.getCityName());
            }
            if (!o.getProjectName().equals("")) {
                project.setSelectedIDValue(projectID, o.getProjectName());
                // LOCATION is rebuilt from the stored ids so that a later getObject sends the same
                // project and locality again.
                LOCATION = Common.place(projectID, cityID, localityID, o.getProjectName());
            }
            // The stored availability must be an integer string, as selectAvailableFor writes it.
            selectAvailableFor(Integer.parseInt(o.getAvailableFor()), new View[]{availableBuy, availableRent});

            // A stored "0" is how getObject encodes an empty area, so it is shown as blank.
            if (!o.getMinArea().equals("") && !o.getMinArea().equalsIgnoreCase("0")) {
                mEdtMinArea.setText(o.getMinArea());
            } else {
                mEdtMinArea.setText("");
            }
            if (!o.getMaxArea().equals("") && !o.getMaxArea().equalsIgnoreCase("0")) {
                mEdtMaxArea.setText(o.getMaxArea());
            } else {
                mEdtMaxArea.setText("");
            }

            areaUnit = o.getAreaUnit();
            areaUnitName = o.getAreaUnitName();
            // areaUnit holds the spinner position as text, so it parses straight back to that
            // position.
            txtAreaUnit.setSelection(Integer.parseInt(areaUnit));
            if (!o.getMinPrice().equals("") && !o.getMinPrice().equalsIgnoreCase("0") && !o.getMinPrice().equalsIgnoreCase("0.0")) {
                mEdtMinPrice.setText(o.getMinPrice());
            }
            if (!o.getMaxPrice().equals("") && !o.getMaxPrice().equalsIgnoreCase("0") && !o.getMaxPrice().equalsIgnoreCase("0.0")) {
                mEdtMaxPrice.setText(o.getMaxPrice());
            }

            // Positions are restored only when non-zero; the setSelection calls fire the BHK
            // listeners, which check the pair again and refill minBhk and maxBhk.
            if (o.getMaxBhkId() != 0) {
                mSpMaxBhk.setSelection(o.getMaxBhkId());
                selectedMaxBhkPosition = o.getMaxBhkId();
            }
            if (o.getMinBhkId() != 0) {
                mSpMinBhk.setSelection(o.getMinBhkId());
                selectedMinBhkPosition = o.getMinBhkId();
            }
        }
    }

    /**
     * Stores the code and highlights the matching button: 1 or 2 highlight buy, 3 highlights rent,
     * 0 highlights neither, and any other value only sets the code.
     */
    public void selectAvailableFor(int i, View[] v) {
        availableFor = i + "";
        switch (i) {
            case 0:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 1:
            case 2:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_selected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 3:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_selected_btn);
                break;
            default:
                break;
        }
    }

    /**
     * The price watchers keep the label under each price box showing the typed amount in short
     * form through setTextViewWithUnit.
     */
    public void registerListener() {
        ClickLictener l = new ClickLictener();
        ValueChange valueChangeListener = new ValueChange();
        city.setOnValueChangeListener(this);
        project.setOnClickListener(l);
        project.addOnValueChanged(valueChangeListener);
        availableBuy.setOnClickListener(l);
        availableRent.setOnClickListener(l);
        category.setOnClickListener(l);
        subCategory.setOnClickListener(l);
        category.addOnValueChanged(valueChangeListener);
        mEdtMinPrice.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable minPrice) {
                setTextViewWithUnit(minPrice.toString(), txtMinPriceLable);
            }
        });

        mEdtMaxPrice.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable maxPrice) {
                setTextViewWithUnit(maxPrice.toString(), txtMaxPriceLable);
            }
        });

    }

    /**
     * Routes clicks by view id: the two buttons set the availability code, and the pickers open a
     * CustomDialog over the matching choice map.
     */
    class ClickLictener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.available_for_buy:
                    selectAvailableFor(2, new View[]{availableBuy, availableRent});
                    break;
                case R.id.available_for_rent:
                    selectAvailableFor(3, new View[]{availableBuy, availableRent});
                    break;
                case R.id.project:
                    project.setError(null);
                    // Passes whatever the last projects reply left in projectList, or null before
                    // any reply, together with the search city.
                    CustomDialog d = new CustomDialog(project, projectList, false,true, false, true);
                    d.setType("PROJECT_LOCATION");
                    d.setCityId(APP.SEARCH_CITY_ID);
                    d.setCityName(APP.SEARCH_CITY_NAME);
                    d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    d.show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.category:
                    d = new CustomDialog(category, categoryList);
                    d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    d.show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.subcategory:
                    project.setError(null);
                    // subcategoryList reflects the category that was chosen when loadSubcategory
                    // last got a reply.
                    d = new CustomDialog(subCategory, subcategoryList);
                    d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    d.show(getActivity().getSupportFragmentManager(), "");

                    break;


                default:
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Reads the filter flag of the stored agent search, so a search must already be stored under
     * the agent module.
     */
    public boolean isFilter() {
        return ((AgentSearch) AppData.getSearch(APP.MODULE.AGENT.name())).isFilter();
    }

    /**
     * Maps spinner positions 0 to 9 to the same digit as text and any other position to "10"; e.g.
     * position 3 gives "3".
     */
    private void setareaUnit(int position) {
        switch (position) {
            case 0:
                areaUnit = "0";
                break;
            case 1:
                areaUnit = "1";
                break;
            case 2:
                areaUnit = "2";
                break;
            case 3:
                areaUnit = "3";
                break;
            case 4:
                areaUnit = "4";
                break;
            case 5:
                areaUnit = "5";
                break;
            case 6:
                areaUnit = "6";
                break;
            case 7:
                areaUnit = "7";
                break;
            case 8:
                areaUnit = "8";
                break;
            case 9:
                areaUnit = "9";
                break;
            default:
                areaUnit = "10";
                break;
        }
    }

    @Override
    public void onChange(IComboBox c) {

    }

    /**
     * Reacts to picks in the project and category fields.
     */
    class ValueChange implements CustomEditText.OnValueChanged {
        @SuppressWarnings("unchecked")
        @Override
        public void onchange(View v) {
            switch (v.getId()) {
                case R.id.project:
                    LOCATION = null;
                    if (projectList != null) {
                        // The pick is first looked up by its selected id in the loaded
                        // projectList.
                        LOCATION = (HashMap<String, Object>) projectList.get(project.getSelectedIDs());
                    }
                    if (LOCATION == null) {
                        // Otherwise it falls back to the map in the field's tag and takes the
                        // value under the last key its iteration yields; with one entry, that is
                        // its only value.
                        HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v).getTag();
                        if (map != null) {
                            Set<String> set = map.keySet();
                            String ID = null;
                            for (String key : set) {
                                ID = key;
                            }
                            LOCATION = (HashMap<String, Object>) map.get(ID);
                        } else {
                            LOCATION = null;
                        }
                    }
                    if (LOCATION != null) {
                        // A newly found location clears the subcategory choice.
                        subCategory.reset();
                    }
                    break;
                case R.id.category:
                    // A new category reloads subcategories for it, clears the old subcategory, and
                    // hides the BHK section for the commercial id "2".
                    loadSubcategory();
                    subCategory.reset();
                    if (category.getSelectedIDs().equals("2")) {
                        bhkLayout.setVisibility(View.GONE);
                    } else {
                        bhkLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Loads the BHK and area-unit spinners from string arrays; the BHK listeners keep the min
     * position no higher than the max, resetting the changed spinner to 0 with a toast when that
     * fails.
     */
    private void initializeBhkSpinner() {
        ArrayAdapter<String> minBhkdataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.min_bhk_list));
        ArrayAdapter<String> maxBhkdataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.max_bhk_list));
        ArrayAdapter<String> areaadapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.area_unit_list));
        minBhkdataAdapter.setDropDownViewResource(android.R.layout.simple_gallery_item);
        maxBhkdataAdapter.setDropDownViewResource(android.R.layout.simple_gallery_item);
        areaadapter.setDropDownViewResource(android.R.layout.simple_gallery_item);
        txtAreaUnit.setAdapter(areaadapter);
        mSpMinBhk.setAdapter(minBhkdataAdapter);
        mSpMaxBhk.setAdapter(maxBhkdataAdapter);
        txtAreaUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) txtAreaUnit.getSelectedView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.irx_dark_grey_text));
                ((TextView) txtAreaUnit.getSelectedView()).setTextSize(12);
                // Keeps areaUnit in step with the spinner position.
                setareaUnit(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpMinBhk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) mSpMinBhk.getSelectedView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.irx_dark_grey_text));
                ((TextView) mSpMinBhk.getSelectedView()).setTextSize(16);
                // Position 0 means no minimum, and a pick is checked only when a max is set; e.g.
                // with max at 2, picking min at 3 fails 2 >= 3, so min goes back to 0.
                if (position > 0) {
                    selectedMinBhkPosition = position;
                    if (selectedMaxBhkPosition != 0) {
                        if (selectedMaxBhkPosition >= selectedMinBhkPosition) {
                            minBhk = parent.getItemAtPosition(position).toString();
                        } else {
                            mSpMinBhk.setSelection(0);
                            minBhk = "";
                            Toast.makeText(parent.getContext(), "Min BHK Size Should Be Smaller Or Equal To Max BHK", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        minBhk = parent.getItemAtPosition(position).toString();
                    }
                } else {
                    selectedMinBhkPosition = position;
                    minBhk = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mSpMaxBhk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) mSpMaxBhk.getSelectedView()).setTextColor(ContextCompat.getColor(getActivity(), R.color.irx_dark_grey_text));
                ((TextView) mSpMaxBhk.getSelectedView()).setTextSize(16);
                // The position is stored before the check; after a rejection, the setSelection(0)
                // below fires this listener again with position 0, which brings it back to 0.
                selectedMaxBhkPosition = position;
                if (position > 0) {
                    // With no minimum (position 0), any max passes; e.g. with min at 3, picking
                    // max at 2 fails and max is reset.
                    if (selectedMinBhkPosition <= selectedMaxBhkPosition) {
                        maxBhk = parent.getItemAtPosition(position).toString();
                    } else {
                        mSpMaxBhk.setSelection(0);
                        maxBhk = "";
                        Toast.makeText(parent.getContext(), "Max BHK Size Should Be Greater Or Equal To Min BHK", Toast.LENGTH_LONG).show();
                    }
                } else {
                    maxBhk = "";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Formats a typed price by its character count: empty gives "0", up to 5 characters gives a
     * rounded whole number printed as a double (e.g. "1234" gives "1234.0"), 6–7 gives lacs and 8
     * or more gives crores, both to two decimals.
     */
    private void setTextViewWithUnit(String string, TextView tv) {
        if (string.length() < 1) {
            tv.setText("0");
        } else if (string.length() >= 1 && string.length() <= 5) {
            double value = Math.round(Double.parseDouble(string));
            tv.setText(value + "");
        } else if (string.length() >= 6 && string.length() <= 7) {
            // E.g. "1234567" / 100000 = 12.34567, times 100 rounds to 1235, divided by 100 gives
            // "12.35 Lacs".
            double value = Math.round((Double.parseDouble(string) / 100000) * 100.0) / 100.0;
            tv.setText(value + " Lacs");
        } else if (string.length() >= 8) {
            // E.g. "12500000" / 10000000 = 1.25, unchanged by the rounding, gives "1.25 Cr".
            double value = Math.round((Double.parseDouble(string) / 10000000) * 100.0) / 100.0;
            tv.setText(value + " Cr");
        }
    }


}
