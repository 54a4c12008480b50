/*
 * Presents a property search filter as a dialog fragment and turns the user's choices into a
 * PropertySearch. When the view is built, it fills the city combo from a fixed list, requests the
 * project/locality and subcategory lists, and wires the spinners, buttons and text watchers;
 * onResume then copies the saved search back into the widgets through setObject. Listeners keep
 * the current selections in string fields (ids, availableFor, BHK texts, areaUnit), and getObject
 * reads those fields together with the widgets to build the search and count the active filters.
 * Apply stores that object through APP and closes the dialog, while Reset clears everything and
 * stores an empty PropertySearch.
 */
package com.fentarex.irx.android.property.gui;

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
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.helper.Common;
import com.fentarex.irx.android.property.bean.PropertySearch;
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
 * The fragment itself listens to the city combo through onChange. Project, category and click
 * handling go through the inner ClickLictener and ValueChange classes, which registerListener
 * wires up.
 */
public class IrxPropertyFilterDialog extends AppCompatDialogFragment implements IComboBox.OnValueChangeListener {
    /**
     * The project or locality entry currently chosen, in the map shape built by projectsListener
     * (id, name, localityID, cityID and so on). Null means none, and getObject copies project,
     * city and locality ids from it only when it is set.
     */
    HashMap<String, Object> LOCATION;
    CustomEditText category;
    CustomEditText subCategory;
    CustomEditText project;
    IComboBox city;
    RadioButton availableBuy;
    RadioButton availableRent;
    EditText mEdtMinPrice;
    EditText mEdtMaxPrice;
    EditText mEdtMinArea;
    EditText mEdtMaxArea;
    Spinner mSpMinBhk;
    Spinner mSpMaxBhk;
    Spinner txtAreaUnit;
    TextView txtMinPriceLable;
    TextView txtMaxPriceLable;
    String TAG = "PropertyFilterDialog";
    /**
     * Spinner texts of the current BHK bounds, or empty for no bound; getObject strips the word
     * BHK from them before storing.
     */
    private String minBhk = "", maxBhk = "";
    String areaUnit = "0";
    String areaUnitName = "Sq. Ft";
    /**
     * Spinner positions of the BHK bounds, where 0 means no bound; the two spinner listeners
     * compare these positions to keep min at or below max.
     */
    private int selectedMinBhkPosition = 0;
    private int selectedMaxBhkPosition = 0;
    /**
     * Filled by projectsListener, keyed by project id, or by "l" plus the locality id for plain
     * localities. It stays null until the first response arrives.
     */
    LinkedHashMap<String, Object> projectList;
    /**
     * Fixed category choices with ids "1" and "2", filled in onCreateView; ValueChange and
     * getObject both treat id "2" as the category without BHK sizes.
     */
    LinkedHashMap<String, Object> categoryList = new LinkedHashMap<String, Object>();
    LinkedHashMap<String, Object> subcategoryList;
    String projectID = "";
    /**
     * Kept as a string of the code described above selectAvailableFor; "0" means any and is the
     * only value not counted as a filter.
     */
    String availableFor = "0";
    String categoryID = "";
    String subCategoryID = "";
    String cityID = "";
    String localityID = "";
    private LinearLayout bhkLayout;

    /**
     * The cityList field initializer further down runs before this body, because Java runs
     * instance initializers ahead of the constructor body, so the array already exists here. Each
     * entry is a JSON object with an id and a name for the city combo.
     */
    public IrxPropertyFilterDialog() {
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

    private JSONArray cityList = new JSONArray();


    /**
     * Every widget is found before init runs, because init calls loadSubcategory, which reads the
     * category field. setObject is left to onResume, so the spinner adapters set up here exist
     * before saved positions are applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(
                R.layout.irx_property_search_filter, container, false);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_DarkActionBar);
        city = (IComboBox) rootView.findViewById(R.id.city);
        city.setItems(cityList);
        city.setType("CITY");
        city.setFragmentManager(getActivity().getFragmentManager());
        // Runs on every view creation, but a LinkedHashMap keeps the same two keys in the same
        // order, so repeated calls add no duplicates.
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
        init();
        initializeBhkSpinner();
        registerListener();
        final TextView closeButton = (TextView) rootView.findViewById(R.id.btn_dialog_close);
        closeButton.setText("Property Filter");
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
        final Button applyButton = (Button) rootView.findViewById(R.id.btn_dialog_apply);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        return rootView;
    }

    /**
     * Runs each time the dialog becomes visible, so the stored search is copied back into the
     * widgets after the view has been created.
     */
    @Override
    public void onResume() {
        super.onResume();
        setObject();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * Reads the stored search for the PROPERTY module from AppData and returns its filter flag; it
     * expects that stored object to be a PropertySearch.
     */
    public boolean isFilter() {
        return ((PropertySearch) AppData.getSearch(APP.MODULE.PROPERTY.name())).isFilter();
    }

    /**
     * Starts two requests: the project and locality list for APP.SEARCH_CITY_ID with an empty
     * query and parent 0, then the subcategory list through loadSubcategory. Results arrive later
     * through projectsListener and subcategoryListener, so projectList and subcategoryList stay
     * null until then.
     */
    public void init() {
        List<NameValuePair> o = new ArrayList<NameValuePair>();
        o.add(new BasicNameValuePair("type", "PROJECT_LOCATION"));
        o.add(new BasicNameValuePair("q", ""));
        o.add(new BasicNameValuePair("cityId", APP.SEARCH_CITY_ID + ""));
        o.add(new BasicNameValuePair("parent", "0"));
        IProcess.getResult(projectsListener, errorListener, o, "IRX_DD_LIST_");
        loadSubcategory();
    }

    /**
     * Rebuilds projectList from scratch on every response, so a response without status success
     * leaves it empty rather than keeping old entries. Each result becomes a map keyed by p_id for
     * projects, or by "l" plus l_id for localities; getObject uses that prefix to tell a locality
     * from a project.
     */
    Response.Listener<JSONObject> projectsListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject obj) {
            String key;
            projectList = new LinkedHashMap<String, Object>();
            if (obj != null && obj.optJSONObject("response") != null && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    if (!TextUtils.isEmpty(o.opt("p_id").toString())) {
                        key = o.optString("p_id");
                    } else {
                        key = "l" + o.optString("l_id");
                    }
                    final HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", key);
                    // The display name joins project, locality and city. For example, p_name A,
                    // l_name B and city_name C give "A, B, C"; with no project name the result is
                    // "B, C".
                    map.put("name", !TextUtils.isEmpty(o.optString("p_name")) ? o.optString("p_name") + ", " + o.optString("l_name") + ", " + o.optString("city_name") : o.optString("l_name") + ", " + o.optString("city_name"));
                    map.put("localityID", o.optString("l_id"));
                    map.put("localityName", o.optString("l_name"));
                    map.put("cityID", o.optString("city_id"));
                    map.put("cityName", o.optString("city_name", ""));
                    // type repeats the choice made for the key: project when p_id is non-empty,
                    // otherwise location.
                    map.put("type", !TextUtils.isEmpty(o.optString("p_id")) ? "project" : "location");
                    projectList.put(key, map);
                }
            }

        }
    };

    /**
     * Requests the subcategories under the category ids currently selected in the category field;
     * it is called from init and again whenever the category changes.
     */
    public void loadSubcategory() {
        List<NameValuePair> o = new ArrayList<NameValuePair>();
        o.add(new BasicNameValuePair("type", "SUBCATEGORY"));
        o.add(new BasicNameValuePair("q", ""));
        o.add(new BasicNameValuePair("parent", category.getSelectedIDs()));
        IProcess.getResult(subcategoryListener, errorListener, o, "IRX_DD_LIST_");
    }

    /**
     * Replaces subcategoryList on each response, keyed by sub_id, with maps of id and name for the
     * subcategory picker; a response without status success leaves the list empty.
     */
    Response.Listener<JSONObject> subcategoryListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject obj) {
            subcategoryList = new LinkedHashMap<String, Object>();
            if (obj != null && obj.optJSONObject("response") != null && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {
                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", o.optString("sub_id"));
                    map.put("name", o.optString("sub_name"));
                    subcategoryList.put(o.optString("sub_id"), map);
                }
            }

        }
    };
    /**
     * Shared by both requests. It shows the Volley error message in an IDialogBox only when
     * IRXBaseActivity has an instance, and otherwise does nothing.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            if (IRXBaseActivity.getInstance() != null) {
                new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
            }
        }
    };

    /**
     * Clears every stored id and BHK text, resets each picker and field, sets availableFor back to
     * 0 and shows the BHK row again, because category "2" may have hidden it. It also replaces the
     * app's search with an empty PropertySearch at once, without closing the dialog.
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
        mSpMinBhk.setSelection(0);
        mSpMaxBhk.setSelection(0);
        mEdtMinArea.setText("");
        mEdtMaxArea.setText("");
        mEdtMinPrice.setText("");
        mEdtMaxPrice.setText("");
        selectAvailableFor(0, new View[]{availableBuy, availableRent});
        bhkLayout.setVisibility(View.VISIBLE);
        APP.getInstance().setSearch(new PropertySearch());
    }

    /**
     * Builds the search from the current widgets, hands it to APP and closes the dialog; nothing
     * is checked before the search is stored.
     */
    public void search() {
        PropertySearch o = getObject();
        APP.getInstance().setSearch(o);
        dismiss();
    }

    /**
     * Builds a new PropertySearch from LOCATION, the pickers, the text fields and the stored
     * fields. Along the way it writes back projectID, cityID, localityID, categoryID and
     * subCategoryID, so those fields match what was stored.
     */
    public PropertySearch getObject() {
        PropertySearch o = new PropertySearch();
        if (LOCATION != null) {
            // Keys starting with "l" are localities from projectsListener, so a key such as "l42"
            // gives an empty projectID, and only the locality and city are used.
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
        // This second setCity call replaces the city taken from LOCATION above, so the stored city
        // is the city combo's selected keys.
        o.setCity(city.getSelectedKeys());
        o.setCityName(city.getSelectedValues());
        // Empty area fields are stored as "0", while empty price fields below are stored as "";
        // setObject treats both "0" and "" as unset when reading them back.
        o.setMinArea(TextUtils.isEmpty(mEdtMinArea.getText().toString()) ? "0" : mEdtMinArea.getText().toString());
        o.setMaxArea(TextUtils.isEmpty(mEdtMaxArea.getText().toString()) ? "0" : mEdtMaxArea.getText().toString());
        o.setAreaUnit(areaUnit);
        o.setAreaUnitName(areaUnitName);
        o.setMinPrice(TextUtils.isEmpty(mEdtMinPrice.getText().toString()) ? "" : mEdtMinPrice.getText().toString());
        o.setMaxPrice(TextUtils.isEmpty(mEdtMaxPrice.getText().toString()) ? "" : mEdtMaxPrice.getText().toString());
        o.setPriceType("0");
        // Commercial ("2") has no BHK sizes, so the hidden BHK choice is neither sent nor counted.
        if (categoryID.equals("2")) {
            minBhk = "";
            maxBhk = "";
        }
        // Spinner texts may carry the word BHK, so only the number is kept as the bedroom bound;
        // for example, "3 BHK" becomes "3".
        if (minBhk.contains("BHK"))
            minBhk = minBhk.replace("BHK", "").trim();
        o.setMinBedrooms(minBhk);
        // The spinner position is stored as well, so setObject can put the spinner back on a later
        // visit.
        o.setMinBhkId(selectedMinBhkPosition);
        if (maxBhk.contains("BHK"))
            maxBhk = maxBhk.replace("BHK", "").trim();
        o.setMaxBedrooms(maxBhk);
        o.setMaxBhkId(selectedMaxBhkPosition);
        if (city.getSelectedKeys().equals("")) {
        }
        // Counts the active filters, one per filled criterion: project or locality (either id set
        // and not "0"), city, availableFor other than "0", category, subcategory, each BHK bound,
        // and each area and price field. For example, a city, Buy (availableFor "2") and a min
        // price alone give 3.
        int counter = 0;
        if ((!projectID.equals("") && !projectID.equals("0")) || (!localityID.equals("") && !localityID.equals("0")))
            counter += 1;
        if (!city.getSelectedKeys().equals("")) counter += 1;
        if (!availableFor.equals("0")) counter += 1;
        if (!categoryID.equals("")) counter += 1;
        if (!subCategoryID.equals("")) counter += 1;
        if (!TextUtils.isEmpty(minBhk)) counter += 1;

        if (!TextUtils.isEmpty(maxBhk)) counter += 1;

        // Area fields are counted from their raw text, so a typed "0" still counts, even though it
        // is stored the same way as an empty field.
        if (!TextUtils.isEmpty(mEdtMinArea.getText().toString())) counter += 1;

        if (!TextUtils.isEmpty(mEdtMaxArea.getText().toString())) counter += 1;

        if (!TextUtils.isEmpty(mEdtMinPrice.getText().toString())) counter += 1;

        if (!TextUtils.isEmpty(mEdtMaxPrice.getText().toString())) counter += 1;
        o.setFilterCounter(counter);
        return o;
    }

    /**
     * Copies the saved search into the fields. Ids only overwrite the current ones when the saved
     * value is non-empty. The bedroom spinners are only moved for a non-zero position, since position 0
     * means no bound.
     */
    public void setObject() {
        // When no search is stored, nothing is applied and the widgets keep their current state.
        PropertySearch o = (PropertySearch) AppData.getSearch(APP.MODULE.PROPERTY.name());
        if (o != null) {
            if (!o.getProjectID().equals(""))
                projectID = o.getProjectID();
            if (!o.getLocality().equals(""))
                localityID = o.getLocality();
            if (!o.getCategoryId().equals("")) {
                categoryID = o.getCategoryId();
                category.setSelectedIDValue(categoryID, o.getCategory());
            }
            if (!o.getSubcategoryId().equals("")) {
                subCategoryID = o.getSubcategoryId();
                subCategory.setSelectedIDValue(subCategoryID, o.getSubcategory());
            }
            if (!o.getCity().equals(""))
                cityID = o.getCity();
            if (!o.getCityName().equals(""))
                city.setSelectedKeyValues(cityID, o.getCityName());
            // LOCATION is rebuilt from the saved ids through Common.place only when a project name
            // was saved, so a later Apply carries the same project or locality forward.
            if (!o.getProjectName().equals("")) {
                project.setSelectedIDValue(projectID, o.getProjectName());
                LOCATION = Common.place(projectID, cityID, localityID, o.getProjectName());
            }


            // getObject stores availableFor as a string, so it is parsed back to the int code
            // before the buttons are styled.
            selectAvailableFor(Integer.parseInt(o.getAvailableFor()), new View[]{availableBuy, availableRent});
            // getObject writes an empty area field as "0", so both "0" and "" clear the field
            // instead of showing 0.
            if (!o.getMinArea().equals("") && !o.getMinArea().equalsIgnoreCase("0")) {
                mEdtMinArea.setText(o.getMinArea());
            } else mEdtMinArea.setText("");
            if (!o.getMaxArea().equals("") && !o.getMaxArea().equalsIgnoreCase("0")) {
                mEdtMaxArea.setText(o.getMaxArea());
            } else mEdtMaxArea.setText("");

            // areaUnit holds the spinner position as a string (see setareaUnit), so parsing it
            // gives the position to select.
            areaUnit = o.getAreaUnit();
            areaUnitName = o.getAreaUnitName();
            txtAreaUnit.setSelection(Integer.parseInt(areaUnit));
            // Prices of "", "0" or "0.0" count as unset, and in that case the field keeps whatever
            // text it already has, whereas the area fields above are cleared.
            if (!o.getMinPrice().equals("") && !o.getMinPrice().equalsIgnoreCase("0") && !o.getMinPrice().equalsIgnoreCase("0.0"))
                mEdtMinPrice.setText(o.getMinPrice());
            if (!o.getMaxPrice().equals("") && !o.getMaxPrice().equalsIgnoreCase("0") && !o.getMaxPrice().equalsIgnoreCase("0.0"))
                mEdtMaxPrice.setText(o.getMaxPrice());
            // The saved position also goes straight into the matching field, because the min and
            // max listeners compare those fields.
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

    /**********************
     * availableFor 0 = any, 1 and 2 = Buy, 3 = Rent
     ****************************************************************/

    public void selectAvailableFor(int availableValue, View[] btn) {
        // The value is stored before the switch, so any int becomes availableFor, but codes other
        // than 0 to 3 change no button background.
        availableFor = availableValue + "";
        switch (availableValue) {
            case 1:
            case 2:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_selected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 0:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 3:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_selected_btn);
                break;
        }
    }

    /**
     * City changes go to this fragment's onChange, and project and category value changes go to
     * one ValueChange. Clicks on project, the two availability buttons, category and subcategory
     * go to one ClickLictener, which tells them apart by view id.
     */
    public void registerListener() {
        ClickLictener clickListener = new ClickLictener();
        ValueChange valueChangeListener = new ValueChange();
        city.setOnValueChangeListener(this);
        project.setOnClickListener(clickListener);
        project.addOnValueChanged(valueChangeListener);
        availableBuy.setOnClickListener(clickListener);
        availableRent.setOnClickListener(clickListener);
        category.setOnClickListener(clickListener);
        subCategory.setOnClickListener(clickListener);
        category.addOnValueChanged(valueChangeListener);
        // Each price watcher reformats the label under its field after every edit, through
        // setTextViewWithUnit.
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
     * Keeps the spinner position as the area unit code; for example, position 3 gives "3". Only
     * areaUnit changes here, while areaUnitName keeps the value from setObject or its default.
     */
    private void setareaUnit(int position) {
        switch (position) {
            case 0:
                areaUnit = "0";
                break;
            default:
                // positions 1..9 map to themselves, anything else to "10"
                areaUnit = position > 0 && position < 10 ? "" + position : "10";

        }
    }


    /**
     * Buy sends code 2, not 1, and Rent sends 3. The other ids open the matching picker dialog on
     * the activity's support fragment manager.
     */
    class ClickLictener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.available_for_buy) {
                selectAvailableFor(2, new View[]{availableBuy, availableRent});
            } else if (id == R.id.available_for_rent) {
                selectAvailableFor(3, new View[]{availableBuy, availableRent});
            } else if (id == R.id.project) {
                project.setError(null);
                // The project picker receives projectList from the last response, the
                // PROJECT_LOCATION type, and the app's search city id and name.
                CustomDialog d = new CustomDialog(project, projectList, false, true, false, true);
                d.setType("PROJECT_LOCATION");
                d.setCityId(APP.SEARCH_CITY_ID);
                d.setCityName(APP.SEARCH_CITY_NAME);
                d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(), "");
            } else if (id == R.id.category) {
                CustomDialog d = new CustomDialog(category, categoryList);
                d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(), "");
            } else if (id == R.id.subcategory) {
                project.setError(null);
                // Uses subcategoryList from the most recent loadSubcategory response, which may
                // still hold the earlier category's entries if the new request has not returned
                // yet.
                CustomDialog d = new CustomDialog(subCategory, subcategoryList);
                d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Reacts after a picker sets a value on the project or category field.
     */
    class ValueChange implements CustomEditText.OnValueChanged {
        @Override
        public void onchange(View v) {
            final int id = v.getId();
            if (id == R.id.project) {
                // Looks up the selected id in projectList first. When projectList is null or lacks
                // that id, it falls back to the map stored in the field's tag.
                LOCATION = projectList != null ? (HashMap<String, Object>) projectList.get(project.getSelectedIDs()) : null;
                if (LOCATION == null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v).getTag();
                    if (map != null) {
                        Set<String> set = map.keySet();
                        String ID = null;
                        // The loop leaves ID at the last key the HashMap yields, so with a single
                        // entry that entry is used; with several, the choice follows HashMap
                        // iteration order.
                        for (String key : set) {
                            ID = key;
                        }
                        LOCATION = (HashMap<String, Object>) map.get(ID);
                    } else {
                        LOCATION = null;
                    }
                }
                // Choosing a new project or locality clears the subcategory choice.
                if (LOCATION != null)
                    subCategory.reset();
            } else if (id == R.id.category) {
                // Reloads the subcategory list for the new category and clears the old
                // subcategory. Category "2" hides the BHK row, and getObject also drops the BHK
                // bounds for that id.
                loadSubcategory();
                subCategory.reset();
                if (category.getSelectedIDs().equals("2")) {
                    bhkLayout.setVisibility(View.GONE);
                } else {
                    bhkLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called by the city combo on each change; getObject reads the city straight from the combo,
     * so nothing is kept here.
     */
    @Override
    public void onChange(IComboBox v) {
    }

    /**
     * Binds the three spinners to their string-array resources and installs their listeners. It
     * must run after onCreateView has found the spinners and before setObject selects saved
     * positions.
     */
    private void initializeBhkSpinner() {
        //creating the ArrayAdapter instances for the bhk and area unit lists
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
                // Each selection restyles the shown text and updates areaUnit from the position.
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
                // A min bound is accepted only when max is unset (position 0) or at or above it,
                // comparing spinner positions, not texts. For example, with max at position 2,
                // picking min at 3 resets min to 0, clears minBhk and shows a toast; the reset to
                // 0 then comes back through this listener.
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
                /***********************************
                 * Check
                 *  if value max BHK less then minimum value then
                 *  show toast
                 * else
                 * assign value to var minBHK
                 ************************************/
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
                // The new max position is stored before the check, so a rejected pick leaves
                // selectedMaxBhkPosition above min until setSelection(0) reports back here as
                // position 0. For example, with min at 3, picking max at 2 is rejected; position 0
                // always clears maxBhk as no bound.
                selectedMaxBhkPosition = position;
                if (position > 0) {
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
                /***********************************
                 * Check
                 *  if value max BHK less then minimum value then
                 *  show toast
                 * else
                 * assign value to var maxBHK
                 ************************************/
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a short label from the price text, chosen by character count rather than value. Empty
     * gives "0", up to 5 characters gives the rounded number, 6 to 7 characters gives lakhs
     * (divided by 100000) and 8 or more gives crores (divided by 10000000), both rounded to two
     * decimals.
     */
    private void setTextViewWithUnit(String text, TextView tv) {
        if (text.length() < 1) {
            tv.setText("0");
        } else if (text.length() >= 1 && text.length() <= 5) {
            // Math.round returns a long that is widened to double here, so "1234" shows as
            // "1234.0".
            double value = Math.round(Double.parseDouble(text));
            tv.setText("" + value);
        } else if (text.length() >= 6 && text.length() <= 7) {
            // For example, "2500000" has 7 characters; 2500000 / 100000 = 25, times 100 rounds to
            // 2500, and dividing by 100.0 gives "25.0 Lacs".
            double value = Math.round(Double.parseDouble(text) / 100000 * 100) / 100.0;
            tv.setText(value + " Lacs");
        } else if (text.length() >= 8) {
            // For example, "12345678" has 8 characters; divided by 10000000 it is 1.2345678, times
            // 100 rounds to 123, giving "1.23 Cr".
            double value = Math.round((Double.parseDouble(text) / 10000000) * 100) / 100.0;
            tv.setText(value + " Cr");
        }
    }
}
