/*
 * Shows one group record as a page: onCreate parses the JSON string passed under "jsonRecord"
 * along with its position, onCreateView inflates the cell layout, and initilize() looks up the
 * views before setValues() fills in the name, the property and requirement counts, the image and
 * the city. When parsing fails or no arguments are given, record stays null and the views keep
 * their inflated contents. onDetach then clears the support Fragment's private child-manager field
 * by reflection.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.utils.ICPLUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedPagerFragment extends Fragment {
	private View rootView;
	private TextView groupname,locationName,top_property_tv,top_requrement_tv;
	private JSONObject record;
	private int pos;
	/**
	 * Created when the fragment is constructed, using the application context from APP.
	 */
	private ImageLoader imageLoader = new ImageLoader(APP.getContext());
	private ImageView groupimage;
	public static String groupid="";
	public String groupapplystatus="";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments pos stays 0; a jsonRecord that does not parse leaves record null.
		if(getArguments() != null)
		{
			Bundle args = getArguments();
			try {
				record = new JSONObject(args.getString("jsonRecord"));
				pos = args.getInt("position");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.performercell_list, null, false);
		initilize();
		return rootView;
	}

	private void initilize()
	{
		groupname = (TextView) rootView.findViewById(R.id.group_name);
		locationName = (TextView) rootView.findViewById(R.id.location_name);
		top_property_tv = (TextView) rootView.findViewById(R.id.top_property_tv);
		top_requrement_tv = (TextView) rootView.findViewById(R.id.top_requrement_tv);

		groupimage = (ImageView) rootView.findViewById(R.id.imgFB);
		// setValues() writes into the views found above, so it must run last.
		setValues(record);
	}
	
	public void setValues(JSONObject record)
	{
		if(record!=null)
		{
			String modelName = record.optString("name","");
			groupname.setText(modelName);

			String imagepath = record.optString("photo_url","");

			// A missing count leaves only the suffix, "  Properties"; a propCount of "12" gives
			// "12  Properties".
			String propcont=record.optString("propCount","");
			top_property_tv.setText(propcont+"  Properties");

			String reqcont=record.optString("reqCount","");
			top_requrement_tv.setText(reqcont+"  Requirements");

			if(record!=null || !ICPLUtils.isAny(record.optString("photo_url","")))
			{
				// The placeholder letter is the first character of the name, or X when the name is
				// empty; for example, the name "Pune Brokers" gives "P".
				String thumbChar="X";
				if(modelName.length()>0)
				{
					thumbChar= modelName.substring(0, 1) ;
				}
				imageLoader.displayImage(imagepath, groupimage,thumbChar,2,200,ImageView.ScaleType.FIT_CENTER);
			}


			JSONObject jsonCity = null;
			try {
				// getJSONObject throws when city is missing or is not an object. The exception is
				// caught, jsonCity stays null, and the location text is left unset.
				jsonCity = record.getJSONObject("city");
			} catch (JSONException e) {
				e.printStackTrace();
			}


			if( jsonCity != null && ! TextUtils.isEmpty( jsonCity.optString("name","") )) {
				locationName.setText(  jsonCity.optString("name",""));
			}

		}
	}

	@Override
    public void onDetach() {
        super.onDetach();

        try {
            // After the superclass detach, the private mChildFragmentManager field of the support
            // Fragment is set to null. If the field is missing or access is refused, the error is
            // rethrown unchecked and the detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
  
}
