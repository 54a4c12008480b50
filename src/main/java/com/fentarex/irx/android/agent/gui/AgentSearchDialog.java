/*
 * A dialog that searches agents as the user types and hands the picked entries to a callback.
 * Every text change sends a key-value list request through IProcess, and its response goes to
 * setItems, which rebuilds parallel key, value and selection arrays and a fresh
 * AgentSearchAdapter. Tapping a row flips that row's hidden checkbox. Its change listener calls
 * onSelect, which toggles the selection, joins the selected keys and values, passes them to the
 * OnAgentSearchListener and dismisses the dialog. Request failures show a toast.
 */
package com.fentarex.irx.android.agent.gui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes the callback.
 */
@SuppressLint("ValidFragment")
public class AgentSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
	public interface OnAgentSearchListener
	{
		/**
		 * Receives the comma-separated selected keys and values in matching order; both are empty
		 * strings when nothing is selected.
		 */
		void onAgentSearchSubmit(String key, String value);
	}

	@SuppressWarnings("unused")
	private static final String TAG = "CustomDialog3";

	private LinkedHashMap<String, Object> items;
	/**
	 * These start empty so the adapter reports zero rows before the first response; after
	 * setItems, itemsKey[i], itemsValue[i] and mSelection[i] describe the same row, in the map's
	 * iteration order.
	 */
	private String[] itemsKey = {};
	private String[] itemsValue = {};
	private boolean[] mSelection;
	private final OnAgentSearchListener callback;
	private CustomEditText editText;
	private AgentSearchAdapter adapter;
	private final boolean multiSelect = false;
	private ListView listView;
	/**
	 * Listeners registered through setOnItemClickListener, reapplied to the ListView each time
	 * setItems runs.
	 */
	private final ArrayList<AdapterView.OnItemClickListener> listeners = new ArrayList<>();
	private final CheckListener listener = new CheckListener();

	public AgentSearchDialog(OnAgentSearchListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.dialog_combo3, container,	false);
		listView = (ListView) rootView.findViewById(R.id.list);
		EditText searchBox = (EditText)rootView.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A request is sent on every keystroke with type AGENT, an empty parent and the
				// whole current text as q.
				ArrayList<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("type", "AGENT"));
				params.add(new BasicNameValuePair("parent", ""));
				params.add(new BasicNameValuePair("q", s.toString()));
				IProcess.getKVList(createAgentKVListener(), createKVErrorListener(), params);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.btn_dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		ImageButton resetButton = (ImageButton)rootView.findViewById(R.id.btn_dialog_reset);
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the box fires onTextChanged, so a reset also sends a search with an
				// empty q.
				searchBox.setText("");
			}
		});

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An adapter is attached at once so the list shows zero rows until setItems replaces it.
		adapter = new AgentSearchAdapter();
		listView.setAdapter(adapter);
		return rootView;
	}

	class CheckListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked)
		{
			// The tag holds the row position as a string, set in getView.
			onSelect(((CheckBox) btn).getTag());
		}
	}

	public static class ViewHolder
	{
		public TextView text1;
		public TextView text2;
		public CheckBox checkBox1;
		public String key;
		public String value;
	}

	public class AgentSearchAdapter extends BaseAdapter
	{
		private static final String TAG = "AgentSearchAdapter";

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dialog_combo_row, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) v.findViewById(com.google.android.gms.R.id.text1);
				holder.checkBox1 = (CheckBox) v.findViewById(R.id.checkBox1);
				// The checkbox is hidden but still holds the row's selection state and drives
				// onSelect through its listener.
				holder.checkBox1.setVisibility(View.GONE);
				v.setTag(holder);
			}

			else
			{
				holder = (ViewHolder) v.getTag();
			}

			String text = itemsValue[position].toString();
			holder.text1.setText(text);
			holder.checkBox1.setOnCheckedChangeListener(listener);
			holder.checkBox1.setChecked(mSelection[position]);
			holder.value = text;
			holder.key = itemsKey[position];
			// The position is stored as text; onSelect parses it back with Integer.parseInt.
			holder.checkBox1.setTag("" + position);
			return v;
		}

		@Override
		public int getCount()
		{
			return itemsValue.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the original map value for the row's key rather than the String held in
			// itemsValue.
			return items.get(itemsKey[position]);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	public void setItems(LinkedHashMap<String, Object> _items)
	{
		// A null or empty response leaves the previous list and arrays in place.
		if (_items == null || _items.size() == 0)
			return;

		items = _items;
		itemsValue = new String[_items.size()];
		itemsKey = new String[_items.size()];
		// Every new result set starts with nothing selected.
		mSelection = new boolean[itemsValue.length];
		Arrays.fill(mSelection, false);

		int i = 0;
		// Values are cast to String, so a non-string value in the response throws
		// ClassCastException.
		for (Object o: _items.values())
			itemsValue[i++] = (String) o;

		i = 0;
		for (String obj: _items.keySet())
			itemsKey[i++] = obj;

		adapter = new AgentSearchAdapter();
		// A ListView keeps a single OnItemClickListener, so any listener registered through
		// setOnItemClickListener replaces this dialog's own handler, and the last one registered
		// wins.
		listView.setOnItemClickListener(this);

		for (AdapterView.OnItemClickListener listener: listeners)
			listView.setOnItemClickListener(listener);

		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		// Applied at once when the list exists and remembered so setItems reapplies it; the same
		// listener is stored only once.
		if (listView != null)
			listView.setOnItemClickListener(listener);
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
		// Sets the checkbox to the opposite of the stored state; the resulting change event, not
		// this method, updates mSelection through onSelect.
		checkBox1.setChecked(!mSelection[position]);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	private void onSelect(Object position)
	{
		// Example: with keys k1, k2, k3, values A, B, C and rows 0 and 2 selected, the loop builds
		// ", A, C" and ", k1, k3", and substring(2) drops the leading separator to give "A, C" and
		// "k1, k3".
		String ids = "";
		String values = "";
		// A null tag skips the toggle and only reports the current selection.
		if (position != null)
			if(position != null)
				mSelection[Integer.parseInt(position.toString())] = !mSelection[Integer.parseInt(position.toString())];

		for (int i = 0; i < mSelection.length; i++)
		{
			if (mSelection[i])
			{
				values += ", " + itemsValue[i];
				ids += ", " + itemsKey[i];
			}
		}
		if (!values.equals(""))
			values = values.substring(2);
		if (!ids.equals(""))
			ids = ids.substring(2);

		// Every selection change reports to the callback and then closes the dialog.
		callback.onAgentSearchSubmit(ids, values);
		dismiss();
	}

	private Response.Listener<LinkedHashMap<String, Object>> createAgentKVListener()
	{
		return new Response.Listener<LinkedHashMap<String, Object>>()
		{
			@Override
			public void onResponse(LinkedHashMap<String, Object> response)
			{
				setItems(response);
			}
		};
	}

	private Response.ErrorListener createKVErrorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Failures show a long toast through the application context.
				Toast.makeText(APP.getContext(), "Items cann't added", Toast.LENGTH_LONG).show();
			}
		};
	}
}
