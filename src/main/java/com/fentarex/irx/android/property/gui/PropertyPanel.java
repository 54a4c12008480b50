/*
 * Shows one record of the PROPERTY module full screen. onCreate reads the "id" extra, requests the
 * record through IProcess.getRecord and sets up a tab host with a single Details tab. When the
 * reply arrives, onResponse fills the contact and property texts, sends MORE_DATA to the detail
 * fragment, loads the image pager and wires the like and call buttons. detailHTML and
 * detailFragment can be set in either order, and whichever setter runs second hands the HTML to
 * the fragment. imageList starts empty so onResume can build the pager before any reply.
 */
package com.fentarex.irx.android.property.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.property.adapter.ImageAdapter;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.viewpager.InfinitePagerAdapter;
import com.fentarex.irx.android.viewpager.InfiniteViewPager;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPanel extends FragmentActivity implements
		TabHost.OnTabChangeListener, Response.Listener<JSONObject>, Response.ErrorListener {
	private TextView type, agentName, company, property, location;
	private LinearLayout back;
	private ImageButton call, chat, like;
	private ImageView agentPic;
	private FragmentTabHost mTabHost;
	/**
	 * Last HTML received for the details tab; it is null until setDetailHTML runs.
	 */
	public String detailHTML;
	public TabDetailFragment detailFragment;
	private InfiniteViewPager viewPager;
	/**
	 * Starts as an empty array so the loadImages call in onResume has something to bind before the
	 * record arrives; onResponse replaces it.
	 */
	private JSONArray imageList = new JSONArray();
	public String mapLocation = "";
	/**
	 * Replaced in onCreate by the "id" extra before the record request is sent.
	 */
	public String propertyID = "1000";

	private String TAG = "PropertyPanel";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.property_panel_new);

		type = (TextView) findViewById(R.id.type);
		agentName = (TextView) findViewById(R.id.agent_name);
		company = (TextView) findViewById(R.id.company);
		property = (TextView) findViewById(R.id.property);
		location = (TextView) findViewById(R.id.location);

		back = (LinearLayout) findViewById(R.id.back);
		call = (ImageButton) findViewById(R.id.call);
		chat = (ImageButton) findViewById(R.id.chat);
		like = (ImageButton) findViewById(R.id.like);
		agentPic = (ImageView) findViewById(R.id.agent_pic);

		viewPager = (InfiniteViewPager) findViewById(R.id.view_pager);

		Bundle extras = getIntent().getExtras();

		// getExtras returns null when the intent has no extras, so the launching intent must carry
		// a Bundle. A missing "id" key yields null, and that null is what getRecord receives.
		propertyID = extras.getString("id");

		// This activity is passed for both arguments and implements Response.Listener and
		// Response.ErrorListener. Its onResponse and onErrorResponse below fill in or report the
		// record.
		IProcess.getRecord(this, this, APP.MODULE.PROPERTY, propertyID);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before addTab; tab fragments are placed in the realtabcontent container
		// through the support fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setStripEnabled(true);

		// Only one tab is added. Its tag "Details" is also the label text that setIndicator writes
		// and the key that setCurrentTabByTag uses.
		mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec("Details")),
				TabDetailFragment.class, null);

		mTabHost.setCurrentTabByTag("Details");
	}

	/**
	 * Each call builds a new ImageAdapter over the given array, wraps it in InfinitePagerAdapter
	 * and replaces the pager's adapter, so calling it again rebuilds the pager from scratch.
	 */
	public void loadImages(JSONArray imageList) {
		ImageAdapter adapter = new ImageAdapter(
				getApplicationContext(), imageList);
		InfinitePagerAdapter wrappedAdapter = new InfinitePagerAdapter(adapter);

		viewPager.setAdapter(wrappedAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the pager is rebound with whatever imageList holds at that
		// moment: the empty array before the reply, the record's list after it.
		loadImages(imageList);
	}

	/**
	 * Inflates the tab label layout with no parent and writes the spec's tag into its title view.
	 * The layout must contain a TextView with the design library's title id, or findViewById
	 * returns null and setText throws.
	 */
	public TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.panel_tab_layout,
				null);
		TextView text = (TextView) v.findViewById(android.support.design.R.id.title);
		text.setText(spec.getTag());
		return spec.setIndicator(v);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	public TabDetailFragment getDetailFragment() {
		return detailFragment;
	}

	/**
	 * Stores the fragment and at once pushes the current HTML, which is still null if the record
	 * has not arrived; a later setDetailHTML then delivers the real value. The argument must not
	 * be null.
	 */
	public void setDetailFragment(TabDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
		this.detailFragment.setHTML(this.detailHTML);
	}

	public String getDetailHTML() {
		return detailHTML;
	}

	/**
	 * Always keeps the HTML but forwards it only when a fragment is already registered; otherwise
	 * setDetailFragment forwards it later.
	 */
	public void setDetailHTML(String detailHTML) {
		this.detailHTML = detailHTML;
		if (detailFragment != null)
			detailFragment.setHTML(detailHTML);
	}

	
	@Override
	public void onErrorResponse(VolleyError arg0) {
		// The dialog is shown on the activity returned by IRXBaseActivity.getInstance(), not on
		// this one. When there is no such instance, nothing is shown.
		if (IRXBaseActivity.getInstance() != null)
			new IDialogBox(IRXBaseActivity.getInstance(), "IRX",
					arg0.getMessage());
	}

	@Override
	public void onResponse(JSONObject response) {
		// A reply without a RECORD object changes no views and attaches no button listeners.
		final JSONObject record = response.optJSONObject("RECORD");
		if(record != null) {
			// Built once per reply and captured by the like listener, which writes the toggled
			// Favorite flag into it.
			final JSONObject object = getObject(record);
		// A missing FAVORITE counts as false and shows the white heart icon; true shows the filled
		// star.
		boolean interest = record.optBoolean("FAVORITE",
       				false);
       		if (interest)
       			like.setImageResource(R.drawable.irx_icon_star_blue_filled);
       		else
       			like.setImageResource(R.drawable.new_heart_icon_white);
       		
       		String name = record.optString("ContactName",
       				"");
       		String contactType = record.optString("ContactType",
       				"");
       		// Maps ContactType codes to labels, e.g. "2" shows Agent and "4" shows General Client.
       		// Any other value, including empty, leaves the type text unchanged.
       		if(contactType.equals("1")) {
       			
       			type.setText("Client");
       		}
       		else if(contactType.equals("2")) {
       			type.setText("Agent");
       		}
       		else if(contactType.equals("3")) {
       			type.setText("Developer");
       		}
       		else if(contactType.equals("4")) {
       			type.setText("General Client");
       		}
       		agentName.setText(name);
       		// When ICPLUtils.isAny accepts the CompanyName value, which is read with an empty
       		// default, a fixed label is shown instead of that value.
       		if(ICPLUtils.isAny(record.optString("CompanyName",
       				""))) {
       			company.setText("Real Estate Agent");
       		}
       		else {
       			company.setText(record.optString("CompanyName",
           				"Real Estate Agent"));
       		}
       		property.setText(record.optString("Text1",
       				""));
       		location.setText(record.optString("Text2",
       				""));
       		
       		// MORE_DATA is read from the top-level response, not from RECORD; setDetailHTML passes
       		// it to the fragment if one is registered.
       		setDetailHTML(response.optString("MORE_DATA","123"));
       		
       		// The map location is the same Text2 value shown in the location text.
       		mapLocation = record.optString("Text2","");
       		String agentPicUrl = record.optString("AgentImage","");
       		// optJSONArray returns null when imageList is absent or not an array. That value
       		// reaches loadImages before the null check runs, so the empty-array substitution only
       		// affects later onResume calls.
       		imageList = record.optJSONArray("imageList");
       		loadImages(imageList);

       		if(imageList == null) {
       			imageList = new JSONArray();
       		}
			// Fallback initial for the agent picture: the first character of ContactName, e.g.
			// "abc" gives "a", or "X" when the name is empty.
			String s = name.length() > 0 ? name.substring(0, 1)
					: "X";
			IRecordAdapter.getImageLoader().displayImage(agentPicUrl, agentPic, s, 1, 100,
					ImageView.ScaleType.FIT_CENTER);
			// Each tap sets Favorite in the summary object to the opposite of the record's current
			// FAVORITE, e.g. FAVORITE true gives Favorite false.
			like.setOnClickListener(new View.OnClickListener() {
  
  				@Override
  				public void onClick(View v) {
  					Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
  						@Override
  						public void onResponse(JSONObject data) {
  							// Takes the reply's Favorite flag as the new state and writes it back
  							// to the record as FAVORITE, so the next tap toggles from it; a
  							// missing flag counts as false.
  							boolean interest = data.optBoolean("Favorite", false);
  							IRXUtils.putOpt(record,"FAVORITE", interest);
  							if (interest)
  								like.setImageResource(R.drawable.irx_icon_star_blue_filled);
  							else
  								like.setImageResource(R.drawable.new_heart_icon_white);
  							String str = "You are interested in this property";
  							if (!interest)
  								str = "You are no more interested in this property";
  							Toast.makeText(APP.getContext(), str, Toast.LENGTH_SHORT).show();
  						}
  					};
  					Response.ErrorListener err = new Response.ErrorListener() {
  						@Override
  						public void onErrorResponse(VolleyError arg0) {
  							if (IRXBaseActivity.getInstance() != null)
  								new IDialogBox(IRXBaseActivity.getInstance(), "IRX", arg0.getMessage());
  						}
  					};
  
  					IRXUtils.putOpt(object, "Favorite",
  							!record.optBoolean("FAVORITE", false));
  				}
  			});
       		
       		call.setOnClickListener(new View.OnClickListener() {
   				
   				@Override
   				public void onClick(View v) {
   					// Asks for confirmation first. The number is read from the record at tap time
   					// and is empty when MobileNumber is missing.
   					AlertDialog.Builder builder = new AlertDialog.Builder(PropertyPanel.this);
   					builder.setTitle("Confirm");
   					builder.setMessage("Do you want to call on " + record.optString("MobileNumber",""));

   					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
   					    public void onClick(DialogInterface dialog, int which) {
   					    	// Builds a tel: URI and a direct-call intent, wrapped in a chooser
   					    	// whose title comes from the string resources.
   					    	Uri number = Uri.parse("tel:" + record.optString("MobileNumber",""));
   				            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
   				            
   				           String destinationAddress = getResources().getString(R.string.call_chooser_title);
   				            Intent chooserIntent = Intent.createChooser(callIntent,
   				            		destinationAddress);
   				            
   				            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				            
   				            // The chooser is started only when some activity resolves the call
   				            // intent; otherwise the tap does nothing.
   				            if (callIntent.resolveActivity(getPackageManager()) != null) {
   				                startActivity(chooserIntent);
   				            }

   					    }
   					});

   					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
   					    public void onClick(DialogInterface dialog, int which) {
   					        dialog.dismiss();
   					    }
   					});
   					AlertDialog dialog = builder.create();
   					dialog.show();
   				}
   			});
       		
       		chat.setOnClickListener(new View.OnClickListener() {

   				@Override
   				public void onClick(View v) {
   				}
   			});
		}
	}
	
	// Builds the summary (title and ids) of a property record
	public JSONObject getObject(JSONObject obj) {
		JSONObject object = new JSONObject();
		try {
			// If Budget or Area is empty, the title is only "Text1 in Text2". With both present,
			// Text1 "2 BHK", Text2 "Sector 5", Budget "50L" and Area "1200 sqft" give "2 BHK in
			// Sector 5, INR 50L | 1200 sqft".
			if(obj.optString("Budget", "").equals("") || obj.optString("Area", "").equals(""))
				object.put("Title", obj.optString("Text1", "") + " in "
						+ obj.optString("Text2", ""));
			else
				object.put("Title", obj.optString("Text1", "") + " in "
						+ obj.optString("Text2", "") + ", INR "+obj.optString("Budget", "")+" | "+obj.optString("Area", ""));
			// ID and ContactID are copied as strings and are empty when missing.
			object.put("REQUIREMENT_ID", obj.optString("ID", ""));
			object.put("AGENT_ID", obj.optString("ContactID", ""));
			
		} catch (JSONException e) {
		}
		return object;
	}

}
