/*
 * Shows a dialog fragment listing key/value choices for a CustomEditText and writes the chosen
 * keys and labels back into it. setItems flattens a LinkedHashMap into parallel key, value and
 * selection arrays, putting entries whose keys appear in the edit text's selected IDs first, and
 * MyAdapter binds rows from those arrays. Checking a row goes through CheckListener to onSelect,
 * which updates the selection array, joins the chosen labels and IDs, pushes them to the edit text
 * and, in single-select mode, dismisses the dialog. Typing in the search box either restores the
 * items captured in onResume or sends a query through IProcess, whose response listListener turns
 * into a new item map and hands to setItems. onCreateView must have run before setItems, which
 * writes to its list view.
 */
package com.fentarex.irx.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.volley.IProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, since both
 * constructors here take the edit text and the items.
 */
@SuppressLint("ValidFragment")
public class CustomDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "CustomDialog";
    /**
     * Extra click handlers, kept so that each setItems call can reattach them after setting this
     * dialog as the ListView's click listener; ListView holds a single such listener, so the last
     * one added is the one that fires.
     */
    private final ArrayList<AdapterView.OnItemClickListener> listeners = new ArrayList<>();
    /**
     * Target of every selection: it supplies the selected IDs and default ID, and receives the
     * joined labels, the joined IDs and the map of selected entries.
     */
    private final CustomEditText editText;
    private final CheckListener listener = new CheckListener();
    /**
     * When true, rows whose value is a map also show its desc text and an icon chosen by its type.
     */
    boolean moreFeature = false;
    TextView loader;
    TextView noResultView;
    /**
     * A failed search request shows the no-result view; listListener hides it again on the next
     * response.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            noResultView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Current item map, whose values are either plain Strings or HashMaps read through their name
     * entry. listListener replaces it with each search result.
     */
    LinkedHashMap<String, Object> items;
    /**
     * Field name read by the sort comparators in listListener; each parsing branch sets it just
     * before sorting. It is static, so every dialog instance shares it.
     */
    static String KEY_NAME="";
    private ListView listView;
    private MyAdapter adapter;
    /**
     * itemsKey, itemsValue and mSelection are parallel arrays indexed by list position, and
     * setItems rebuilds all three together.
     */
    private String[] itemsKey = new String[]{};
    private Object[] itemsValue = new Object[]{};
    /**
     * Stays null until setItems runs with a non-empty map, so countSelectedItems and onSelect need
     * that to have happened first.
     */
    private boolean[] mSelection;
    /**
     * Items captured in onResume; searchText puts them back when the query or the type is empty.
     */
    private LinkedHashMap<String, Object> defaultItems;
    private boolean multiSelect = false;
    private boolean searchbox = false;
    private boolean addToken = false;
    /**
     * While true, a single-select onSelect dismisses the dialog; onSelect sets it false only for
     * the call that rebuilds the list, then sets it back.
     */
    private boolean newlyOpen = true;
    /**
     * city hides the search box, project and project_location choose the response parser, and an
     * empty type disables remote search.
     */
    String type = "";
    private String cityId = "";
    private String cityName = "";
    /**
     * Sent as the parent query parameter of each search.
     */
    private String parent = "0";

    /**
     * Items may be null; setItems then returns at once and the list gets no adapter.
     */
    public CustomDialog(CustomEditText editText, LinkedHashMap<String, Object> items) {
        this.editText = editText;
        this.items = items;
    }

    /**
     * The two-argument form leaves all four flags false: single-select, no search box, no
     * add-token area and no extra row details.
     */
    public CustomDialog(CustomEditText editText, LinkedHashMap<String, Object> items,
                        boolean multiselect, boolean searchbox, boolean addToken, boolean moreFeature) {
        this(editText, items);
        this.multiSelect = multiselect;
        this.searchbox = searchbox;
        this.addToken = addToken;
        this.moreFeature = moreFeature;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_combo, container, false);
        listView = rootView.findViewById(R.id.list);
        noResultView = rootView.findViewById(R.id.no_result_view);
        // City dialogs hide the search box; for other types it is shown here but may still be
        // hidden below when searchbox is false.
        if(this.type.equalsIgnoreCase("city"))
            rootView.findViewById(R.id.search_box).setVisibility(View.INVISIBLE);
        else
            rootView.findViewById(R.id.search_box).setVisibility(View.VISIBLE);
        final EditText searchBox = rootView.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit reruns the search, including the clearing done by the reset button.
            public void afterTextChanged(Editable s) {
                searchText(s.toString());
            }
        });
        ImageButton closeButton = rootView.findViewById(R.id.btn_dialog_close);
        closeButton.setOnClickListener(v -> CustomDialog.this.dismiss());
        ImageButton resetButton = rootView.findViewById(R.id.btn_dialog_reset);
        // Clearing the search box fires afterTextChanged, which restores defaultItems; the
        // following setItems call with an empty map returns at once and changes nothing.
        resetButton.setOnClickListener(v -> {
            searchBox.setText("");
            CustomDialog.this.setItems(new LinkedHashMap<>());
        });
        if (!this.searchbox) {
            searchBox.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }

        if (!this.addToken) {
            // GONE rather than INVISIBLE, so the add-token area also takes no space.
            rootView.findViewById(R.id.add_token_layout).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {

        // The first bind happens here because setItems needs listView from onCreateView; whatever
        // items holds now becomes the set that clearing a search returns to.
        this.defaultItems = items;
        this.setItems(items);
        super.onResume();
    }

    /**
     * If the list already exists the listener is applied at once; it is also stored so that
     * setItems reapplies it after each rebuild. Registering the same listener twice stores it
     * once.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null)
            listView.setOnItemClickListener(listener);
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CheckBox c = view.findViewById(R.id.checkBox1);
        // Sets the row's checkbox to the opposite of its stored state; the checkbox's change
        // listener then calls onSelect, which flips mSelection. This works even when the checkbox
        // is hidden in single-select mode.
        c.setChecked(!this.mSelection[position]);

        ViewHolder tag = (ViewHolder) view.getTag();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Needs onCreateView to have run, since it writes to listView. A null or empty map returns
     * before anything changes, leaving the previous arrays and adapter in place.
     */
    public void setItems(LinkedHashMap<String, Object> _items) {
        if (_items == null || _items.size() == 0)
            return;
        LinkedHashMap<String, Object> selectedItems = new LinkedHashMap<>();
        int i = 0;
        this.itemsValue = new Object[_items.size()];
        this.itemsKey = new String[_items.size()];
        this.mSelection = new boolean[this.itemsValue.length];
        Arrays.fill(this.mSelection, false);
        // Collects entries whose keys are among the edit text's selected IDs; the counter is reset
        // before it is used.
        for (String key : _items.keySet()) {
            if (this.isContained(key))
                selectedItems.put(key, _items.get(key));
            i++;
        }
        // Selected entries go first, followed by the rest in their original order
        if (selectedItems.size() != 0) {
            // Example: items a, b, c with c selected become c, a, b.
            for (String key : _items.keySet())
                if (selectedItems.get(key) == null)
                    selectedItems.put(key, _items.get(key));
            _items = selectedItems;
        }
        i = 0;
        for (String current : _items.keySet()) {
            this.itemsKey[i] = current;
            this.itemsValue[i] = _items.get(current);
            // The selection is recomputed from the edit text's IDs, not carried over from the old
            // mSelection.
            if (this.isContained(current))
                this.mSelection[i] = true;
            i++;
        }

        // Rows bind without calling onSelect, so in single-select mode the next selection event
        // closes the dialog.
        this.newlyOpen = true;
        this.items = _items;
        this.adapter = new MyAdapter();
        // Sets this dialog as the click handler, then each stored listener in turn; because
        // ListView keeps one, the last listener set is the one used.
        listView.setOnItemClickListener(this);
        for (AdapterView.OnItemClickListener listener : listeners)
            listView.setOnItemClickListener(listener);
        listView.setAdapter(this.adapter);
        listView.setItemsCanFocus(true);
    }

    /**
     * Splits the edit text's selected IDs on commas and compares trimmed values, so for the string
     * "12, 7" the key 7 matches while 1 does not.
     */
    private boolean isContained(String key) {
        boolean z = false;
        String[] arr = this.editText.getSelectedIDs().split(",");
        for (String k : arr)
            if (k.trim().equals(key.trim())) {
                z = true;
                break;
            }
        return z;
    }

    /**
     * Needs setItems to have run, since mSelection is null before that.
     */
    public int countSelectedItems() {
        int count = 0;
        for (int i = 0; i < this.mSelection.length; i++)
            if (this.mSelection[i])
                count++;
        return count;
    }

    /**
     * The position is the checkbox tag, a row index as a string; null skips the toggle and only
     * rewrites the edit text from the current selection.
     */
    private void onSelect(Object position) {
        String ids = "";
        String values = "";
        if (position != null) {
            // Flips the stored state to match the checkbox, which already shows its new state
            // because this runs from its change listener.
            boolean z = this.mSelection[Integer.parseInt(position.toString())] ? false : true;
            if (position != null)
                this.mSelection[Integer.parseInt(position.toString())] = z;
            // Single-select mode. When a new row was just checked, uncheck every other checked row.
            // Each setChecked(false) on a visible row fires CheckListener again, so onSelect runs
            // again for that row and flips it back to false.
            if (!this.multiSelect && z == true) {
                int k = Integer.parseInt(position.toString());
                for (int q = 0; q < this.mSelection.length; q++) {
                    if (this.mSelection[q] == true && k != q) {
                        // getChildAt takes an index among the visible child views, so the first
                        // visible position is subtracted. A row that is scrolled off screen gives
                        // null here, and only its stored state is cleared.
                        ViewGroup vgTmp = (ViewGroup) listView.getChildAt(q - listView.getFirstVisiblePosition());
                        if (vgTmp == null) {
                            this.mSelection[q] = false;
                            continue;
                        }
                        CheckBox chk = (CheckBox) vgTmp.findViewById(R.id.checkBox1);
                        chk.setChecked(false);
                    }
                }
            }
        }
        // In single-select mode with a default ID, clearing the last selected row is undone:
        // setItems rebuilds the selection from the IDs the edit text still holds, which are only
        // written further down, and newlyOpen false keeps this call from dismissing.
        if (this.countSelectedItems() == 0 && !editText.getDefaultID().equals("")
                && !this.multiSelect) {
            this.setItems(this.items);
            this.newlyOpen = false;
        }

        // Joins the labels and keys of selected rows in list order, each with a leading comma and
        // space that is cut off below. Example: keys 3 and 9 with labels Alpha and Beta give
        // Alpha, Beta and 3, 9.
        for (int i = 0; i < this.mSelection.length; i++)
            if (this.mSelection[i]) {
                if(this.itemsValue[i] instanceof String) {
                    values += ", " + this.itemsValue[i];
                }
                else{
                    HashMap<String, Object> map = (HashMap<String, Object>)this.itemsValue[i];
                    values += ", " + map.get("name");
                }
                ids += ", " + this.itemsKey[i];
            }
        if (!values.equals(""))
            values = values.substring(2);
        if (!ids.equals(""))
            ids = ids.substring(2);

        // Rebuilds the selected entries from the joined IDs, trimming each part; with nothing
        // selected the tag is set to null.
        LinkedHashMap<String, Object> sItems = null;
        if (!ids.equals("")) {
            sItems = new LinkedHashMap<>();
            String[] arr = ids.split(",");
            for (int k = 0; k < arr.length; k++)
                sItems.put(arr[k].trim(), this.items.get(arr[k].trim()));
        }
        // The tag carries the selected key-to-value map, the text shows the joined labels, and
        // setSelectedIDValue receives the joined IDs with their labels.
        editText.setTag(sItems);
        editText.setText(values);
        editText.setSelectedIDValue(ids, values);
        // Single-select closes after a choice unless the block above rebuilt the list; newlyOpen
        // is then reset for the next event.
        if (!this.multiSelect && this.newlyOpen)
            this.dismiss();
        this.newlyOpen = true;
    }

    private void searchText(String text) {
        // Removing the adapter blanks the list while a request is pending; if the response yields
        // no items, setItems returns early and the list stays empty.
        listView.setAdapter(null);
        // An empty type or an empty query skips the request and restores defaultItems.
        if (this.type.equals("") || text.equals("")) {
            this.setItems(this.defaultItems);
            return;
        }
        // Sends type, query text, city ID and parent as name-value pairs; listListener or
        // errorListener receives the outcome.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("type", this.getType()));
        params.add(new BasicNameValuePair("q", text));
        params.add(new BasicNameValuePair("cityId", "" + getCityId()));
        params.add(new BasicNameValuePair("parent", getParent()));
        IProcess.getResult(listListener, errorListener, params, "IRX_DD_LIST_");
    }

    /**
     * Turns a search response into a fresh item map and passes it to setItems. Only a message of
     * success is parsed, but any other response still replaces items with an empty map. The JSON
     * type of data, and for objects the dialog type, decide which branch parses it.
     */
    Response.Listener<JSONObject> listListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {
            items = new LinkedHashMap<>();
            noResultView.setVisibility(View.GONE);
            if (obj != null && obj.optString("message").equalsIgnoreCase("success")) {
                // An array is read as localities whatever the dialog type, sorted by title.
                Object autoSuggestData = obj.opt("data");
                if(autoSuggestData!= null && autoSuggestData instanceof JSONArray) {
                    JSONArray locationList = (JSONArray) autoSuggestData;
                    HashMap<String, Object> map1;
                    KEY_NAME = "title";
                    JSONArray source = locationList;
                    JSONArray sortedJsonArray = new JSONArray();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    // Elements that are not JSON objects make getJSONObject throw; they are logged
                    // and left out.
                    for (int i = 0; i < source.length(); i++) {
                        try {
                            jsonValues.add(source.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Compares KEY_NAME values with String.compareTo, so the order is
                    // case-sensitive and a missing or non-string value counts as an empty string
                    // and sorts first.
                    Collections.sort( jsonValues, (JSONObject a, JSONObject b) -> {
                            String valA = new String();
                            String valB = new String();

                            try {
                                if (a.opt(KEY_NAME) instanceof String) valA = a.getString(KEY_NAME);
                                if (b.opt(KEY_NAME) instanceof String) valB = b.getString(KEY_NAME);
                            }
                            catch (JSONException e) {
                            }
                            return valA.compareTo(valB);
                    });
                    for (int i = 0; i < jsonValues.size(); i++) {
                        sortedJsonArray.put(jsonValues.get(i));
                    }
                    // Each entry is keyed by id, and its label joins title and city name, so title
                    // Park Road with city Springfield gives Park Road, Springfield.
                    for (int i = 0; i < sortedJsonArray.length(); i++) {
                        JSONObject localityObj = (JSONObject) sortedJsonArray.opt(i);
                        String key = "" + localityObj.optString("id");
                        map1 = new HashMap<>();
                        map1.put("id", key);
                        map1.put("name", localityObj.optString("title") + ", " + localityObj.optString("city_name"));
                        map1.put("localityID", "" + localityObj.optString("id"));
                        map1.put("localityName", "" + localityObj.optString("title"));
                        map1.put("cityID", "" + localityObj.optString("cityId"));
                        map1.put("cityName", "" + localityObj.optString("city_name", ""));
                        map1.put("type", "location");
                        items.put(key, map1);
                    }
                }
                else if(autoSuggestData!= null && autoSuggestData instanceof JSONObject && type.equalsIgnoreCase("project")){
                    JSONObject projectObj = (JSONObject)autoSuggestData;
                    JSONArray projectsJsonArray = new JSONArray();
                    if(projectObj != null && projectObj.has("projects") && projectObj.optJSONArray("projects") != null && projectObj.optJSONArray("projects").length() > 0){
                        JSONArray projectsListData = projectObj.optJSONArray("projects");
                        for(int i = 0; i < projectsListData.length(); i++){
                            projectsJsonArray.put(projectsListData.opt(i));
                        }
                    }
                    HashMap<String, Object> map1;
                    KEY_NAME = "name";
                    JSONArray source = projectsJsonArray;
                    JSONArray sortedJsonArray = new JSONArray();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    for (int i = 0; i < source.length(); i++) {
                        try {
                            jsonValues.add(source.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort( jsonValues, (JSONObject a, JSONObject b) -> {
                            String valA = new String();
                            String valB = new String();
                            try {
                                if (a.opt(KEY_NAME) instanceof String) valA = a.getString(KEY_NAME);
                                if (b.opt(KEY_NAME) instanceof String) valB = b.getString(KEY_NAME);
                            }
                            catch (JSONException e) {
                            }
                            return valA.compareTo(valB);
                    });
                    for (int i = 0; i < jsonValues.size(); i++) {
                        sortedJsonArray.put(jsonValues.get(i));
                    }
                    for (int i = 0; i < sortedJsonArray.length(); i++) {
                        JSONObject localityObj = (JSONObject) sortedJsonArray.opt(i);
                        String key;
                        // Records with a non-empty locality become project entries keyed by plain
                        // id and labelled name, locality; the rest become location entries keyed
                        // by l plus id, so id 42 gives l42 and cannot collide with a project keyed
                        // 42. City fields come from this dialog, not the response.
                        if(localityObj.has("locality") && !TextUtils.isEmpty(localityObj.optString("locality"))) {
                            key = localityObj.optString("id");
                            map1 = new HashMap<>();
                            map1.put("id", key);
                            map1.put("name", localityObj.optString("name") + ", " + localityObj.optString("locality"));
                            map1.put("localityID", "");
                            map1.put("localityName", localityObj.optString("locality"));
                            map1.put("cityID", "" + getCityId());
                            map1.put("cityName", "" + getCityName());
                            map1.put("type", "project");
                        }
                        else{
                            key = "l"+localityObj.optString("id");
                            map1 = new HashMap<>();
                            map1.put("id", key);
                            map1.put("name", localityObj.optString("name"));
                            map1.put("localityID", "" + localityObj.optString("id"));
                            map1.put("localityName", localityObj.optString("name"));
                            map1.put("cityID", "" + getCityId());
                            map1.put("cityName", "" + getCityName());
                            map1.put("type", "location");
                        }
                        items.put(key, map1);
                    }
                }
                else if(autoSuggestData!= null && autoSuggestData instanceof JSONObject && type.equalsIgnoreCase("project_location")){
                    JSONObject projectLocationObj = (JSONObject)autoSuggestData;
                    JSONArray projectsLocalitiesList = new JSONArray();
                    if(projectLocationObj != null && projectLocationObj.has("projects") && projectLocationObj.optJSONArray("projects") != null && projectLocationObj.optJSONArray("projects").length() > 0){
                        JSONArray projectsList = projectLocationObj.optJSONArray("projects");
                        for(int i = 0; i < projectsList.length(); i++){
                            projectsLocalitiesList.put(projectsList.opt(i));
                        }
                    }
                    if(projectLocationObj != null && projectLocationObj.has("localities") && projectLocationObj.optJSONArray("localities") != null && projectLocationObj.optJSONArray("localities").length() > 0){
                        JSONArray localitiesList = projectLocationObj.optJSONArray("localities");
                        for(int i = 0; i < localitiesList.length(); i++){
                            projectsLocalitiesList.put(localitiesList.opt(i));
                        }
                    }

                    HashMap<String, Object> map1;
                    KEY_NAME = "name";
                    JSONArray source = projectsLocalitiesList;
                    JSONArray sortedJsonArray = new JSONArray();
                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    for (int i = 0; i < source.length(); i++) {
                        try {
                            jsonValues.add(source.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort( jsonValues, (JSONObject a, JSONObject b) -> {
                            String valA = new String();
                            String valB = new String();
                            try {
                                if (a.opt(KEY_NAME) instanceof String) valA = a.getString(KEY_NAME);
                                if (b.opt(KEY_NAME) instanceof String) valB = b.getString(KEY_NAME);
                            }
                            catch (JSONException e) {
                            }
                            return valA.compareTo(valB);
                    });
                    for (int i = 0; i < jsonValues.size(); i++) {
                        sortedJsonArray.put(jsonValues.get(i));
                    }
                    for (int i = 0; i < sortedJsonArray.length(); i++) {
                        JSONObject localityObj = (JSONObject) sortedJsonArray.opt(i);
                        String key;
                        if(localityObj.has("locality") && !TextUtils.isEmpty(localityObj.optString("locality"))) {
                            key = localityObj.optString("id");
                            map1 = new HashMap<>();
                            map1.put("id", key);
                            map1.put("name", localityObj.optString("name") + ", " + localityObj.optString("locality"));
                            map1.put("localityID", "");
                            map1.put("localityName", localityObj.optString("locality"));
                            map1.put("cityID", "" + getCityId());
                            map1.put("cityName", "" + getCityName());
                            map1.put("type", "project");
                        }
                        else{
                            key = "l"+localityObj.optString("id");
                            map1 = new HashMap<>();
                            map1.put("id", key);
                            map1.put("name", localityObj.optString("name"));
                            map1.put("localityID", "" + localityObj.optString("id"));
                            map1.put("localityName", localityObj.optString("name"));
                            map1.put("cityID", "" + getCityId());
                            map1.put("cityName", "" + getCityName());
                            map1.put("type", "location");
                        }
                        items.put(key, map1);
                    }
                }
            }
            // Runs for every response; an empty map leaves the list cleared by searchText.
            CustomDialog.this.setItems(items);
        }
    };

    /**
     * Binds rows from the parallel arrays; a position is an index into itemsKey, itemsValue and
     * mSelection.
     */
    public class MyAdapter extends BaseAdapter {

        private static final String TAG = "IrxAgentAdapter";

        @Override
        public int getCount() {
            return CustomDialog.this.itemsValue.length;
        }

        @Override
        public Object getItem(int position) {
            return CustomDialog.this.items.get(CustomDialog.this.itemsKey[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder tag, so every field is
            // set again below because a reused row still shows its previous position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) CustomDialog.this.getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.dialog_combo_row, null);
                viewHolder = new ViewHolder();
                viewHolder.text1 = v.findViewById(com.google.android.gms.R.id.text1);
                viewHolder.text2 = v.findViewById(android.support.design.R.id.text2);
                viewHolder.checkBox1 = v.findViewById(R.id.checkBox1);
                viewHolder.image = v.findViewById(R.id.item_icon);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            String text;
            // A String value is its own label; any other value is read as a map and labelled by
            // its name entry.
            if (CustomDialog.this.itemsValue[position] instanceof String) {
                text = CustomDialog.this.itemsValue[position].toString();
            } else {
                HashMap<String, Object> map = (HashMap<String, Object>) CustomDialog.this.itemsValue[position];
                text = (String) map.get("name");
            }
            viewHolder.text1.setText(text);
            // The listener is detached while setChecked runs, so binding a row does not call
            // onSelect.
            viewHolder.checkBox1.setOnCheckedChangeListener(null);
            viewHolder.checkBox1.setChecked(CustomDialog.this.mSelection[position]);
            viewHolder.checkBox1.setOnCheckedChangeListener(listener);
            // With moreFeature, map values fill the second line from desc and pick an icon by
            // type: project gets the project icon, anything else the location icon.
            if(moreFeature && CustomDialog.this.itemsValue[position] instanceof HashMap){
                Resources res = APP.getContext().getResources();
                HashMap<String, Object> map = (HashMap<String, Object>) CustomDialog.this.itemsValue[position];
                if(map != null) {
                    viewHolder.text2.setText((String) map.get("desc"));
                    if ( map.get("type").equals("project")) {
                        viewHolder.image.setImageDrawable(res.getDrawable(R.drawable.ic_project));
                    } else {
                        viewHolder.image.setImageDrawable(res.getDrawable(R.drawable.ic_location));
                    }
                    viewHolder.text2.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.text2.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.GONE);
            }
            // Single-select rows hide the checkbox, so taps go only through the list's item click
            // handler.
            if (!CustomDialog.this.multiSelect)
                viewHolder.checkBox1.setVisibility(View.GONE);
            viewHolder.value = text;
            viewHolder.key = CustomDialog.this.itemsKey[position];
            // This position string is what CheckListener hands to onSelect; row 4 is tagged 4.
            viewHolder.checkBox1.setTag(position + "");
            return v;
        }
    }

    /**
     * Every checkbox change, whether from a tap, from onItemClick or from onSelect unchecking
     * another row, calls onSelect with that checkbox's position tag.
     */
    class CheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CustomDialog.this.onSelect(buttonView.getTag());
        }
    }

    /**
     * Holds a row's views plus its label and key, and is stored as the row view's tag.
     */
    class ViewHolder {
        public String value;
        public TextView text1;
        public TextView text2;
        public ImageView image;
        public CheckBox checkBox1;
        public String key;
    }
}
