/*
 * Account settings dialog that loads the signed-in agent's profile from the server, fills an edit
 * form with it, checks the user's changes and sends them back as an update request. City and
 * locality pickers are fed by list requests: cities are requested when the view is built and again
 * on each resume, while localities are fetched only once a city is known, because that request is
 * keyed by the cityID in the shared CITY map. A Facebook login, a new profile picture URL, the
 * Done key on the address field and the reset button all lead to the same update path. That path
 * reads the values validate() stored; its response rewrites the saved preferences, refreshes the
 * main screen's avatar and name, and dismisses the dialog. A static instance reference lets other
 * screens reach the live dialog.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.ProfilePictureActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.request.IRXEditprofileRequest;
import com.fentarex.irx.android.sharedprefs.PreferenceModal;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.CustomEditText;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.OnSingleClickListener;
import com.fentarex.irx.android.widget.TextDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown as a dialog fragment whose arguments bundle must be set, since onCreateView reads
 * contact_name, company_name and location_name from it. The requests in this class pass the
 * separate listener fields below.
 */
public class IRXAccountSettingDialog extends AppCompatDialogFragment implements Response.Listener<JSONObject>,
		Response.ErrorListener {
	/**
	 * Assigned in onCreateView and not cleared in this class; setObject returns without doing
	 * anything while it is still null.
	 */
	private static IRXAccountSettingDialog instance;
	// JSON key used when sorting the city list
	static String KEY_NAME = "";
	/**
	 * Created in initializeFacebook; onActivityResult feeds it every result so the login button's
	 * callback can fire.
	 */
	CallbackManager callbackManager;
	LoginButton fbLoginButton;
	private View rv;
	/**
	 * Form fields. validate() copies their text into NAME, COMPANY_NAME, MOBILE_NO, EMAIL_ID and
	 * ADDRESS, and both update methods read those copies, not the fields.
	 */
	private CustomEditText name, company, mobile, email, city, location,
			edit_address;
	boolean isVerifiedEmail = false;
	/**
	 * The ID and token from a login made in this dialog win over the pair loaded from the server.
	 * Each update sends the login pair when its ID is non-empty, and the server pair otherwise.
	 */
	String mFacebookIdFromFacebook = "";
	String mFacebookIdFromServer = "";
	String mFacebookTokenFromFacebook = "";
	String mFacebookTokenFromServer = "";

	private TextView fbLinkText;

	private ImageView profile_image, mIvFbLoginButton,
			profile_image_on_fb;
	private TextView agent_name, agent_company_name;
	private RelativeLayout mRlFbVarifiedContainer;
	private ImageLoader imageLoader;
	/**
	 * First letter of the contact name, or X when the name is empty. It is the letter drawn in the
	 * round placeholder avatar when no photo loads.
	 */
	String nameChar = "";
	/**
	 * Last URL accepted by setProfileImageUrl. updateProfileData sends it as the image, so it
	 * stays empty until a picture is chosen in this dialog.
	 */
	String imageURLFromProfilePicture = "";
	/**
	 * Selected city and locality, held as maps with id, name, type and either cityID/cityName or
	 * localityID/localityName keys. setObject fills them from the server profile and ValueChange
	 * from a picker choice; the update requests and preferences read them.
	 */
	HashMap<String, Object> CITY = null, LOCATION;
	String contactName = "", companyName = "", locationName = "";
	/**
	 * Picker data in insertion order. cityList is keyed by the city's id, and locationList by "l"
	 * followed by the locality id. Each list response rebuilds its map from scratch.
	 */
	LinkedHashMap<String, Object> locationList, cityList;
	
	/**
	 * Shared error handler for the profile fetch and the update requests. It stops the spinner
	 * only while this fragment is attached, but shows the error message in a dialog whenever a
	 * base activity exists.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError arg0) {
			if (IRXBaseActivity.getInstance() != null && isAdded()) {
				IRXBaseActivity.getInstance().stopSppiner();
			}
			if (IRXBaseActivity.getInstance() != null) {
				new IDialogBox(IRXBaseActivity.getInstance(), "IRX",
						arg0.getMessage());
			}
		}
	};
	/**
	 * Photo URL from the last loaded profile. updateRecordlistener publishes it as APP.IMAGE and
	 * writes it to preferences.
	 */
	private String IMAGE_URL = "";

	/**
	 * Handles the profile fetch. Only a response whose response.status equals success (any case)
	 * and which carries response.data is passed to setObject; any other reply just stops the
	 * spinner.
	 */
	Response.Listener<JSONObject> getRecordlistener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject o) {
			if (IRXBaseActivity.getInstance() != null && isAdded()) {
				IRXBaseActivity.getInstance().stopSppiner();
			}
			if (o != null && o.optJSONObject("response") != null
					&& o.optJSONObject("response").optString("status")
							.equalsIgnoreCase("success")
					&& o.optJSONObject("response").opt("data") != null) {
				IRXAccountSettingDialog.this.setObject((JSONObject) o
						.optJSONObject("response").opt("data"));
			}
		}
	};
	private String FB_ID = "";
	private String NAME = "";
	private String MOBILE_NO = "";
	private String EMAIL_ID = "";
	private String COMPANY_NAME = "";
	private JSONObject OBJECT;
	/**
	 * Runs after an update request, whether the response object is null or not. It refreshes the
	 * main screen's avatar and saves preferences first, and only afterwards chooses between the
	 * success and failure toasts.
	 */
	Response.Listener<JSONObject> updateRecordlistener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject o) {
			if (MainActivity.getInstance() != null) {
				// Publishes the loaded profile's photo URL, not imageURLFromProfilePicture, as the
				// app-wide image.
				APP.IMAGE = IMAGE_URL;
				if (!IRXUtils.isStringNullOrEmpty(APP.IMAGE)) {
					// Loaded resized to 800x800 into the main screen's avatar; the default agent
					// icon is set if loading fails, and also when there is no URL.
					Picasso.with(APP.getContext())
							.load(APP.IMAGE)
							.resize(800, 800)
							.placeholder(R.drawable.irx_nav_agent_icon)
							.into(MainActivity.getInstance().userImage,
									new Callback() {
										@Override
										public void onSuccess() {

										}

										@Override
										public void onError() {
											MainActivity
													.getInstance().userImage
													.setImageResource(
															R.drawable.irx_nav_agent_icon);
										}
									});
				} else {
					MainActivity
							.getInstance().userImage
							.setImageResource(
									R.drawable.irx_nav_agent_icon);
				}

			}

			// Rebuilds the whole preference record. Login data comes from APP, profile fields from
			// the values validate() stored, and the image from IMAGE_URL.
			PreferenceModal pref = new PreferenceModal();
			pref.token = APP.TOKEN;
			pref.userEmailOrMobile = APP.USER_EMAIL_OR_MOBILE;
			pref.password = APP.PASSWORD;
			pref.id = APP.ID;
			pref.name = NAME;
			pref.company = COMPANY_NAME;
			pref.email = EMAIL_ID;
			pref.mobile = MOBILE_NO;
			pref.image = IMAGE_URL;
			// Each location and city value falls back to its APP copy key by key. For example, a
			// LOCATION with localityID "12" but no localityName saves locationId "12" with
			// APP.LOCATION_NAME. CITY is only consulted while LOCATION is set; with no LOCATION,
			// all four values come from APP.
			if (LOCATION != null) {
				if (LOCATION.get("localityID") != null)
					pref.locationId = LOCATION.get("localityID").toString();
				else
					pref.locationId = APP.LOCATION_ID;
				if (LOCATION.get("localityName") != null)
					pref.locationName = LOCATION.get("localityName").toString();
				else
					pref.locationName = APP.LOCATION_NAME;
				if (CITY != null && CITY.get("cityID") != null)
					pref.cityId = CITY.get("cityID").toString();
				else
					pref.cityId = APP.CITY_ID;
				if (CITY != null && CITY.get("cityName") != null)
					pref.cityName = CITY.get("cityName").toString();
				else
					pref.cityName = APP.CITY_NAME;
			} else {
				pref.locationId = APP.LOCATION_ID;
				pref.locationName = APP.LOCATION_NAME;
				pref.cityId = APP.CITY_ID;
				pref.cityName = APP.CITY_NAME;
			}
			// The search city is not edited in this dialog, so it is carried over unchanged.
			pref.searchCityId = APP.SEARCH_CITY_ID;
			pref.searchCityName = APP.SEARCH_CITY_NAME;
			APP.setPreferences(pref);
			// Sets the main screen's name label from APP.NAME, which is read after setPreferences
			// has run.
			if (MainActivity.getInstance() != null) {
				((TextView) MainActivity.getInstance().findViewById(R.id.user_name)).setText(APP.NAME);
			}
			if (IRXBaseActivity.getInstance() != null && isAdded()) {
				IRXBaseActivity.getInstance().stopSppiner();
			}
			// A non-null response counts as success and closes the dialog. A null response leaves
			// the dialog open so the user can try again.
			if (o != null) {
				Toast.makeText(APP.getContext(), "RECORD UPDATED",
						Toast.LENGTH_LONG).show();
				dismiss();
			} else {
				Toast.makeText(APP.getContext(), "UNABLE TO UPDATE",
						Toast.LENGTH_LONG).show();
			}
			// Refreshes the profile screen so it shows the saved values.
			if (ProfileFragment.getInstance() != null) {
				ProfileFragment.getInstance().onResume();
				ProfileFragment.getInstance().setupViewPager(null);
			}

		}
	};
	/**
	 * Trimmed address text captured by validate(). The address is optional, so it can be empty.
	 */
	private String ADDRESS = "";
	private String TAG = "AccountSettingDialog";

	public static IRXAccountSettingDialog getInstance() {
		return instance;
	}
	
	/**
	 * Builds the view and wires every listener, so the order of steps matters. rv must be inflated
	 * before initializeFacebook, which looks up the login button in it. agent_name and
	 * agent_company_name must be found before setAgentInfoFromBundleValues writes to them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rv = inflater
				.inflate(R.layout.irxaccount_setting, container, false);
		instance = this;
		// Keeps the soft keyboard hidden when the dialog first shows.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// A key missing from the arguments gives an empty string. The arguments bundle itself must
		// not be null.
		contactName = getArguments().getString("contact_name", "");
		companyName = getArguments().getString("company_name", "");
		locationName = getArguments().getString("location_name", "");
		initializeFacebook();

		name = (CustomEditText) rv.findViewById(R.id.name);
		company = (CustomEditText) rv.findViewById(R.id.company);
		mobile = (CustomEditText) rv.findViewById(R.id.mobile);
		// This field's ID comes from the Google Play services R class, not from the app's own R.
		email = (CustomEditText) rv.findViewById(com.google.android.gms.R.id.email);
		city = (CustomEditText) rv.findViewById(R.id.city);
		// Each tap clears the city error and opens a picker over cityList as it stands at that
		// moment. cityList stays null until the first city list response arrives.
		city.setOnClickListener(OnSingleClickListener
				.wrap(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						city.setError(null);
						CustomDialog d = new CustomDialog(city, cityList,
								false, true, false, true);
						d.setType("CITY");
						d.setStyle(0, R.style.AppBaseThemeHololight);
						d.show(getActivity().getSupportFragmentManager(), "");
					}
				}));
		// ValueChange turns the picked city into the CITY map and then requests that city's
		// localities.
		city.addOnValueChanged(new ValueChange());
		// The city list is requested again from getProfileData on each resume.
		initCityList();
		location = (CustomEditText) rv.findViewById(R.id.location);
		edit_address = (CustomEditText) rv.findViewById(R.id.edit_address);
		// Pressing Done in the address field submits the form, the same as the reset button. Any
		// other action returns false so the system handles it.
		edit_address
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							updateProfileData();
							handled = true;
						}
						return handled;
					}
				});
		agent_name = (TextView) rv.findViewById(R.id.agent_name);
		fbLinkText = (TextView) rv.findViewById(R.id.facebook_text);
		mRlFbVarifiedContainer = (RelativeLayout) rv
				.findViewById(R.id.rl_fb_varified_container);
		agent_company_name = (TextView) rv.findViewById(R.id.agent_company_name);
		profile_image = (ImageView) rv.findViewById(R.id.profile_image);
		profile_image_on_fb = (ImageView) rv.findViewById(R.id.iv_user_image);
		// Shows the name and company from the arguments right away, before the profile request
		// returns.
		setAgentInfoFromBundleValues(contactName, companyName, locationName);
		imageLoader = new ImageLoader(getActivity());
		// The picture screen is started with startActivity, not for a result, so it sends nothing
		// back through onActivityResult.
		profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						ProfilePictureActivity.class);
				// Tells ProfilePictureActivity which screen opened it.
				ProfilePictureActivity.COMING_FROM = ProfilePictureActivity.FROM_PROFILE;
				startActivity(i);
			}
		});
		// Wires the location field's click and change handlers.
		registerClickListener();

		TextView closeButton = (TextView) rv
				.findViewById(R.id.btn_dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Despite its ID, this button submits the form through updateProfileData.
		TextView resetButton = (TextView) rv.findViewById(R.id.btn_dialog_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfileData();
			}
		});

		return rv;
	}

	/**
	 * Shows a short error toast when selectedImageBitmap is null.
	 */
	public void setProfileImageBitmap(Bitmap selectedImageBitmap) {
		if (selectedImageBitmap == null) {
			Toast.makeText(getActivity(),
					"Something went wrong with your profile image selection. Please try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty URL only shows an error toast. Otherwise the URL is remembered for later updates,
	 * drawn as a circle into profile_image, and sent at once through updateProfileImage. url must
	 * not be null, because isEmpty is called on it.
	 */
	public void setProfileImageUrl(String url) {
		if (url.isEmpty()) {
			Toast.makeText(getActivity(), "Something went wrong with profile image selection. Please try again",
					Toast.LENGTH_SHORT).show();
		} else {
			imageURLFromProfilePicture = url;
			Picasso.with(APP.getContext())
					.load(url)
					.transform(new CircleTransformation()).fit().centerCrop()
					.placeholder(R.drawable.icon_profile_bg)
					.into(profile_image, new Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
							profile_image
									.setImageResource(R.drawable.icon_profile_bg);
						}
					});
			// Any exception while building or queuing the update is only printed, and the image
			// already requested stays on screen.
			try{
				updateProfileImage(url);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	private void setAgentInfoFromBundleValues(String contactName,
			String companyName, String locationName) {
		if (!TextUtils.isEmpty(contactName)
				&& !contactName.equalsIgnoreCase("null")) {
			agent_name.setText(contactName);
		}
		if (!TextUtils.isEmpty(companyName)
				&& !companyName.equalsIgnoreCase("null")) {
			agent_company_name.setText(companyName);
		}
	}

	/**
	 * Builds the same request as updateProfileData, except the image comes from the imageUrl
	 * argument. Nothing is sent unless validate() passes, so a picture chosen while the form has
	 * errors is shown but not saved.
	 */
	private void updateProfileImage(String imageUrl) {
		if (validate()) {
			IRXEditprofileRequest data = new IRXEditprofileRequest();
			data.imageUrlCdn = imageUrl;
			data.companyName = COMPANY_NAME;
			data.emailId = EMAIL_ID;
			data.mobileNo = MOBILE_NO;
			data.name = NAME;
			// A login made in this dialog takes priority over the Facebook ID stored on the
			// server.
			if (!TextUtils.isEmpty(mFacebookIdFromFacebook)) {
				data.facebookId = mFacebookIdFromFacebook;
				data.facebookToken = mFacebookTokenFromFacebook;
			} else {
				data.facebookId = mFacebookIdFromServer;
				data.facebookToken = mFacebookTokenFromServer;

			}

			data.companyName = COMPANY_NAME;
			if (LOCATION != null && LOCATION.get("localityID") != null)
				data.locationId = LOCATION.get("localityID").toString();
			if (CITY != null && CITY.get("cityID") != null)
				data.cityId = CITY.get("cityID").toString();

			data.address = ADDRESS;

			// Sent as a CONTACT record update; updateRecordlistener handles the reply and
			// errorListener any failure. The spinner starts after the request is queued.
			IProcess.updateUserRecord(updateRecordlistener, errorListener,
					"CONTACT", data);
			if (IRXBaseActivity.getInstance() != null) {
				IRXBaseActivity.getInstance().startSppiner();
			}
		}
	}

	/**
	 * Submits the form. validate() both checks the fields and copies them into the upper-case
	 * fields, so it must run before those are read. Location and city IDs are set only when the
	 * maps hold them; otherwise the request fields keep their defaults.
	 */
	private void updateProfileData() {
		if (validate()) {
			IRXEditprofileRequest data = new IRXEditprofileRequest();
			data.emailId = EMAIL_ID;
			// Empty unless a picture was chosen through setProfileImageUrl in this dialog.
			data.imageUrlCdn = imageURLFromProfilePicture;
			data.mobileNo = MOBILE_NO;
			data.name = NAME;
			if (!TextUtils.isEmpty(mFacebookIdFromFacebook)) {
				data.facebookId = mFacebookIdFromFacebook;
				data.facebookToken = mFacebookTokenFromFacebook;
			} else {
				data.facebookId = mFacebookIdFromServer;
				data.facebookToken = mFacebookTokenFromServer;

			}

			data.companyName = COMPANY_NAME;
			if (LOCATION != null && LOCATION.get("localityID") != null)
				data.locationId = LOCATION.get("localityID").toString();
			if (CITY != null && CITY.get("cityID") != null)
				data.cityId = CITY.get("cityID").toString();

			data.address = ADDRESS;

			IProcess.updateUserRecord(updateRecordlistener, errorListener,
					"CONTACT", data);
			if (IRXBaseActivity.getInstance() != null) {
				IRXBaseActivity.getInstance().startSppiner();
			}
		}
	}

	/**
	 * Starts the spinner, fetches the profile for APP.ID and refreshes the city list alongside it.
	 * The city list success handler does not touch the spinner; getRecordlistener or an error
	 * handler stops it.
	 */
	private void getProfileData() {
		if (IRXBaseActivity.getInstance() != null) {
			IRXBaseActivity.getInstance().startSppiner();
		}
		IProcess.getProfile(getRecordlistener, errorListener, APP.ID);
		initCityList();
	}

	/**
	 * Reloads the profile each time the dialog resumes, so the form is refilled from server
	 * values, including after returning from the picture screen or a Facebook login.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getProfileData();
	}

	/**
	 * Checks the fields in the order name, company, city, location, mobile, email. Each failing
	 * field gets an error, and the last failing one takes focus. Valid values are copied into the
	 * upper-case fields as a side effect, while a failing field leaves its earlier stored value in
	 * place.
	 */
	public boolean validate() {
		boolean cancel = false;
		View focusView = null;
		// Reset errors.
		name.setError(null);
		mobile.setError(null);
		email.setError(null);
		city.setError(null);
		location.setError(null);
		edit_address.setError(null);
		// Only an empty name fails. A name made only of spaces passes this check and is stored
		// trimmed to an empty string.
		if (TextUtils.isEmpty(name.getText().toString())) {
			name.setError("Contact Name is required.");
			focusView = name;
			cancel = true;
		} else {
			NAME = name.getText().toString().trim();
			name.setError(null);
		}

		if (TextUtils.isEmpty(company.getText().toString())) {
			company.setError("Company Name is required.");
			focusView = company;
			cancel = true;
		} else {
			// Unlike the name, the company name is stored untrimmed.
			COMPANY_NAME = company.getText().toString();
			company.setError(null);
		}

		// City and location failures show a long toast in addition to the field error.
		if (TextUtils.isEmpty(city.getText().toString())) {
			city.setError("City is required.");
			cancel = true;
			Toast.makeText(APP.getContext(), "City is required.",
					Toast.LENGTH_LONG).show();
			focusView = city;
		} else
			city.setError(null);

		if (TextUtils.isEmpty(location.getText().toString())) {
			location.setError("Location is required.");
			cancel = true;
			Toast.makeText(APP.getContext(), "Location is required.",
					Toast.LENGTH_LONG).show();
			focusView = location;
		} else
			location.setError(null);

		// The mobile number must pass IRXUtils.isValidMobile and also start with 7, 8 or 9. For
		// example, 6123456789 is rejected even if its format passes, while 9876543210 would be
		// stored in MOBILE_NO.
		String mobileNo = mobile.getText().toString();
		if (!TextUtils.isEmpty(mobileNo)) {
			if (!IRXUtils.isValidMobile(mobileNo)) {
				mobile.setError("Mobile Number is not valid.");
				focusView = mobile;
				cancel = true;
			} else {
				if (mobileNo.startsWith("7") || mobileNo.startsWith("8")
						|| mobileNo.startsWith("9")) {
					MOBILE_NO = mobile.getText().toString();
					mobile.setError(null);
				} else {
					mobile.setError("Mobile Number is not valid.");
					focusView = mobile;
					cancel = true;
				}
			}
		} else {
			mobile.setError("Mobile Number is required.");
			focusView = mobile;
			cancel = true;
		}

		// Email is required and must pass IRXUtils.isValidEmail before it is stored in EMAIL_ID.
		if (!TextUtils.isEmpty(email.getText().toString())) {
			if (!IRXUtils.isValidEmail(email.getText())) {
				email.setError("Email Address is not valid.");
				focusView = email;
				cancel = true;
			} else {
				EMAIL_ID = email.getText().toString();
				email.setError(null);
			}

		} else {
			email.setError("Email Address is required.");
			focusView = email;
			cancel = true;
		}

		// The address is never required and is always captured, trimmed.
		ADDRESS = edit_address.getText().toString().trim();
		edit_address.setError(null);

		// focusView is non-null here, because every branch that sets cancel also sets focusView.
		if (cancel) {
			// There was an error; focus the last form field with an error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Resets the seven form fields only. CITY, LOCATION and the stored upper-case values are left
	 * as they are.
	 */
	public void reset() {
		name.reset();
		company.reset();
		mobile.reset();
		email.reset();
		city.reset();
		location.reset();
		edit_address.reset();
	}

	/**
	 * Builds a JSON snapshot of the form, tagged with the loaded record's result.id. It returns an
	 * empty object before setObject has stored data, and also when result is missing, because that
	 * lookup throws before any put and the exception is only logged.
	 */
	public JSONObject getObject() {
		JSONObject o = new JSONObject();
		try {
			if (OBJECT != null) {
				o.put("id", OBJECT.getJSONObject("result").opt("id"));
				o.put("contact_name", name.getText().toString());
				o.put("company_name", company.getText().toString());
				o.put("mobile_number", mobile.getText().toString());
				o.put("email_address", email.getText().toString());
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return o;
	}

	/**
	 * Fills the dialog from a profile data object whose fields sit under result: Facebook state,
	 * form fields, the CITY and LOCATION maps, address, phone, email, company and avatars. A
	 * missing result throws JSONException at the start, which leaves the form unchanged but OBJECT
	 * already replaced.
	 */
	public void setObject(JSONObject obj) {
		if (getInstance() == null) {
			return;
		}
		OBJECT = obj;
		if (OBJECT != null) {
			try {
				JSONObject agent = obj.getJSONObject("result");
				mFacebookIdFromServer = agent.optString("facebook_id", "");
				mFacebookTokenFromServer = agent.optString("facebook_token", "");
				// An empty server Facebook ID shows the login button with the link prompt. A
				// non-empty ID hides the button and shows the verified container instead.
				if (TextUtils.isEmpty(mFacebookIdFromServer)) {
					fbLoginButton.setText("Facebook Verified");
					fbLoginButton.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					mRlFbVarifiedContainer.setVisibility(View.GONE);
					fbLoginButton.setVisibility(View.VISIBLE);
					fbLinkText.setText("Link with Facebook");
				} else {
					mRlFbVarifiedContainer.setVisibility(View.VISIBLE);
					fbLoginButton.setVisibility(View.GONE);
					fbLinkText.setText("Facebook Verified");
				}

				name.setDeafultIDValue(agent.optString("contact_name", ""),
						agent.optString("contact_name", ""));

				agent_name.setText(agent.optString("contact_name", ""));
				JSONObject jObjLocation = agent.optJSONObject("location");
				if (jObjLocation != null) {
					String agentLocation = jObjLocation.optString("name", "");
					location.setText(agentLocation);
					// The map is built only when the location has an id. A location with just a
					// name fills the text field but keeps any earlier LOCATION. The localityID and
					// localityName keys match the picker entries, so the update code reads both
					// kinds the same way.
					if (!TextUtils.isEmpty(jObjLocation.optString("id", ""))) {
						LOCATION = new LinkedHashMap<String, Object>();
						String key = jObjLocation.optString("id", "");
						LOCATION.put("id", key);
						LOCATION.put("name", jObjLocation.optString("name", ""));
						LOCATION.put("localityID", key);
						LOCATION.put("localityName",
								jObjLocation.optString("name", ""));
						LOCATION.put("type", "LOCATION");
					}
				}
				JSONObject jObjCity = agent.optJSONObject("city");
				if (jObjCity != null) {
					String agentCity = jObjCity.optString("name", "");
					city.setText(agentCity);
					// Same shape as the city picker entries, with cityID and cityName, so
					// initLocalityList and the update requests can read it.
					if (!TextUtils.isEmpty(jObjCity.optString("id", ""))) {
						CITY = new LinkedHashMap<String, Object>();
						String key = jObjCity.optString("id", "");
						CITY.put("id", key);
						CITY.put("name", jObjCity.optString("name", ""));
						CITY.put("cityID", key);
						CITY.put("cityName",
								jObjCity.optString("name", ""));
						CITY.put("type", "CITY");
					}
				}

				// An address that is empty or the text "null" (any case) leaves the address field
				// unchanged.
				String address1 = agent.optString("address1", "");
				if (address1 != null && !address1.equalsIgnoreCase("")
						&& !address1.equalsIgnoreCase("null"))
					edit_address.setText(address1);

				// keep only the part after the first '-' (country code prefix)
				String phone = agent.optString("mobile_number", "");
				// Only the first "-" counts, so "1-23-45" becomes "23-45", while a number without
				// "-" is used whole.
				if (!phone.equals("") && phone.indexOf("-") != -1) {
					phone = phone.substring(phone.indexOf("-") + 1,
							phone.length());
				}
				mobile.setDeafultIDValue(phone, phone);
				email.setDeafultIDValue(agent.optString("email_address", ""),
						agent.optString("email_address", ""));
				// The company field is replaced only when the value is present and is not the text
				// "null". The same test hides the header label with INVISIBLE, which keeps its
				// layout space.
				if (agent.opt("company_name") != null
						&& !TextUtils.isEmpty(agent
								.optString("company_name", ""))
						&& !agent.optString("company_name", "").equalsIgnoreCase("null"))
					company.setDeafultIDValue(
							agent.optString("company_name", ""),
							agent.optString("company_name", ""));
				String agentCompanyName = agent.optString("company_name");
				if (agentCompanyName != null
						&& !agentCompanyName.equalsIgnoreCase("")
						&& !agentCompanyName.equalsIgnoreCase("null")) {
					agent_company_name.setVisibility(View.VISIBLE);
					agent_company_name.setText(agentCompanyName);
				} else {
					agent_company_name.setVisibility(View.INVISIBLE);
				}
				// photo_url becomes both IMAGE_URL and the app-wide image at once, before any
				// update is saved.
				String fb_url = agent.optString("photo_url", "");
				IMAGE_URL = fb_url;
				APP.IMAGE = IMAGE_URL;
				// For example, a contact name "delta" gives "d", which TextDrawable draws
				// upper-case.
				nameChar = "X";
				if (agent.optString("contact_name", "").length() > 0)
					nameChar = agent.optString("contact_name", "").substring(0,
							1);
				// With a photo URL, the photo is loaded into the main screen's avatar (when that
				// screen exists), into profile_image and into the Facebook container image. Each
				// of the two dialog images falls back to a round letter drawable in a random
				// material color if loading fails.
				if (!IRXUtils.isStringNullOrEmpty(fb_url)) {
					if (MainActivity.getInstance() != null) {
						Picasso.with(APP.getContext())
								.load(APP.IMAGE)
								.resize(800, 800)
								.placeholder(R.drawable.irx_nav_agent_icon)
								.into(MainActivity.getInstance().userImage,
										new Callback() {
											@Override
											public void onSuccess() {

											}

											@Override
											public void onError() {
											}
										});
					}

					Picasso.with(APP.getContext()).load(fb_url)
							.transform(new CircleTransformation()).fit()
							.centerCrop()
							.placeholder(R.drawable.ic_person_default)
							.into(profile_image, new Callback() {
								@Override
								public void onSuccess() {

								}

								@Override
								public void onError() {
									int color = ColorGenerator.MATERIAL
											.getRandomColor();
									TextDrawable drawable = TextDrawable
											.builder().beginConfig().bold()
											.width(100).height(100)
											.toUpperCase().endConfig()
											.buildRound(nameChar, color);
									profile_image.setImageDrawable(drawable);
								}
							});
					Picasso.with(APP.getContext()).load(fb_url)
							.transform(new CircleTransformation()).fit()
							.centerCrop()
							.placeholder(R.drawable.ic_person_default)
							.into(profile_image_on_fb, new Callback() {
								@Override
								public void onSuccess() {

								}

								@Override
								public void onError() {
									int color = ColorGenerator.MATERIAL
											.getRandomColor();
									TextDrawable drawable = TextDrawable
											.builder().beginConfig().bold()
											.width(100).height(100)
											.toUpperCase().endConfig()
											.buildRound(nameChar, color);
									profile_image_on_fb
											.setImageDrawable(drawable);
								}
							});
				} else {
					// Without a photo URL, both images get the letter drawable straight away, each
					// with its own random color, so the two can differ.
					int color = ColorGenerator.MATERIAL.getRandomColor();
					TextDrawable drawable = TextDrawable.builder()
							.beginConfig().bold().width(100).height(100)
							.toUpperCase().endConfig()
							.buildRound(nameChar, color);
					profile_image.setImageDrawable(drawable);
					int colorOnFb = ColorGenerator.MATERIAL.getRandomColor();
					TextDrawable drawableOnFb = TextDrawable.builder()
							.beginConfig().bold().width(100).height(100)
							.toUpperCase().endConfig()
							.buildRound(nameChar, colorOnFb);
					profile_image_on_fb.setImageDrawable(drawableOnFb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The location field opens its picker only through ClickListener, which requires a city first.
	 * ValueChange then stores the chosen locality.
	 */
	public void registerClickListener() {
		ClickListener l = new ClickListener();
		location.setOnClickListener(l);

		location.addOnValueChanged(new ValueChange());
	}

	/**
	 * Unlike the errorListener field, this handler shows the message dialog only while the
	 * fragment is attached.
	 */
	@Override
	public void onErrorResponse(VolleyError arg0) {
		if (IRXBaseActivity.getInstance() != null && isAdded()) {
			IRXBaseActivity.getInstance().stopSppiner();
			new IDialogBox(IRXBaseActivity.getInstance(), "IRX",
					arg0.getMessage());
		}
	}

	@Override
	public void onResponse(JSONObject arg0) {

	}

	/**
	 * Forwards every result to the Facebook CallbackManager; the login button's callback receives
	 * the login outcome only through this call.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		callbackManager.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * Requires rv to be inflated. It logs out of any earlier Facebook session before registering
	 * the callback, so each tap starts a fresh login. A successful login stores the user ID and
	 * token and submits the form at once, which reaches the server only if validate() passes.
	 */
	public void initializeFacebook() {
		fbLoginButton = (LoginButton) rv.findViewById(R.id.fb_login_button);
		FacebookSdk.sdkInitialize(getActivity());
		LoginManager.getInstance().logOut();
		callbackManager = CallbackManager.Factory.create();
		fbLoginButton.setFragment(this);
		fbLoginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						mFacebookIdFromFacebook = loginResult.getAccessToken()
								.getUserId();
						mFacebookTokenFromFacebook = loginResult.getAccessToken()
								.getToken();
						updateProfileData();

					}

					@Override
					public void onCancel() {
						Log.i("irx", "fb cancel");
						Toast.makeText(getActivity(),"Login Cancelled!",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i("irx", "fb onError");
						Toast.makeText(getActivity(),"Login Unsuccessful!",Toast.LENGTH_LONG).show();
					}
				});
	}
	/**
	 * Requests the CITY dropdown list and rebuilds cityList with topCities first, in server order,
	 * followed by allCities sorted by name. The sort and fill run only when the first allCities
	 * entry has a name; otherwise cityList stays empty.
	 */
	public void initCityList(){
		Response.Listener<JSONObject> citiesListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				// Replaced on every response, even a null one, so earlier entries are dropped
				// before the new data is checked.
				cityList = new LinkedHashMap<String, Object>();

				if (obj != null) {
					if (obj.has("allCities")) {

						JSONArray list = obj.optJSONArray("allCities");

						if (list != null && list.length() > 0) {
							JSONObject o = (JSONObject) list.opt(0);
							if (o != null && o.has("name")) {
								KEY_NAME = "name";
								JSONArray sortedJsonArray = new JSONArray();

								List<JSONObject> jsonValues = new ArrayList<JSONObject>();
								for (int i = 0; i < list.length(); i++) {
									try {
										jsonValues.add(list.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Names are compared with String.compareTo, which is
								// case-sensitive, so "Zeta" sorts before "alpha". An entry whose
								// name lookup fails compares as an empty string.
								Collections.sort(jsonValues,
										new Comparator<JSONObject>() {

											@Override
											public int compare(JSONObject a,
													JSONObject b) {
												String valA = new String();
												String valB = new String();

												try {
													valA = (String) a
															.get(KEY_NAME);
													valB = (String) b
															.get(KEY_NAME);
												} catch (JSONException e) {
												}

												return valA.compareTo(valB);
											}
										});
								// top cities first, then all cities sorted by name
								if (obj != null && obj.has("topCities")) {

									JSONArray topCitiesList = obj
											.optJSONArray("topCities");
									for (int i = 0; i < topCitiesList.length(); i++) {

										sortedJsonArray
												.put(topCitiesList.opt(i));
									}

								}
								// Both loops add to one array, so a city listed in topCities and
								// allCities appears twice. cityList is a LinkedHashMap keyed by
								// id, so the later put replaces the value while the key keeps its
								// first, top-city position.
								for (int i = 0; i < list.length(); i++) {

									sortedJsonArray.put(jsonValues.get(i));

								}
								for (int i = 0; i < sortedJsonArray.length(); i++) {

									JSONObject obj1 = (JSONObject) sortedJsonArray
											.opt(i);

									// Entries without an id, or whose name starts with "x:", are
									// left out of the picker.
									if (!TextUtils.isEmpty(obj1.optString("id")) && !obj1.optString("name").startsWith("x:")) {

										String key = obj1.optString("id");
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("id", key);
										map.put("name", obj1.optString("name", ""));
										map.put("cityID", key);
										map.put("cityName",
												obj1.optString("name", ""));
										map.put("type", "location");
										cityList.put(key, map);
									}
								}
							}

						}

					}
				}

			}
		};
		// This local handler hides the field of the same name: a failed city request only stops
		// the spinner and shows no message.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (IRXBaseActivity.getInstance() != null && isAdded()) {
					IRXBaseActivity.getInstance().stopSppiner();

				}
			}
		};
		// Parameters are type CITY, an empty query q and parent 0, sent under the IRX_DD_LIST_
		// key.
		List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "CITY"));
		params.add(new BasicNameValuePair("q", ""));
		params.add(new BasicNameValuePair("parent", "0"));
		IProcess.getResult(citiesListener,errorListener, params, "IRX_DD_LIST_");
	}
	/**
	 * Fetches the localities of the selected city. CITY must hold a cityID, because it is read
	 * while building the parameters and again inside the response for every entry. ClickListener
	 * checks this before calling, and ValueChange sets CITY first. The spinner starts after the
	 * request is queued and stops on any response.
	 */
	public void initLocalityList(){
		Response.Listener<JSONObject> locationListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				if (IRXBaseActivity.getInstance() != null && isAdded()) {
					IRXBaseActivity.getInstance().stopSppiner();
				}
				// Rebuilt on each response; it is filled only when message equals success (any
				// case). Each entry's key and id are "l" plus the locality id, so id 42 becomes
				// key "l42", while the raw id is kept under localityID.
				locationList = new LinkedHashMap<String, Object>();
				if (obj != null && obj.optString("message").equalsIgnoreCase("success")) {
					JSONArray list = obj.optJSONArray("data");

					for (int i = 0; i < list.length(); i++) {

						JSONObject o = (JSONObject) list.opt(i);
						String key = "l" + o.optString("id");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", key);
						map.put("name", "" + o.optString("title"));
						map.put("type", "location");
						map.put("localityID", o.optString("id"));
						map.put("localityName", o.optString("title"));
						// cityId is copied as its raw JSON value, while cityName comes from the
						// currently selected CITY.
						map.put("cityID", o.opt("cityId"));
						map.put("cityName", CITY.get("cityName").toString());
						locationList.put(key, map);
					}
				}
			}
			
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (IRXBaseActivity.getInstance() != null && isAdded()) {
					IRXBaseActivity.getInstance().stopSppiner();

				}
			}
		};
		List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "LOCATION"));
		params.add(new BasicNameValuePair("cityId", ""
				+ CITY.get("cityID").toString()));
		params.add(new BasicNameValuePair("q", ""));
		params.add(new BasicNameValuePair("parent", "0"));
		IProcess.getResult(locationListener,errorListener, params, "IRX_DD_LIST_");
		if (IRXBaseActivity.getInstance() != null && isAdded()) {
			IRXBaseActivity.getInstance().startSppiner();
		}
	}
	/**
	 * Handles only the location field. Without a selected city ID it shows a toast. With one it
	 * requests localities, hands the city ID and name to a new picker and opens it at once. The
	 * picker gets locationList as it stands at the tap, because initLocalityList replaces that
	 * field only when its response arrives.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.location)
			{
				
				if(CITY != null && !CITY.isEmpty() && !TextUtils.isEmpty(""+CITY.get("cityID").toString())){
					initLocalityList();
					location.setError(null);
					com.fentarex.irx.android.widget.CustomDialog d = new com.fentarex.irx.android.widget.CustomDialog(
							location, locationList, false, true, false, true);
					d.setType("LOCATION");
					d.setCityId(""+CITY.get("cityID").toString());
					d.setCityName(""+CITY.get("cityName").toString());
					d.setStyle(0, R.style.AppBaseThemeHololight);
					d.show(getActivity().getSupportFragmentManager(), "");
				}else{
					Toast.makeText(APP.getContext(), "Please select city.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Turns a picker choice into CITY or LOCATION. It first looks the selected ID up in the loaded
	 * list. If that misses, it falls back to the map stored as the field's tag and takes the entry
	 * under its last key.
	 */
	class ValueChange implements CustomEditText.OnValueChanged {

		@Override
		public void onchange(View v) {
			switch (v.getId()) {
			case R.id.city:
				// A found city starts a locality request, so locationList follows the newly chosen
				// city. When the field has no tag map, CITY becomes null and no request is made.
				CITY = (HashMap<String, Object>) cityList
						.get(city.getSelectedIDs());
				if (CITY == null) {
					HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v)
							.getTag();
					if (map != null) {
						// use the entry under the last key of the tag map
						Set<String> set = map.keySet();
						String ID = null;
						// The last key is whichever key keySet yields last, which follows
						// insertion order only when the tag is a LinkedHashMap.
						for (String key : set) {
							ID = key;
						}
						CITY = (HashMap<String, Object>) map.get(ID);
						initLocalityList();
					} else
						CITY = null;
				}else{
					initLocalityList();
				}
				break;
			case R.id.location:
				// While no locality list has loaded, a location change leaves LOCATION untouched.
				if(locationList != null){
					LOCATION = (HashMap<String, Object>) locationList
							.get(location.getSelectedIDs());
					if (LOCATION == null) {
						HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v)
								.getTag();
						if (map != null) {
							Set<String> set = map.keySet();
							String ID = null;
							for (String key : set) {
								ID = key;
							}
							LOCATION = (HashMap<String, Object>) map.get(ID);
						} else
							LOCATION = null;
					}
				}
				break;

			}
		}
	}
}
