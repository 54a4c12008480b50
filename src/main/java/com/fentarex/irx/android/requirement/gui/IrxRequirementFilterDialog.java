/*
 * Shows a dialog form for filtering requirement searches and turns the user's choices into a
 * LeadSearch. When the view is created it binds the widgets and starts two list requests whose
 * Volley listeners fill projectList and subcategoryList. It also sets up the spinners and
 * registers the listeners; onResume then copies the stored requirement search back into the form.
 * Apply runs getObject, which reads the widgets and the shared fields (the id strings, LOCATION
 * and the BHK choices) and counts the active criteria. It then passes the result to APP and
 * closes. Reset clears those fields and widgets and stores an empty LeadSearch.
 */
package com.fentarex.irx.android.requirement.gui;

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
import com.fentarex.irx.android.requirement.bean.LeadSearch;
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
 * Registered as the city combo's value-change listener, but getObject reads the city selection
 * straight from the combo rather than relying on onChange.
 */
public class IrxRequirementFilterDialog extends AppCompatDialogFragment implements IComboBox.OnValueChangeListener {

    CustomEditText project,category,subCategory;
    /**
     * projectList is keyed by project id, or by "l" plus the locality id for locations, and stays
     * null until the first project response arrives; subcategoryList is keyed by sub_id.
     */
    LinkedHashMap<String,Object> projectList,subcategoryList;
    IComboBox city;
    String TAG = "PropertyFilterDialog";
    EditText mEdtMinPrice, mEdtMaxPrice, mEdtMinArea, mEdtMaxArea;
    Spinner mSpMinBhk, mSpMaxBhk, txtAreaUnit;
    /**
     * The picked project or location entry, with keys id, name, localityID and cityID among
     * others; null when nothing is picked, in which case getObject leaves the project, locality
     * and project name unset.
     */
    HashMap<String, Object> LOCATION;
    /**
     * Text of the chosen BHK spinner item, or "" when position 0 (no choice) is selected or the
     * choice was rejected.
     */
    private String minBhk = "";
    private String maxBhk = "";
    /**
     * areaUnit holds the area-unit spinner position as a decimal string, because setObject parses
     * it back with Integer.parseInt to reselect the spinner.
     */
    String areaUnit = "0", areaUnitName = "Sq. Ft";
    /**
     * Spinner positions, where 0 means no choice; the item-selected listeners compare these to
     * keep min at or below max.
     */
    private int selectedMinBhkPosition = 0;
    private int selectedMaxBhkPosition = 0;
    /**
     * Filled in onCreateView with two fixed entries, "1" and "2"; key "2" is the one that hides
     * and blanks BHK.
     */
    LinkedHashMap<String,Object>categoryList=new LinkedHashMap<>();;
    /**
     * availableFor is "0" when neither button is chosen, "1" for buy and "3" for rent, as set
     * through selectAvailableFor; it must stay numeric because setObject parses it.
     */
    String projectID = "", availableFor = "0", categoryID = "", subCategoryID = "", cityID = "", localityID = "";
    RadioButton availableBuy, availableRent;
    private LinearLayout bhkLayout;
    TextView txtMinPriceLable,txtMaxPriceLable;
    /**
     * Fixed choices for the city combo, each an object with id and name.
     */
    private JSONArray cityList=new JSONArray();
{
        // Instance initializer code runs for every new instance before the constructor body, so
        // cityList is complete before onCreateView hands it to the city combo.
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

    /**
     * Handles the project/location list response by replacing projectList with a fresh map on each
     * call, so a failed or non-success response leaves an empty map rather than the previous
     * entries.
     */
    Response.Listener<JSONObject> projectsListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {

            projectList =new LinkedHashMap<>();
            // Results are read only when response.status equals "success" ignoring case; they come
            // from response.data.results.
            if(obj!=null &&obj.optJSONObject("response")!=null && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")) {

                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for(int i=0;i<list.length();i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    String key=null;
                    // A non-empty p_id marks a project and becomes the key; otherwise the entry is
                    // a location keyed by "l" plus l_id, e.g. l_id "55" gives "l55", and getObject
                    // relies on that prefix to blank the project id.
                    if(!TextUtils.isEmpty(o.opt("p_id").toString())) { // if object is property
                        key = o.optString("p_id");
                    }
                    else //location
                        key = "l"+o.optString("l_id");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id",key);
                    // The label joins project, locality and city when a project name exists, e.g.
                    // "Tower, Sector 5, Pune", and otherwise just locality and city, e.g. "Sector
                    // 5, Pune".
                    map.put("name", !TextUtils.isEmpty(o.optString("p_name"))?o.optString("p_name") + ", " + o.optString("l_name") + ", " + o.optString("city_name"):o.optString("l_name") + ", " + o.optString("city_name"));
                    map.put("localityID", o.optString("l_id"));
                    map.put("localityName", o.optString("l_name"));
                    map.put("cityID", o.optString("city_id"));
                    map.put("cityName", o.optString("city_name",""));
                    // Uses optString here, so an entry with no p_id field counts as a location.
                    map.put("type", !TextUtils.isEmpty(o.optString("p_id"))? "project" : "location");
                    // LinkedHashMap keeps the server's order; a repeated key replaces the earlier
                    // map but keeps its original position.
                    projectList.put(key, map);
                }
            }
        }
    };
    /**
     * Handles the subcategory list response the same way: the map is rebuilt on every response and
     * filled only on a success status, keyed by sub_id.
     */
    Response.Listener<JSONObject> subcategoryListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {

            subcategoryList =new LinkedHashMap<>();
            if(obj!=null &&obj.optJSONObject("response")!=null && obj.optJSONObject("response").optString("status").equalsIgnoreCase("success")){

                JSONArray list = obj.optJSONObject("response").optJSONObject("data").optJSONArray("results");
                for(int i=0;i<list.length();i++) {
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
     * Shows the Volley error message in a dialog titled "IRX", and does nothing when no base
     * activity instance is available.
     */
    Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(IRXBaseActivity.getInstance()!=null)
                    new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    };
    /**
     * Order matters here: every widget is bound before init runs, because loadSubcategory reads
     * the category field, and before registerListener attaches to the widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.irx_property_search_filter, container, false);
        setStyle(AppCompatDialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_DarkActionBar);

        city =  (IComboBox) rootView.findViewById(R.id.city);
        city.setItems(cityList);
        city.setType("CITY");
        city.setFragmentManager(getActivity().getFragmentManager());

        // put replaces the same two keys if the view is created again, so the map never grows
        // beyond two entries.
        categoryList.put("1","Residential");categoryList.put("2","Commercial");


        project = (CustomEditText) rootView.findViewById(R.id.project);
        category = (CustomEditText) rootView.findViewById(R.id.category);
        subCategory = (CustomEditText) rootView.findViewById(R.id.subcategory);
        availableBuy = (RadioButton) rootView.findViewById(R.id.available_for_buy);
        availableBuy.setText("Buy");
        availableRent = (RadioButton) rootView.findViewById(R.id.available_for_rent);
        txtMinPriceLable = (TextView)rootView.findViewById(R.id.tv_min_budget_label);
        txtMaxPriceLable=(TextView) rootView.findViewById(R.id.tv_max_budget_label);
        txtAreaUnit = (Spinner) rootView.findViewById(R.id.area_unit);
        mEdtMinPrice = (EditText) rootView.findViewById(R.id.edt_min_price);
        mEdtMaxPrice = (EditText) rootView.findViewById(R.id.edt_max_price);
        mEdtMinArea = (EditText) rootView.findViewById(R.id.edt_min_area);
        mEdtMaxArea = (EditText) rootView.findViewById(R.id.edt_max_area);
        mSpMinBhk = (Spinner) rootView.findViewById(R.id.sp_min_bhk);
        mSpMaxBhk = (Spinner) rootView.findViewById(R.id.sp_max_bhk);
        bhkLayout = (LinearLayout) rootView.findViewById(R.id.bhk_layout);


        // init starts both list requests; their results arrive later through the listeners, so
        // projectList may still be null when the user first taps the project field.
        init();
        initializeBhkSpinner();
        registerListener();


        TextView closeFilter = (TextView) rootView.findViewById(R.id.btn_dialog_close);
        closeFilter.setText("Requirement Filter");
        closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView reset = (TextView) rootView.findViewById(R.id.btn_dialog_reset);
        reset.setText("Reset");
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        Button mSearchBtn = (Button) rootView.findViewById(R.id.btn_dialog_apply);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        return rootView;

    }
    /**
     * Runs after onCreateView, so every widget and spinner adapter exists when setObject restores
     * the stored search; it repeats each time the dialog resumes.
     */
    @Override
    public void onResume(){
        super.onResume();
        setObject();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }


    /**
     * Delegates to the requirement-module LeadSearch held by AppData.
     */
    public boolean isFilter()
    {
        LeadSearch leadSearch = (LeadSearch) AppData.getSearch(APP.MODULE.REQUIREMENT.name());

        return leadSearch.isFilter();
    }
    /**
     * Asks for the project/location list for APP.SEARCH_CITY_ID with an empty query and parent
     * "0", then loads subcategories for the current category.
     */
    public void init(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type","PROJECT_LOCATION"));
        params.add(new BasicNameValuePair("q",""));
        params.add(new BasicNameValuePair("parent","0"));
        params.add(new BasicNameValuePair("cityId", APP.SEARCH_CITY_ID +""));
        IProcess.getResult(projectsListener, errorListener,params,"IRX_DD_LIST_");
        loadSubcategory();
    }

    /**
     * The current category ids are passed as the parent, so the subcategory list follows the
     * category; ValueChange calls this again whenever the category changes.
     */
    public void loadSubcategory(){

         List<NameValuePair> params=new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("type","SUBCATEGORY"));
         params.add(new BasicNameValuePair("q",""));
         params.add(new BasicNameValuePair("parent",category.getSelectedIDs()));
         IProcess.getResult(subcategoryListener,errorListener,params,"IRX_DD_LIST_");
    }
    /**
     * Clears both the id fields and the widgets, then stores a new empty LeadSearch at once
     * without closing the dialog. The BHK position fields are not set here; they fall back to 0
     * through the spinner listeners when the selection changes to 0.
     */
    public void reset(){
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
        // Returns availableFor to "0" and shows both buttons unselected.
        selectAvailableFor(0, new View[]{availableBuy, availableRent});
        bhkLayout.setVisibility(LinearLayout.VISIBLE);
        APP.getInstance().setSearch(new LeadSearch());
    }
    /**
     * Builds the search from the current form, stores it through APP, and closes the dialog.
     */
    public void search(){
        LeadSearch o=getObject();
        APP.getInstance().setSearch(o);
        dismiss();
    }
    /**
     * Also writes the project, city, locality, category and subcategory ids back into this
     * dialog's fields as a side effect, so later count checks and restores see the same values.
     */
    public LeadSearch getObject(){
        LeadSearch o = new LeadSearch();
        if(LOCATION!=null){
            // An id such as "l55" means a location was picked, so the project id becomes "" while
            // the locality id still comes from the map.
            projectID = LOCATION.get("id").toString().startsWith("l") ? "" : LOCATION.get("id").toString();
            o.setProjectID(projectID);
            cityID = LOCATION.get("cityID").toString();
            // setCity is called again below with the city combo's keys, so the object's city ends
            // up from the combo, while the cityID field keeps this value from LOCATION.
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
        o.setCity(city.getSelectedKeys());
        o.setCityName(city.getSelectedValues());

        // Empty area becomes "0" while empty price stays ""; setObject treats both "" and "0" as
        // an empty area.
        o.setMinArea((TextUtils.isEmpty(mEdtMinArea.getText().toString()))?"0": mEdtMinArea.getText().toString());
        o.setMaxArea((TextUtils.isEmpty(mEdtMaxArea.getText().toString()))?"0": mEdtMaxArea.getText().toString());
        o.setAreaUnit(areaUnit);
        o.setAreaUnitName(areaUnitName);
        o.setMinPrice((TextUtils.isEmpty(mEdtMinPrice.getText().toString()))?"":mEdtMinPrice.getText().toString());
        o.setMaxPrice((TextUtils.isEmpty(mEdtMaxPrice.getText().toString()))?"":mEdtMaxPrice.getText().toString());
        o.setPriceType("0");


        // Commercial ("2") has no BHK sizes, so the hidden BHK choice is neither sent nor counted.
        if (categoryID.equals("2")) {
            minBhk = "";
            maxBhk = "";
        }
        // Strips the "BHK" word so an item such as "3 BHK" is sent as "3".
        if (minBhk.contains("BHK")) {
            minBhk = minBhk.replace("BHK","").trim();
        }

        o.setMinBedrooms(minBhk);
        // The spinner position is saved alongside the text so setObject can reselect the same item
        // later.
        o.setMinBhkId( selectedMinBhkPosition);

        if(maxBhk.contains("BHK")) {
            maxBhk = maxBhk.replace("BHK","").trim();
        }

        o.setMaxBedrooms(maxBhk);
        o.setMaxBhkId(selectedMaxBhkPosition);


        if(city.getSelectedKeys().equals("")){

        }
        // Counts active criteria, one per group, with project and locality counting once together.
        // Example: locality "55" picked, one city chosen, buy selected and min price "5000", with
        // all else empty, gives 4.
        int counter=0;
        if ((!(projectID.equals("")|| projectID.equals("0")))||(!(localityID.equals("")|| localityID.equals("0"))))
            counter++;
        if ( !(city.getSelectedKeys().equals("")))
            counter++;
        if (!(availableFor.equals("0")))
            counter++;
        if ( !(categoryID.equals("")))
            counter++;
        if ( !(subCategoryID.equals("")))
            counter++;
        if (!(TextUtils.isEmpty(minBhk)))
            counter++;
        if (!(TextUtils.isEmpty(maxBhk)))
            counter++;
        if (!(TextUtils.isEmpty(mEdtMinArea.getText().toString())))
            counter++;
        if (!(TextUtils.isEmpty(mEdtMaxArea.getText().toString())))
            counter++;
        if (!(TextUtils.isEmpty(mEdtMinPrice.getText().toString())))
            counter++;
        if (!(TextUtils.isEmpty(mEdtMaxPrice.getText().toString())))
            counter++;

        o.setFilterCounter(counter);
        return o;
    }
    /**
     * Copies the stored requirement search into the fields and widgets. Each id is overwritten
     * only when the stored value is non-empty, so a blank stored value keeps whatever the field
     * held before.
     */
    public void setObject()  {
        LeadSearch o=(LeadSearch) AppData.getSearch(APP.MODULE.REQUIREMENT.name());
        if (o!=null)
        {
            if (!o.getProjectID().equals(""))
            {
                projectID=o.getProjectID();
            }
            if (!o.getLocality().equals(""))
            {
                localityID=o.getLocality();
            }
            if (!o.getCategoryId().equals(""))
              {
                  categoryID=o.getCategoryId();
                  category.setSelectedIDValue(categoryID,o.getCategory());
              }
            if (!o.getSubcategoryId().equals("")) {
                subCategoryID = o.getSubcategoryId();
                subCategory.setSelectedIDValue(subCategoryID, o.getSubcategory());
            }
            if (!o.getCity().equals(""))
            {
                cityID=o.getCity();
            }
            if (!o.getCityName().equals(""))
            {
                city.setSelectedKeyValues(cityID,o.getCityName());
            }
            if (!o.getProjectName().equals(""))
            {
                project.setSelectedIDValue(projectID,o.getProjectName());
                // Rebuilds LOCATION from the stored ids and name, so getObject can resend the
                // project and locality without the user picking again.
                LOCATION = Common.place(projectID, cityID, localityID, o.getProjectName());
            }
            // Integer.parseInt requires the stored availableFor to be a numeric string; "1"
            // restores the buy highlight.
            selectAvailableFor(Integer.parseInt(o.getAvailableFor()), new View[]{availableBuy, availableRent});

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

            areaUnit=o.getAreaUnit();
            areaUnitName=o.getAreaUnitName();
            // The stored unit must be a valid position in the area unit spinner, since it is used
            // directly as the selection index.
            txtAreaUnit.setSelection(Integer.parseInt(areaUnit));

            // Unlike the area fields, the price fields are left as they are when the stored value
            // is "", "0" or "0.0".
            if (!o.getMinPrice().equals("") && !o.getMinPrice().equalsIgnoreCase("0") && !o.getMinPrice().equalsIgnoreCase("0.0")) {
                mEdtMinPrice.setText(o.getMinPrice());
            }
            if (!o.getMaxPrice().equals("") && !o.getMaxPrice().equalsIgnoreCase("0") && !o.getMaxPrice().equalsIgnoreCase("0.0")) {
                mEdtMaxPrice.setText(o.getMaxPrice());
            }
            // Max is restored before min, and both position fields are set directly, so by the
            // time the spinners' listeners run, the min-versus-max check sees the saved positions.
            // Position 0 is skipped because it already means no choice.
            if (o.getMaxBhkId()!=0) {
            mSpMaxBhk.setSelection(o.getMaxBhkId());
            selectedMaxBhkPosition = o.getMaxBhkId();
            }
            if (o.getMinBhkId()!=0) {
            mSpMinBhk.setSelection(o.getMinBhkId());
            selectedMinBhkPosition = o.getMinBhkId();}

        }

    }
    /**
     * Stores the type as availableFor and swaps the button backgrounds: 0 shows neither selected,
     * 1 and 2 highlight buy, and 3 highlights rent. Any other value only updates availableFor.
     */
    public void selectAvailableFor(int type, View[] buttons) {
        availableFor = type + "";
        switch (type) {
            case 0:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 1:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_selected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
            case 3:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_unselected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_selected_btn);
                break;
            case 2:
                availableBuy.setBackgroundResource(R.drawable.irx_bg_for_buy_sell_selected_btn);
                availableRent.setBackgroundResource(R.drawable.irx_bg_for_rent_unselected_btn);
                break;
        }
    }

    /**
     * One click listener handles the buy, rent, project, category and subcategory views by id, and
     * one value-change listener handles project and category. Each price watcher refreshes its
     * label after every edit.
     */
    public void registerListener()
    {
        ClickLictener l = new ClickLictener();
        ValueChange valueChangeListener=new ValueChange();
        city.setOnValueChangeListener(this);
        project.setOnClickListener(l);
        project.addOnValueChanged(valueChangeListener);
        availableBuy.setOnClickListener(l);
        availableRent.setOnClickListener(l);

        category.setOnClickListener(l);
        subCategory.setOnClickListener(l);
        category.addOnValueChanged(valueChangeListener);
        mEdtMinPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable minPrice) {
                setTextViewWithUnit(minPrice.toString(), txtMinPriceLable);
            }
        });
        mEdtMaxPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable maxPrice) {
                setTextViewWithUnit(maxPrice.toString(), txtMaxPriceLable);
            }
        });
    }
    /**
     * Maps spinner positions 0 to 9 to the same digit as a string, and any other position to "10";
     * e.g. position 4 gives "4" and position 12 gives "10".
     */
    private  void setareaUnit(int i) {

        switch (i) {
            case 0:
                areaUnit="0";
                break;
            case 1:
                areaUnit="1";
                break;
            case 2:
                areaUnit="2";
                break;
            case 3:
                areaUnit="3";
                break;
            case 4:
                areaUnit="4";
                break;
            case 5:
                areaUnit="5";
                break;
            case 6:
                areaUnit="6";
                break;
            case 7:
                areaUnit="7";
                break;
            case 8:
                areaUnit="8";
                break;
            case 9:
                areaUnit="9";
                break;
            default:
                areaUnit="10";
                break;
        }
    }
    /**
     * Dispatches taps by view id: buy sets availableFor to 1, rent sets it to 3, and the three
     * text fields open a picker over their list.
     */
    class ClickLictener implements View.OnClickListener
    {

        @Override
        public void onClick(View view) {

            int id = view.getId();

            if(id==R.id.available_for_buy)
            {
                selectAvailableFor(1,new View[]{availableBuy,availableRent});
            }
            else if(id==R.id.available_for_rent)
            {
                selectAvailableFor(3, new View[]{availableBuy, availableRent});
            }
            else if(id==R.id.project){
                project.setError(null);
                // Passes whatever projectList holds at tap time, so the picker shows results only
                // from a response that has already arrived.
                CustomDialog d=new CustomDialog(project,projectList,false,true,false,true);
                d.setType("PROJECT_LOCATION");
                // The picker uses APP.SEARCH_CITY_ID and APP.SEARCH_CITY_NAME, the same city as
                // the list request in init, not the city chosen in the combo.
                d.setCityId(APP.SEARCH_CITY_ID);
                d.setCityName(APP.SEARCH_CITY_NAME);
                d.setStyle(AppCompatDialogFragment.STYLE_NORMAL,R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(),"");
            }
            else if(id==R.id.category){
                CustomDialog d=new CustomDialog(category,categoryList);
                d.setStyle(AppCompatDialogFragment.STYLE_NORMAL,R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(), "");
            }
            else if(id==R.id.subcategory){
                project.setError(null);
                CustomDialog d=new CustomDialog(subCategory,subcategoryList);
                d.setStyle(AppCompatDialogFragment.STYLE_NORMAL,R.style.AppBaseThemeHololight);
                d.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }
    /**
     * Reacts to a finished pick: a project pick resolves LOCATION, and a category pick reloads
     * subcategories and shows or hides the BHK section.
     */
    class ValueChange implements CustomEditText.OnValueChanged{

        @Override
        public void onchange(View view) {
            int id=view.getId();
            if(id==R.id.project) {
                // Looks up the picked id in the loaded list first. If it is not found there, it
                // falls back to the map stored as the view's tag.
                LOCATION = projectList != null ? (HashMap<String, Object>) projectList.get(project.getSelectedIDs()) : null;
                if (LOCATION == null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) view).getTag();
                    if (map != null) {
                        Set<String> set = map.keySet();
                        String ID = null;
                        // The loop leaves ID at the last key in the tag map's iteration order;
                        // with a single-entry tag that is the only entry.
                        for (String key : set) {
                            ID = key;
                        }
                        LOCATION = (HashMap<String, Object>) map.get(ID);
                    } else {
                        LOCATION = null;
                    }

                }
                // A resolved location clears the subcategory choice.
                if (LOCATION != null) {
                    subCategory.reset();
                }

            }
            else if(id == R.id.category )
            {
                // Reloads subcategories with the new category as parent and clears the old
                // subcategory choice. Category "2" hides the BHK section, which matches getObject
                // blanking the BHK values for it.
                loadSubcategory();
                subCategory.reset();
                if(category.getSelectedIDs().equals("2")){
                    bhkLayout.setVisibility(LinearLayout.GONE);
                }else{
                    bhkLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onChange(IComboBox comboBox) {

    }
    /**
     * Fills the three spinners from resource arrays. The min and max listeners keep min at or
     * below max, comparing positions in the two lists rather than item text, and treat position 0
     * as no choice.
     */
    private void initializeBhkSpinner() {
        ArrayAdapter<String> minBhkdataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.min_bhk_list));

        ArrayAdapter<String> maxBhkdataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.max_bhk_list));

        ArrayAdapter<String> areaadapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.area_unit_list));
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
                // Records the unit code for the selected position, so getObject sends the latest
                // choice.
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
                // Example: with max at position 2, choosing min at position 3 fails the check, so
                // min is reset to 0 with a toast; when max is 0 any min is accepted.
                if (position > 0) {
                    selectedMinBhkPosition = position;
                    if(selectedMaxBhkPosition!=0) {
                        if (selectedMaxBhkPosition >= selectedMinBhkPosition) {
                            minBhk = parent.getItemAtPosition(position).toString();
                        } else {
                            // selectedMinBhkPosition keeps the rejected value until the reset to 0
                            // fires this listener again, and the else branch then sets it to 0.
                            mSpMinBhk.setSelection(0);
                            minBhk = "";
                            Toast.makeText(parent.getContext(), "Min BHK Size Should Be Smaller Or Equal To Max BHK", Toast.LENGTH_LONG).show();
                        }
                    }else {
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
                // The max position is stored before the check, so max at 0 means no upper bound
                // and clears maxBhk.
                selectedMaxBhkPosition = position;
                if (position > 0) {
                    if (selectedMinBhkPosition <= selectedMaxBhkPosition) {
                        maxBhk = parent.getItemAtPosition(position).toString();
                    } else {
                        // As with min, the rejected position stays in selectedMaxBhkPosition until
                        // the reset to 0 re-enters this listener.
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
    /*
     * set budget value to text view
     */
    private void setTextViewWithUnit(String text, TextView tv) {
        // The format is chosen by text length, not value: empty shows "0"; up to 5 characters is
        // rounded whole and shown as a double, e.g. "123" becomes "123.0". 6 or 7 characters are
        // divided by 100000 and rounded to two decimals with " Lacs", e.g. "250000" becomes "2.5
        // Lacs". 8 or more are divided by 10000000 with " Cr", e.g. "12345678" becomes "1.23 Cr".
        if (text.length() < 1) {
            tv.setText("0");
        } else if (text.length() >= 1 && text.length() <= 5) {
            double value = Math.round(Double.parseDouble(text));
            tv.setText(value+"");
        } else if (text.length() >= 6 && text.length() <= 7) {
            // Because only length is checked, "1234.5" has 6 characters and shows "0.01 Lacs"; the
            // text must parse as a number, or Double.parseDouble throws.
            double value = Math.round((Double.parseDouble(text)/100000.0)*100.0)/100.0;
            tv.setText(value + " Lacs");
        } else if (text.length() >= 8) {
            double value = Math.round((Double.parseDouble(text)/10000000.0)*100.0)/100.0;
            tv.setText(value + " Cr");
        }
    }
}
