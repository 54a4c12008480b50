/*
 * A TextView shows the names of the chosen entries from a JSON item list. Tapping it opens a
 * full-screen dialog that lists the items for single or multiple choice. Items come from init or
 * setItems; in dynamic mode they come instead from a Volley request made through
 * IProcess.getDDList, whose reply arrives in onResponse or onErrorResponse. The selection is held
 * in selectedKeys, selectedValues and selectedItems, and each change to them calls refresh, which
 * rebuilds the text and notifies OnValueChangeListener. The dialog fragment fills in the combo's
 * view fields when it creates its view, and search, setItems and the response handlers use those
 * fields afterwards.
 */
package com.fentarex.irx.android.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.utils.ICPLUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IComboBox extends TextView implements AdapterView.OnItemClickListener,
	Response.Listener<JSONObject>, Response.ErrorListener {

	protected static final String TAG = IComboBox.class.getSimpleName();
	private FragmentManager fragmentManager;
	/**
	 * In multiselect mode the rows show checkboxes and the dialog stays open, while single-select
	 * mode closes the dialog on a pick.
	 */
	private boolean multiselect = false;
	/**
	 * When set, the search box is shown and items are loaded from the server for each keyword, not
	 * taken from init.
	 */
	private boolean dynamic = false;
	@SuppressWarnings("unused")
	private boolean addMaster = true;
	/**
	 * Each entry is expected to be a JSON object with "id" and "name" and optionally "title",
	 * "desc" and "type"; rows read it by position.
	 */
	private JSONArray items = new JSONArray();
	/**
	 * Record objects keyed by their "id", kept in insertion order; refresh also adds entries found
	 * through selectedKeys.
	 */
	private Map<Integer, Object> selectedItems = new LinkedHashMap<Integer, Object>();
	private String parentID = "";
	private String type = "";
	/**
	 * oldKeywords is the last keyword string sent to the server and newKeywords the latest one
	 * asked for; onResponse compares the two to decide whether to search again.
	 */
	private String oldKeywords = "";
	private String newKeywords = "";
	private Set<Integer> defaultKeys = new HashSet<Integer>();
	private Set<String> defaultValues = new HashSet<String>();
	/**
	 * When selectedValues is non-empty, refresh uses it for the displayed text; otherwise names
	 * are looked up in items by selectedKeys.
	 */
	private Set<Integer> selectedKeys = new HashSet<Integer>();
	private Set<String> selectedValues = new HashSet<String>();
	private OnValueChangeListener OnValueChangeListener;
	/**
	 * These views belong to the dialog layout and stay null until the fragment's onCreateView
	 * assigns them.
	 */
	private LinearLayout searchBox;
	private EditText searchText;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView noResultView;
	
	public IComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IComboBox(Context context) {
		super(context);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Drops the manager when the view leaves the window, so the combo keeps no manager of a
		// closed screen; init or setFragmentManager sets a new one.
		fragmentManager = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		// Only inflated combos pass through onFinishInflate, so a combo built in code gets no
		// click handler from here.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog();
			}
		});
		super.onFinishInflate();
	}
	
	public void init(FragmentManager fragmentManager, boolean multiSelect, JSONArray items){
		// No type and not dynamic, so this combo never queries the server.
		init(fragmentManager, "", false, multiSelect, items);
	}
	
	public void init(FragmentManager fragmentManager, String type, boolean dynamic, boolean multiSelect, JSONArray items){
		this.type = type;
		this.dynamic = dynamic;
		this.multiselect = multiSelect;
		this.fragmentManager = fragmentManager;
		// A null array keeps whatever items were already set.
		if(items != null) this.setItems(items);
	}
	
	public void openDialog() {
		if(!ICPLUtils.isAny(fragmentManager)){
			// If the fragment still holds a dialog, that dialog is shown again; otherwise the
			// fragment is styled and shown through the manager.
			if (dialogFragment.getDialog() != null){
				dialogFragment.getDialog().show();
			}else{
				dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);
				dialogFragment.show(fragmentManager, "");
			}
			// Each opening of a dynamic combo runs an empty-keyword search, which empties the list
			// and requests the unfiltered list; on the first opening the list view may not exist
			// yet, so only the request is sent.
			if (dynamic) search("");
		}
	}

	/**
	 * One fragment instance serves every opening of this combo.
	 */
	private final ComboDialogFragment dialogFragment = new ComboDialogFragment(this);

	/**
	 * The combo's list dialog. A public static class, as the fragment manager requires of the
	 * fragments it adds.
	 */
	public static class ComboDialogFragment extends DialogFragment {
		private final IComboBox combo;

		public ComboDialogFragment(IComboBox combo) {
			this.combo = combo;
		}

		/** The fragment manager's own, when it restores the dialog in a recreated activity. */
		public ComboDialogFragment() {
			this(null);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A restored dialog has no combo; it closes unshown, and the recreated combo opens its own.
			if (combo == null) {
				setShowsDialog(false);
				dismiss();
				return null;
			}
			View rootView = inflater.inflate(R.layout.common_dialog_combo, container, false);
			// Window features are requested here, before the fragment gives this view to the
			// dialog as its content.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Publishing the dialog's views into the combo lets search, setItems and the response
			// handlers update the open list.
			combo.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
			combo.searchText = (EditText) rootView.findViewById(R.id.search_text);
			combo.searchBox = (LinearLayout) rootView.findViewById(R.id.search_box);
			combo.listView = (ListView) rootView.findViewById(R.id.list);
			combo.noResultView = (TextView) rootView.findViewById(R.id.no_record);
			if(combo.dynamic) combo.searchBox.setVisibility(View.VISIBLE); else combo.searchBox.setVisibility(View.GONE);
			
			TextView close = (TextView) rootView.findViewById(R.id.btn_dialog_close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			TextView clear = (TextView) rootView.findViewById(R.id.btn_dialog_reset);
			clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					combo.reset();
					// After a reset, a single-select dialog closes, while a multiselect one stays
					// open and redraws its checkboxes as cleared.
					if (!combo.multiselect) dismiss(); else combo.adapter.notifyDataSetChanged(); 
				}
			});
			
			TextView title=(TextView)rootView.findViewById(android.support.design.R.id.title);
			// For example a type of "LEAD_SOURCE" gives the title "REQUIREMENT SOURCE".
			title.setText(combo.type.replace("LEAD", "REQUIREMENT").replaceAll("_", " "));
			
			combo.listView.setOnItemClickListener(combo);
			combo.searchText.setVisibility(combo.dynamic?View.VISIBLE:View.GONE);
			combo.searchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) {
            	// The search runs 100 ms after each edit and reads the box at that moment; search
            	// remembers the latest keywords even when it skips a call, so onResponse can
            	// repeat it.
            	new Handler().postDelayed(new Runnable() {						
					@Override
					public void run() {
						combo.search(combo.searchText.getText().toString());
					}
				}, 100);
            }
        });
			return rootView;
		}
		
		@Override
		public void onResume() {
			// Rebinding the adapter on each resume makes the list draw from the current items and
			// selection.
			refresh();
			super.onResume();
		}
		
		public void refresh() {
			combo.listView.setAdapter(null);
			combo.listView.setAdapter(combo.adapter);
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Closing the dialog refreshes the combo's text and fires its value-change listener.
			combo.refresh();
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final View v;
			// A new row gets its views and its checkbox listener once; the listener reads
			// holder.record when it fires, so a recycled row acts on the record it shows at that
			// time.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) APP.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi	.inflate(R.layout.common_dialog_combo_row, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) v.findViewById(com.google.android.gms.R.id.text1);
				holder.text2 = (TextView) v.findViewById(android.support.design.R.id.text2);
				holder.text3 = (TextView) v.findViewById(R.id.text3);
				holder.checkBox = (CheckBox) v.findViewById(R.id.check_box);
				holder.image = (ImageView) v.findViewById(R.id.item_icon);
				v.setTag(holder);

				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						JSONObject o = holder.record;
						if (multiselect) {
							if (isChecked) addSelectedItem(o);
							else removeSelectedItem(o);
						} else if (buttonView.isPressed()) {
							setSelectedItem(o);
						}
					}
				});
				
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			
			// If the entry at this position is not a JSON object, the row keeps the content it
			// already had.
			JSONObject record = items.optJSONObject(position);
			if (record != null) {
				holder.record = record;
				String ID = record.optString("id", "");
				String name = record.optString("name", "");
				String title = record.optString("title", "");
				String desc = record.optString("desc", "");
				holder.text1.setText(name);
				if (ICPLUtils.isAny(desc))
					holder.text2.setVisibility(View.GONE);
				else {
					holder.text2.setVisibility(View.VISIBLE);
					holder.text2.setText(desc);
				}
				if (ICPLUtils.isAny(title))
					holder.text3.setVisibility(View.GONE);
				else {
					holder.text3.setVisibility(View.VISIBLE);
					holder.text3.setText(title);
				}
				// The row is checked when its "id", converted by ICPLUtils.toInteger, is in
				// selectedKeys.
				holder.checkBox.setChecked(selectedKeys.contains(ICPLUtils.toInteger(ID)));
				if (multiselect) holder.checkBox.setVisibility(View.VISIBLE);
				else holder.checkBox.setVisibility(View.GONE);
				
				Resources res = APP.getContext().getResources();
				// Only PROJECT_LOCATION rows set the icon, choosing by the record's "type"; for
				// other types the icon keeps the layout's own visibility.
				if(type.equals("PROJECT_LOCATION")){
					holder.image.setVisibility(View.VISIBLE);
					if(record.optString("type","").equals("project"))
						holder.image.setImageDrawable(res.getDrawable(R.drawable.project));
					else
						holder.image.setImageDrawable(res.getDrawable(R.drawable.location));
				}
			}
			return v;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};

	/**
	 * Caches a row's views and the record bound to it; onItemClick and the checkbox listener get
	 * it from the row's tag.
	 */
	class ViewHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public CheckBox checkBox;
		public ImageView image;
		public String key;
		public String value;
		public JSONObject record;
	}
	
	public void reset(){
		selectedItems.clear();
		selectedKeys.clear();
		selectedValues.clear();
		// Because refresh refills empty keys from defaultKeys, a reset returns to the defaults
		// when there are any. For example, with defaultKeys {3} the text then shows the name of
		// item 3.
		refresh();
	}
	
	/**
	 * Non-empty selectedValues are shown as they are. Otherwise each key (defaults if there are
	 * none) is matched against each item's "id", collecting names and filling selectedItems. The
	 * listener fires on every call, even when nothing changed.
	 */
	private void refresh(){
		List<Object> value = new LinkedList<Object>();
		if (selectedValues.size() == 0) {
			if (selectedKeys.size() == 0) selectedKeys.addAll(defaultKeys);
			for (Integer key : selectedKeys) {
				for (int i = 0; i < items.length(); i++) {
					try {
						JSONObject o = (JSONObject) items.get(i);
						if (o.optInt("id", 0) == key) {
							value.add(o.optString("name", ""));
							selectedItems.put(key, o);
						}
					} catch (Exception e) {}
				}
			}
		} else {
			value.addAll(selectedValues);
		}
		
		setText(ICPLUtils.toString(value));
		if (OnValueChangeListener != null)
			OnValueChangeListener.onChange(IComboBox.this);
	}

	public String getDefaultKeys() {
		return ICPLUtils.toString(defaultKeys);
	}
	
	public String getDefaultValues() {
		return ICPLUtils.toString(defaultValues);
	}

	public void setDefaultKeys(Set<Integer> defaultKeys) {
		if(ICPLUtils.isAny(defaultKeys)) return;
		this.defaultKeys = defaultKeys;
	}
	
	public void setDefaultKeys(String ids) {
		// A null or empty string keeps the current defaults.
		if(ids==null || ids.equals("")) return; 
		this.defaultKeys = ICPLUtils.toIntSet(ids);
	}

	public void setDefaultValues(Set<String> defaultValues) {
		if(ICPLUtils.isAny(defaultValues)) return;
		this.defaultValues = defaultValues;
	}

	public void setDefaultValues(String ids) {
		if(ICPLUtils.isAny(ids)) return; 
		this.defaultValues = ICPLUtils.toSet(ids);
	}

	public String getSelectedKeys() {
		return ICPLUtils.toString(selectedKeys);
	}
	
	public int getSelectedKey() {
		// Converts the joined key string to one int, which fits a single selection.
		return ICPLUtils.toInteger(getSelectedKeys());
	}

	public void setSelectedKeys(String ids) {
		this.selectedKeys = ICPLUtils.toIntSet(ids);
		// Values are cleared so that the text is rebuilt from the new keys.
		selectedValues.clear();
		refresh();
	}
	
	public void setSelectedKey(int id) {
		selectedKeys.clear();
		selectedKeys.add(id);
		selectedValues.clear();
		refresh();
	}

	public String getSelectedValues() {
		return ICPLUtils.toString(selectedValues);
	}

	public void setSelectedValues(String values) {
		this.selectedValues = ICPLUtils.toSet(values);
		refresh();
	}
	
	public void setSelectedValue(String value) {
		selectedValues.clear();
		selectedValues.add(value);
		refresh();
	}

	public void setSelectedKeyValues(String keys, String values) {
		// Keys go first because setSelectedKeys clears the values. The listener therefore fires
		// twice, and the text ends up built from the values.
		setSelectedKeys(keys);
		setSelectedValues(values);
	}
	public void setSelectedKeyValue(int key, String value) {
		setSelectedKey(key);
		setSelectedValues(value);
	}

	public boolean isMultiselect() {
		return multiselect;
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		if(items==null) return;
		this.items = items;
		// For an empty array the adapter is detached and reattached so an open list drops its
		// rows. The current selection is left as it was.
		if(this.items.length()==0 && listView!=null){
			listView.setAdapter(null);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void setItems(String items) {
		if(ICPLUtils.isAny(items)) return;
		setItems(IRXUtils.toJSONArray(items));
	}

	public Map<Integer, Object> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(Map<Integer, Object> selectedItems) {
		this.selectedItems = selectedItems;
		// The keys are copied from the map, so the key set can be added to like the other sets.
		this.selectedKeys = new HashSet<Integer>(selectedItems.keySet());
		refresh();
	}
	
	public void setSelectedItem(JSONObject o) {
		selectedItems.clear();
		selectedKeys.clear();
		selectedValues.clear();
		addSelectedItem(o);
	}
	
	/**
	 * A record without "id" is stored under 0, and one without "name" adds an empty string to the
	 * values.
	 */
	public void addSelectedItem(JSONObject o) {
		selectedItems.put(o.optInt("id", 0), o);
		selectedKeys.add(o.optInt("id", 0));
		selectedValues.add(o.optString("name"));
		refresh();
	}
	
	public void removeSelectedItem(JSONObject o) {
		selectedItems.remove(o.optInt("id", 0));
		selectedKeys.remove(o.optInt("id", 0));
		// Values are a set, so two items with the same name share one entry, and removing either
		// one removes it.
		selectedValues.remove(o.optString("name"));
		refresh();
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSelectedKeys(Set<Integer> selectedKeys) {
		this.selectedKeys = selectedKeys;
		selectedValues.clear();
		refresh();
	}

	public OnValueChangeListener getOnValueChangeListener() {
		return OnValueChangeListener;
	}

	public void setOnValueChangeListener(
			OnValueChangeListener onValueChangeListener) {
		OnValueChangeListener = onValueChangeListener;
	}
	
	public interface OnValueChangeListener {
		void onChange(IComboBox source);
	}
	
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		// A missing RECORD_LIST makes setItems keep the array that search emptied, so the list
		// stays empty and the no-result view appears.
		progressBar.setVisibility(View.GONE);
		JSONArray items = response.optJSONArray("RECORD_LIST");
		setItems(items);
		if (items == null || items.length() == 0) noResultView.setVisibility(View.VISIBLE); 
		else noResultView.setVisibility(View.GONE);
		// keywords changed while the request was running: search again
		if (!newKeywords.equals(oldKeywords)) {
			oldKeywords = newKeywords;
			search(newKeywords);
		}
	}
	
	
	/**
	 * Does nothing unless dynamic. It skips the request while a previous one is in flight, and
	 * otherwise empties the list and, when a type is set, sends type, keywords and parentID.
	 */
	private void search(String keywords) { 
		if(dynamic){
			// This is stored before the in-flight check so that a skipped keyword is not lost.
			newKeywords = keywords;
			if(noResultView!=null) noResultView.setVisibility(View.GONE);
			
			if(!ICPLUtils.isAny(progressBar) && progressBar.getVisibility() == View.VISIBLE) 
				return;
			
			if(!ICPLUtils.isAny(listView)){
				listView.setAdapter(null);
				items= new JSONArray();
				listView.setAdapter(adapter);
			}
			
			if(!ICPLUtils.isAny(type)){
				HashMap<String,Object> url = new HashMap<String, Object>();
				url.put("type", type);
				url.put("q", keywords);
				url.put("parent", parentID);
				if(!ICPLUtils.isAny(progressBar)) progressBar.setVisibility(View.VISIBLE);
				IProcess.getDDList(this, this, url);
				oldKeywords = keywords;
			}
			
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (progressBar != null) progressBar.setVisibility(View.GONE);
		if (noResultView != null) noResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewHolder holder = (ViewHolder) view.getTag();
		JSONObject o = holder.record;
		if (multiselect) {
			// The checkbox's own listener also reacts to this setChecked, and the add or remove
			// that follows leaves the same state, since both work on sets and maps.
			holder.checkBox.setChecked(!(holder.checkBox.isChecked()));
			if (holder.checkBox.isChecked()) addSelectedItem(o);
			else removeSelectedItem(o);
		} else {
			setSelectedItem(o);
			// Dismissing the dialog triggers onDismiss, which refreshes the text once more.
			dialogFragment.dismiss();
		}
	}
}
