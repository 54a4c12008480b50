/*
 * Renders one page of the trending-groups pager from a JSON record passed in the fragment
 * arguments. onCreate parses the record and position, onCreateView inflates the layout, initilize
 * binds views and a click handler, and setValues fills in the group's name, photo, counts, city
 * and up to three agent avatars. Tapping the info area opens a CreateGroup dialog for this group,
 * passing its id and join status and setting MyGroupFragment.check_exit to 2. The static groupid
 * is shared by every page.
 */
package com.fentarex.irx.android.groups.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.TextDrawable;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingPagerFragment extends Fragment {

	private View rootView;
	/**
	 * Null when there are no arguments or the jsonRecord string fails to parse; setValues then
	 * leaves every view as laid out.
	 */
	private JSONObject record;
	/**
	 * Static, so it holds the id of whichever page was tapped last, across all pages.
	 */
	public static String groupid = "";
	private ImageLoader imageLoader;
	private ImageView groupimage;
	private ImageView trendingImgOne, trendingImgTwo, trendingImgThree;
	private TextView groupname;
	private TextView top_property_tv, top_requrement_tv, txv_deals;
	public String groupapplystatus = "";
	private TextView locationName;
	private int pos;

	/**
	 * The ImageLoader is built with the application context, so construction needs no attached
	 * activity.
	 */
	public TrendingPagerFragment() {
		imageLoader = new ImageLoader(APP.getContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A JSONException prints a stack trace and leaves record null and pos at 0, because
		// position is only read after a successful parse.
		if (getArguments() != null) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.irx_mytrending_groups, null,
				false);
		initilize();
		return rootView;
	}

	private void initilize() {
		groupname = (TextView) rootView.findViewById(R.id.group_name);
		locationName = (TextView) rootView.findViewById(R.id.location_name);
		top_property_tv = (TextView) rootView
				.findViewById(R.id.top_property_tv);
		top_requrement_tv = (TextView) rootView
				.findViewById(R.id.top_requrement_tv);
		txv_deals = (TextView) rootView.findViewById(R.id.txv_deals);
		groupimage = (ImageView) rootView.findViewById(R.id.imgFB);
		trendingImgOne = (ImageView) rootView.findViewById(R.id.trending_imgone);
		trendingImgTwo = (ImageView) rootView.findViewById(R.id.trending_imgtwo);
		trendingImgThree = (ImageView) rootView.findViewById(R.id.trending_imgthree);
		LinearLayout lnr_trending_info_container = (LinearLayout) rootView
				.findViewById(R.id.lnr_trending_info_container);
		// Reads record when tapped rather than when bound; a missing joinStatus gives an empty
		// apply status.
		lnr_trending_info_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyGroupFragment.check_exit = 2;
				groupid = record.optString("id");
				groupapplystatus = record.optString("joinStatus", "");
				CreateGroup creategroup = new CreateGroup();
				creategroup.groupId = groupid;
				creategroup.applystatus = groupapplystatus;
				creategroup.setStyle(
						DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
				creategroup.show(getFragmentManager(), "");
				System.out.println("id" + creategroup.groupId);
			}
		});
		setValues(record);
	}

	/**
	 * Does nothing for a null record. Agent i of the agents array fills trending image i for i
	 * from 0 to 2; later agents get no image but still count toward the member total below.
	 */
	public void setValues(JSONObject record) {
		if (record != null) {
			String name = record.optString("name", "");
			// A record with no "agents" array is treated as having no agents.
			JSONArray array=record.optJSONArray("agents");
			if(array==null) array=new JSONArray();
			// optJSONObject returns null for any index that is out of range or holds a non-object,
			// and the null check skips those entries.
			for(int i=0;i<=array.length();i++){
				JSONObject object=array.optJSONObject(i);
				if(object!=null) {
					String photourl=object.optString("photo_url", "");
					// record is already known to be non-null in this block, so the empty branch is
					// never taken and each avatar goes through the else branch.
					if (i == 0) {
						if (record == null
								&& !ICPLUtils.isAny(record.optString(
								"photo_url", ""))) {

						} else {
							// The fallback letter comes from the group name, not the agent, with X
							// when the name is empty; an agent with an empty photo_url leaves its
							// image view unchanged.
							String nameChar;
							if (name.length() > 0)
								nameChar = name.substring(0, 1);
							else
								nameChar = "X";

							if (!photourl.isEmpty()) {
								Picasso.with(APP.getContext()).load(photourl)
										.transform(new CircleTransformation())
										.fit().centerCrop()
										.placeholder(R.drawable.ic_person_default)
										.into(trendingImgOne, new Callback() {
											@Override
											public void onSuccess() {
											}

											@Override
											public void onError() {
												// On a failed load the avatar becomes a 100 by 100
												// round letter tile in a random material colour, so
												// the colour can differ on each bind.
												trendingImgOne.setImageDrawable(TextDrawable
														.builder()
														.beginConfig()
														.bold()
														.width(100)
														.height(100)
														.toUpperCase()
														.endConfig()
														.buildRound(nameChar,
																ColorGenerator.MATERIAL
																		.getRandomColor()));
											}
										});
							}
						}
					} else if (i == 1) {
						if (record == null
								&& !ICPLUtils.isAny(record.optString(
								"photo_url", ""))) {

						} else {
							String nameChar;
							if (name.length() > 0)
								nameChar = name.substring(0, 1);
							else
								nameChar = "X";

							if (!photourl.isEmpty()) {
								Picasso.with(APP.getContext()).load(photourl)
										.transform(new CircleTransformation())
										.fit().centerCrop()
										.placeholder(R.drawable.ic_person_default)
										.into(trendingImgTwo, new Callback() {
											@Override
											public void onSuccess() {
											}

											@Override
											public void onError() {
												trendingImgTwo.setImageDrawable(TextDrawable
														.builder()
														.beginConfig()
														.bold()
														.width(100)
														.height(100)
														.toUpperCase()
														.endConfig()
														.buildRound(nameChar,
																ColorGenerator.MATERIAL
																		.getRandomColor()));
											}
										});
							}
						}
					}
					else if (i == 2) {
						if (record == null
								&& !ICPLUtils.isAny(record.optString(
								"photo_url", ""))) {

						} else {
							String nameChar;
							if (name.length() > 0)
								nameChar = name.substring(0, 1);
							else
								nameChar = "X";

							if (!photourl.isEmpty()) {
								Picasso.with(APP.getContext()).load(photourl)
										.transform(new CircleTransformation())
										.fit().centerCrop()
										.placeholder(R.drawable.ic_person_default)
										.into(trendingImgThree, new Callback() {
											@Override
											public void onSuccess() {
											}

											@Override
											public void onError() {
												trendingImgThree.setImageDrawable(TextDrawable
														.builder()
														.beginConfig()
														.bold()
														.width(100)
														.height(100)
														.toUpperCase()
														.endConfig()
														.buildRound(nameChar,
																ColorGenerator.MATERIAL
																		.getRandomColor()));
											}
										});
							}
						}
					}
				}
			}
			groupname.setText(name);
			String url = record.optString("photo_url", "");
			String property;
			property = record.optString("propCount", "");
			// A missing count leaves the number empty, giving two spaces then Properties;
			// propCount 4 gives "4  Properties".
			top_property_tv.setText(property + "  " + "Properties");
			String requrement;
			requrement = record.optString("reqCount", "");
			top_requrement_tv.setText(requrement + "  " + "Requirements");
			// Treats memberCount as 0 when it is absent or not a number.
			int member = record.optInt("memberCount", 0);
			// Example: memberCount 12 with 3 agents shows " + 9 members"; with memberCount absent,
			// 0 minus the agent count is never positive, so the label is hidden.
			int count = member - array.length();
			if (count > 0) {
				txv_deals.setVisibility(View.VISIBLE);
				txv_deals.setText(" + " + count + " members");
			} else {
				txv_deals.setVisibility(View.GONE);
			}

			if (record == null
					&& !ICPLUtils.isAny(record.optString("photo_url", ""))) {

			} else {
				String nameChar;
				if (name.length() > 0)
					nameChar = name.substring(0, 1);
				else
					nameChar = "X";

				// The group photo is resized to 600 by 600; a failed load and an empty url both
				// end with the square default drawable cropped to the centre.
				if (!IRXUtils.isStringNullOrEmpty(url)) {
					Picasso.with(APP.getContext()).load(url).resize(600, 600)
							.placeholder(R.drawable.ic_groupsquare_default)
							.into(groupimage, new Callback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {
									groupimage
											.setImageResource(R.drawable.ic_groupsquare_default);
									groupimage
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}
							});
				} else {
					groupimage.setImageResource(R.drawable.ic_groupsquare_default);
					groupimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

			}
			JSONObject city = null;
			try {
				// getJSONObject throws when city is missing or not an object; the trace is
				// printed, city stays null and the location label keeps its layout text, as it
				// also does for an empty city name.
				city = record.getJSONObject("city");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (city != null) {
				String locName = city.optString("name", "");
				if (!TextUtils.isEmpty(locName))
					locationName.setText(locName);
			}

		}
	}

	/**
	 * Same reflective reset of the private child FragmentManager as in MyGroupFragment.onDetach; a
	 * missing field becomes a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
