/*
 * Builds the app's HTTP calls and queues them through Volley. Each request method reads session
 * fields from a request model or a BaseRequest, or takes the search parameters AppData holds for a
 * module. It turns them into a URL, wraps it in an IRequest for JSON replies or a MultipartRequest
 * for raw responses, and adds it to the queue from IRequestManager. Replies and failures reach the
 * caller only through the listener pair passed in, so these methods return before any network work
 * is done. Most methods first test connectivity and, when offline, fail at once without queuing
 * anything. The static helpers at the end merge parameter tables into URLs, turn id/name arrays
 * into ordered maps, and make date-bound HMAC-SHA1 signatures in lowercase hex.
 */
package com.fentarex.irx.android.volley;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.MyLeadsPropertyFragment;
import com.fentarex.irx.android.common.gui.MyLeadsRequirementFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.AddParticipantToGroupRequest;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.request.AddToNetworkRequest;
import com.fentarex.irx.android.request.AttributeDetectionRequest;
import com.fentarex.irx.android.request.BaseRequest;
import com.fentarex.irx.android.request.CreateGroupRequest;
import com.fentarex.irx.android.request.ExitFromGroupRequest;
import com.fentarex.irx.android.request.FeedListRequest;
import com.fentarex.irx.android.request.GetAllAgentsRequest;
import com.fentarex.irx.android.request.GetAllCommentsForAFeed;
import com.fentarex.irx.android.request.GetNetworkRequest;
import com.fentarex.irx.android.request.GetParticipantsRequest;
import com.fentarex.irx.android.request.GetPropertiesForRequirementsOfUserRequest;
import com.fentarex.irx.android.request.GetPropertyForRequirementRequest;
import com.fentarex.irx.android.request.GetPropertyRequest;
import com.fentarex.irx.android.request.GetRequirementForPropertyRequest;
import com.fentarex.irx.android.request.GetRequirementRequest;
import com.fentarex.irx.android.request.GetRequirementsForPropertiesOfUserRequest;
import com.fentarex.irx.android.request.GetTrendingRequest;
import com.fentarex.irx.android.request.GroupDetailRequest;
import com.fentarex.irx.android.request.IRXEditprofileRequest;
import com.fentarex.irx.android.request.IRXPostFeedRequest;
import com.fentarex.irx.android.request.LoginRequest;
import com.fentarex.irx.android.request.MakeAdminRequest;
import com.fentarex.irx.android.request.MyGroupRequest;
import com.fentarex.irx.android.request.PendingInvitationAcceptRejectRequest;
import com.fentarex.irx.android.request.PostCommentForFeedRequest;
import com.fentarex.irx.android.request.PostPropertyRequest;
import com.fentarex.irx.android.request.PostRequirementRequest;
import com.fentarex.irx.android.request.ProfileRequest;
import com.fentarex.irx.android.request.RemoveParticipantRequest;
import com.fentarex.irx.android.request.ResetPasswordRequest;
import com.fentarex.irx.android.request.ShareFeedRequest;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.request.SignUpRequest;
import com.fentarex.irx.android.request.TrendingApplyRequest;
import com.fentarex.irx.android.request.UpdateGroupImgRequest;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.utils.MultipartUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. Besides constants, the class holds a shared date formatter used by the
 * signature helpers and a public, non-final TAG string.
 */
public class IProcess {

	/**
	 * Part of both signed messages: getApiSignature puts it after the app id, and getAppSignature
	 * puts it before the app id. Changing it changes every signature the server must verify.
	 */
	private static final String APP_DEVELOPER_EMAIL = "dev-account@mail.example";
	private static final String BOUNDARY = "s2retfgsGSRFsERFGHfgdfgw734yhFHW567TYHSrf4yarg";
	private static final String USER_AGENT = "MobileUploader";
	/**
	 * Read from APP when the class loads. The int is joined into signature messages as decimal
	 * text and is also sent as appId in the credential request.
	 */
	private static final int APP_ID= APP.APP_ID;
	/**
	 * Serves as the HMAC key in getAppSignature. Its bytes come from String.getBytes with the
	 * platform default charset.
	 */
	private static final String APP_SECRET = APP.APP_SEC;
	/**
	 * Yields day-level stamps in the device's default time zone. Locale.ENGLISH keeps the output
	 * digits and separators the same whatever the user's locale. Because signatures include this
	 * stamp, a signature made on one device day differs from one made on the next.
	 */
	private static SimpleDateFormat aTimeStampFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	public static String TAG = "API_URL :: ";


	/**
	 * Fetches the agent list with whatever search parameters AppData currently holds for the AGENT
	 * module. Filters or paging stored there before this call decide the query.
	 */
	public static void getAgentList_(Listener<JSONObject> listener, ErrorListener errorListener) {

		// When offline, the error listener runs synchronously on the caller's thread with this
		// fixed message, and nothing is queued. Callers must be ready for that callback before
		// this method returns. The same guard opens most methods below.
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		GetAllAgentsRequest req = new GetAllAgentsRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.AGENT.name()).getParams();
		// getURLWithPrams appends the table as an encoded query string. An empty table leaves the
		// endpoint URL unchanged, so the server then sees no filters at all.
		String url = getURLWithPrams(req.url, params);

		// The four-argument IRequest form carries no body and no extra int. Most GET calls here
		// use it, while writes pass a fifth argument.
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Lists pending invitations by joining getPendingRequests onto BaseRequest.baseURL. The query
	 * comes from the PENDING_INVITATION search state.
	 */
	public static void getPendingInvitationList(Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest req = new BaseRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.PENDING_INVITATION.name()).getParams();
		String url = getURLWithPrams(req.baseURL + "getPendingRequests", params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Answers an invitation with a PUT. The status value carries the choice and id carries
	 * req.groupId; both are sent exactly as the caller set them on the model.
	 */
	public static void acceptRejectInvitation(Listener<JSONObject> listener, ErrorListener errorListener,PendingInvitationAcceptRejectRequest req) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// appendQueryParameter percent-encodes each value, so ids and tokens with reserved
		// characters arrive intact. device_id is prefixed with an empty string, so its value is
		// sent as text, and a null becomes the four letters null.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("member_id", req.memberId)
				.appendQueryParameter("status", req.status)
				.appendQueryParameter("id", req.groupId)
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// The fifth argument 2 is the same value that getWonoboEmbedableURL_ names headerType. The
		// PUT and POST calls here pass 2, except the attribute request, which passes 3.
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * data must be a LoginRequest. Any other type throws ClassCastException at the cast below,
	 * which happens after the connectivity check has passed.
	 */
	public static void signIn(Listener<JSONObject> listener, ErrorListener errorListener, Object data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		LoginRequest req = (LoginRequest) data;

		// Social-login fields go out even when unused, as text: a null facebookId arrives as null
		// rather than being left out. The username is sent as given.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("username", req.email)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId)
				.appendQueryParameter("facebook_id",""+req.facebookId)
				.appendQueryParameter("facebook_token",""+req.facebookToken)
				.appendQueryParameter("google_id",""+req.googleId)
				.appendQueryParameter("google_token",""+req.googleToken)
				.appendQueryParameter("sl",""+req.socialLogin)
				.appendQueryParameter("profile_photo_sl",""+req.profilePhotoSocial);

		String url = uriBuilder.build().toString();
		// The password goes in the form body, so it stays out of the URL that servers and proxies log.
		String body = new Uri.Builder().appendQueryParameter("password", req.password).build().getEncodedQuery();
		// The body is form-encoded to match the declared content type. For example, a password a&b
		// becomes password=a%26b, so an ampersand in it cannot split the field. The other login
		// fields stay in the query string.
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2, body, "application/x-www-form-urlencoded; charset=UTF-8");
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Asks the QDP auth endpoint for an access token. It posts a JSON body with the numeric app id
	 * and today's app signature, and the server's reply is handed to listener unchanged.
	 */
	public static void getQDPCredential(Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// If a put throws, the error is only printed, and the request still goes out with whatever
		// fields were set before the failure.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("appId", APP_ID);
			// The signature depends on getCurrentDate, so two credential requests made on either
			// side of the device's midnight send different signatures for the same app.
			jsonObject.put("signature", getAppSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No query parameters are added here. Everything the endpoint needs travels in the JSON
		// body.
		Uri.Builder uriBuilder = Uri.parse(APP.QDP_BASE+"app/auth/access_token").buildUpon();

		String url = uriBuilder.build().toString();

		// The string body is sent with content type application/json. The fifth argument is 2, as
		// in the form-style writes.
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2, jsonObject.toString() ,"application/json");
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Registers a new account. All SignUpRequest fields travel in the query string of a multipart
	 * POST, and the response arrives as a raw NetworkResponse rather than parsed JSON.
	 */
	public static void signUp(byte[] multipartBody, Listener<NetworkResponse> listener, ErrorListener errorListener, SignUpRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		SignUpRequest signUpRequest = data;
		// Most values are prefixed with an empty string, so numeric or null fields become text;
		// for example, a null city becomes city_id=null. The social-login fields are sent even for
		// a normal sign-up.
		Uri.Builder uriBuilder = Uri.parse(signUpRequest.url).buildUpon()
				.appendQueryParameter("email_address",""+signUpRequest.email)
				.appendQueryParameter("cdn_url", signUpRequest.imageUrl)
				.appendQueryParameter("mobile_number",""+signUpRequest.mobile)
				.appendQueryParameter("location_id",""+signUpRequest.location)
				.appendQueryParameter("city_id",""+signUpRequest.city)
				.appendQueryParameter("contact_name",""+signUpRequest.name)
				.appendQueryParameter("company_name",""+signUpRequest.companyname)
				.appendQueryParameter("profile_photo", ""+signUpRequest.profile_photo)
				.appendQueryParameter("user_type",""+signUpRequest.type)
				.appendQueryParameter("platform", ""+signUpRequest.platform)
				.appendQueryParameter("device_id",""+signUpRequest.deviceId)
				.appendQueryParameter("facebook_id",""+signUpRequest.facebookId)
				.appendQueryParameter("facebook_token",""+signUpRequest.facebookToken)
				.appendQueryParameter("google_id",""+signUpRequest.googleId)
				.appendQueryParameter("google_token",""+signUpRequest.googleToken)
				.appendQueryParameter("sl",""+signUpRequest.socialLogin)
				.appendQueryParameter("profile_photo_sl",""+signUpRequest.profilePhotoSocial);
		String url = uriBuilder.build().toString();

		// the profile image is referenced through cdn_url, so no body is sent
		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, null, listener, errorListener);
		// Timeout 30000 ms with 0 retries: Volley sends the request once and reports a timeout
		// after 30 seconds without a reply, so a slow sign-up is not resent. With zero retries the
		// backoff multiplier has no effect.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Logs out the current session. The success listener is a MainActivity, and it receives a
	 * locally built object rather than the server's reply.
	 */
	public static void signOut(final MainActivity listener, Response.ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest baseReq = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(baseReq.baseURL + "logout").buildUpon()
				.appendQueryParameter("user_id", baseReq.userId)
				.appendQueryParameter("token", baseReq.token)
				.appendQueryParameter("platform", baseReq.platform)
				.appendQueryParameter("device_id",""+ baseReq.deviceId);
		String url = uriBuilder.build().toString();

		// The server's JSON is discarded: any successful reply becomes {"status":"SUCCESS"} for
		// the activity. Failures still reach errorListener unchanged. A JSONException from
		// building the object is only printed, in which case the activity gets no callback.
		IRequest request = new IRequest(Request.Method.GET, url, (response)->{
			try {
				listener.onResponse(new JSONObject().put("status", "SUCCESS"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} , errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * The id argument is sent as profile_id, while user_id is the signed-in user from the request
	 * model. Viewing another agent therefore sends both ids, and viewing one's own profile sends
	 * the same id twice.
	 */
	public static void getProfile(Listener<JSONObject> listener, ErrorListener errorListener, String id) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		ProfileRequest req = new ProfileRequest(id);
		// ProfileRequest is built from the same id. The query still names profile_id explicitly,
		// so the server gets it whatever the model's url holds.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("profile_id", id)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform",req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Fetches the app summary from users/getAppSummary with only the session fields: user, token,
	 * platform and device.
	 */
	public static void getSummary(Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "users/getAppSummary").buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id", "" + req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Posts a new property with its images as the multipart body. All listing fields go in the
	 * query string. The overload below sends the same fields with a cdn_url and no body.
	 */
	public static void postProperty(byte[] multipartBody, Listener<NetworkResponse> listener, ErrorListener errorListener, PostPropertyRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		PostPropertyRequest postPropertyRequest = data;
		// String fields are passed as they stand; only device_id gets the empty-string prefix. The
		// location, category, price and size fields are sent without any check against one
		// another.
		Uri.Builder uriBuilder = Uri.parse(postPropertyRequest.url).buildUpon()

				.appendQueryParameter("location_id",postPropertyRequest.locationId)
				.appendQueryParameter("city_id", postPropertyRequest.cityId)
				.appendQueryParameter("region_id", postPropertyRequest.regionId)
				.appendQueryParameter("category",postPropertyRequest.category)
				.appendQueryParameter("sub_cat", postPropertyRequest.subCat)
				.appendQueryParameter("type",postPropertyRequest.type)
				.appendQueryParameter("budget", postPropertyRequest.budget)
				.appendQueryParameter("price_unit", postPropertyRequest.priceUnit)
				.appendQueryParameter("bedroom",postPropertyRequest.bedroom)
				.appendQueryParameter("super_area", postPropertyRequest.superArea)
				.appendQueryParameter("size_unit", postPropertyRequest.sizeUnit)
				.appendQueryParameter("user_id", postPropertyRequest.userId)
				.appendQueryParameter("project_id", postPropertyRequest.projectId)
				.appendQueryParameter("token", postPropertyRequest.token)
				.appendQueryParameter("platform", postPropertyRequest.platform)
				.appendQueryParameter("device_id",""+postPropertyRequest.deviceId);

		String url = uriBuilder.build().toString();

		// The null second argument is where uploadPictureOnRaven passes its header map, so this
		// upload adds no extra headers. The multipart body comes from the caller in the form given
		// by MultipartUtils.mimeType.
		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, multipartBody, listener, errorListener);
		// Uploads use the same single-attempt, 30-second policy as sign-up, so a large image that
		// takes longer fails rather than being sent twice.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Same endpoint and fields as the multipart version, plus cdn_url for an image already stored
	 * elsewhere, with a null body.
	 */
	public static void postProperty(Listener<NetworkResponse> listener, ErrorListener errorListener, PostPropertyRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		PostPropertyRequest postPropertyRequest = data;
		// cdn_url is appended first, before the listing fields. Parameter order does not change
		// which values the server receives.
		Uri.Builder uriBuilder = Uri.parse(postPropertyRequest.url).buildUpon()
				.appendQueryParameter("cdn_url", postPropertyRequest.imageURL)
				.appendQueryParameter("location_id",postPropertyRequest.locationId)
				.appendQueryParameter("city_id", postPropertyRequest.cityId)
				.appendQueryParameter("region_id", postPropertyRequest.regionId)
				.appendQueryParameter("category",postPropertyRequest.category)
				.appendQueryParameter("sub_cat", postPropertyRequest.subCat)
				.appendQueryParameter("type",postPropertyRequest.type)
				.appendQueryParameter("budget", postPropertyRequest.budget)
				.appendQueryParameter("price_unit", postPropertyRequest.priceUnit)
				.appendQueryParameter("bedroom",postPropertyRequest.bedroom)
				.appendQueryParameter("super_area", postPropertyRequest.superArea)
				.appendQueryParameter("size_unit", postPropertyRequest.sizeUnit)
				.appendQueryParameter("user_id", postPropertyRequest.userId)
				.appendQueryParameter("project_id", postPropertyRequest.projectId)
				.appendQueryParameter("token", postPropertyRequest.token)
				.appendQueryParameter("platform", postPropertyRequest.platform)
				.appendQueryParameter("device_id",""+postPropertyRequest.deviceId);

		String url = uriBuilder.build().toString();

		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, null, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Saves an edited property by posting to the model's url with /update appended. propId goes in
	 * as property_id, prefixed with an empty string, so a null id is sent as null.
	 */
	public static void postPropertyForEdit(byte[] multipartBody, Listener<NetworkResponse> listener, ErrorListener errorListener, PostPropertyRequest data, String propId) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		PostPropertyRequest postPropertyRequest = data;
		// The field list matches the create path except for property_id, so a field added to
		// postProperty must also be added here for edits to carry it.
		Uri.Builder uriBuilder = Uri.parse(postPropertyRequest.url+"/update").buildUpon()
				.appendQueryParameter("property_id",""+propId)
				.appendQueryParameter("location_id",postPropertyRequest.locationId)
				.appendQueryParameter("city_id", postPropertyRequest.cityId)
				.appendQueryParameter("region_id", postPropertyRequest.regionId)
				.appendQueryParameter("category",postPropertyRequest.category)
				.appendQueryParameter("sub_cat", postPropertyRequest.subCat)
				.appendQueryParameter("type",postPropertyRequest.type)
				.appendQueryParameter("budget", postPropertyRequest.budget)
				.appendQueryParameter("price_unit", postPropertyRequest.priceUnit)
				.appendQueryParameter("bedroom",postPropertyRequest.bedroom)
				.appendQueryParameter("super_area", postPropertyRequest.superArea)
				.appendQueryParameter("size_unit", postPropertyRequest.sizeUnit)
				.appendQueryParameter("user_id", postPropertyRequest.userId)
				.appendQueryParameter("project_id", postPropertyRequest.projectId)
				.appendQueryParameter("token", postPropertyRequest.token)
				.appendQueryParameter("platform", postPropertyRequest.platform)
				.appendQueryParameter("device_id",""+postPropertyRequest.deviceId);

		String url = uriBuilder.build().toString();

		// The extra true argument is the one difference from the create path's MultipartRequest
		// call. Retry policy and listener handling are the same.
		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, multipartBody, listener, errorListener, true);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Creates a requirement as a POST with every field in the query string and no body. The
	 * min/max pairs for bedrooms, budget and size are sent as given, with no check that min is not
	 * above max.
	 */
	public static void postRequirement(Listener<JSONObject> listener, ErrorListener errorListener, PostRequirementRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		PostRequirementRequest postRequirementRequest = data;
		// project_id goes alongside location and city; fields the user left empty are sent exactly
		// as the model holds them.
		Uri.Builder uriBuilder = Uri.parse(postRequirementRequest.url).buildUpon()
				.appendQueryParameter("location_id",postRequirementRequest.locationId)
				.appendQueryParameter("city_id", postRequirementRequest.cityId)
				.appendQueryParameter("region_id", postRequirementRequest.regionId)
				.appendQueryParameter("category",postRequirementRequest.category)
				.appendQueryParameter("sub_cat", postRequirementRequest.subCat)
				.appendQueryParameter("type",postRequirementRequest.type)
				.appendQueryParameter("minbhk",postRequirementRequest.minbhk)
				.appendQueryParameter("maxbhk",postRequirementRequest.maxbhk)
				.appendQueryParameter("minbudget",postRequirementRequest.minbudget)
				.appendQueryParameter("maxbudget",postRequirementRequest.maxbudget)
				.appendQueryParameter("minsize",postRequirementRequest.minsize)
				.appendQueryParameter("maxsize",postRequirementRequest.maxsize)
				.appendQueryParameter("size_unit",postRequirementRequest.sizeUnit)
				.appendQueryParameter("user_id",postRequirementRequest.userId)
				.appendQueryParameter("project_id", postRequirementRequest.projectId)
				.appendQueryParameter("token", postRequirementRequest.token)
				.appendQueryParameter("platform", postRequirementRequest.platform)
				.appendQueryParameter("device_id",""+postRequirementRequest.deviceId);

		String url = uriBuilder.build().toString();

		// The reply is parsed JSON, unlike the property create path, which returns a raw
		// NetworkResponse.
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Saves an edited requirement: the post's fields to requirements/update.
	 */
	public static void postRequirementForEdit(Listener<JSONObject> listener, ErrorListener errorListener, PostRequirementRequest data, String requirementId) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// Same field set as postRequirement plus requirement_id, sent as a PUT to the /update
		// path. The two lists must stay in step when a field is added.
		Uri.Builder uriBuilder = Uri.parse(data.url + "/update").buildUpon()
				.appendQueryParameter("requirement_id", requirementId)
				.appendQueryParameter("location_id", data.locationId)
				.appendQueryParameter("city_id", data.cityId)
				.appendQueryParameter("region_id", data.regionId)
				.appendQueryParameter("category", data.category)
				.appendQueryParameter("sub_cat", data.subCat)
				.appendQueryParameter("type", data.type)
				.appendQueryParameter("minbhk", data.minbhk)
				.appendQueryParameter("maxbhk", data.maxbhk)
				.appendQueryParameter("minbudget", data.minbudget)
				.appendQueryParameter("maxbudget", data.maxbudget)
				.appendQueryParameter("minsize", data.minsize)
				.appendQueryParameter("maxsize", data.maxsize)
				.appendQueryParameter("size_unit", data.sizeUnit)
				.appendQueryParameter("user_id", data.userId)
				.appendQueryParameter("project_id", data.projectId)
				.appendQueryParameter("token", data.token)
				.appendQueryParameter("platform", data.platform)
				.appendQueryParameter("device_id", "" + data.deviceId);
		String url = uriBuilder.build().toString();

		// PUT with the same fifth argument 2 as the other writes. Nothing is sent in the body.
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Lists network agents from GetNetworkRequest's url, filtered and paged by the NETWORK search
	 * state.
	 */
	public static void getNetworkAgentList_(Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		GetNetworkRequest req = new GetNetworkRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.NETWORK.name()).getParams();
		String url = getURLWithPrams(req.url, params);

		IRequest request = new IRequest(Request.Method.GET, url, listener  , errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Lists notifications using the NOTIFICATION search parameters on the bare base URL. This
	 * method has no connectivity check, so an offline attempt reports through Volley's own error
	 * path instead of the fixed message.
	 */
	public static void getNotificationList(Listener<JSONObject> listener, ErrorListener errorListener) {

		BaseRequest req = new BaseRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.NOTIFICATION.name()).getParams();
		String url = getURLWithPrams(req.baseURL, params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Asks the action-style endpoint at APP.IRX_BASE for matches of one object. For module
	 * MATCH_PROPERTY and ID 42, Data becomes
	 * {"OBJECT_TYPE":"MATCH_PROPERTY","OBJECT":{"ID":"42"}}.
	 */
	public static void getMatchList_(Listener<JSONObject> listener, ErrorListener errorListener, String ID, APP.MODULE module) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// A JSONException is swallowed, so a failed put would send an incomplete Data object
		// rather than reporting an error.
		JSONObject data = new JSONObject();
		try {
			data.put("OBJECT_TYPE", module.name());
			JSONObject obj = new JSONObject();
			obj.put("ID", ID);
			data.put("OBJECT", obj);
		} catch (JSONException e) {}

		// The fixed CUID and STOKEN values, plus MY_ID and TOKEN from APP, are the session fields
		// of this endpoint style. time carries System.currentTimeMillis, so each built URL differs
		// from the last.
		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "MATCH")
				.appendQueryParameter("Data", data.toString())
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Picks one of three endpoints. In a match module, the signed-in user's own id with a live
	 * MyLeadsPropertyFragment selects GetPropertiesForRequirementsOfUserRequest keyed by user_id;
	 * any other case in a match module selects GetPropertyForRequirementRequest keyed by id. Every
	 * other module uses GetPropertyRequest keyed by profile_id.
	 */
	public static void getPropertyList_(Listener<JSONObject> listener, ErrorListener errorListener, String parentID, APP.MODULE module) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		String url;

		// The comparison is by enum name, ignoring case. Only MATCH_PROPERTY and
		// MATCH_LEAD_PROPERTY enter the match branch.
		if (module.name().equalsIgnoreCase(APP.MODULE.MATCH_PROPERTY.name()) ||
				module.name().equalsIgnoreCase(APP.MODULE.MATCH_LEAD_PROPERTY.name())) {

			// parentID.equals is called directly, so parentID must be non-null in match modules.
			// Even when parentID equals APP.ID, a fragment that is not currently alive sends the
			// call to the id-keyed endpoint.
			if (parentID.equals(APP.ID) && MyLeadsPropertyFragment.getInstance() != null) {
				Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
				GetPropertiesForRequirementsOfUserRequest req = new GetPropertiesForRequirementsOfUserRequest();
				// The id is put into the table AppData returns after the saved parameters, so it
				// replaces any user_id the search already held.
				params.put("user_id", "" + parentID);
				url = getURLWithPrams(req.url, params);
			} else {
				// Here the id goes in under the key id instead of user_id, matching
				// GetPropertyForRequirementRequest.
				Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
				GetPropertyForRequirementRequest req = new GetPropertyForRequirementRequest();
				params.put("id", "" + parentID);
				url = getURLWithPrams(req.url, params);
			}
		} else {
			// GetPropertyRequest also receives parentID, yet profile_id is still added to the
			// query explicitly, replacing any saved value.
			GetPropertyRequest req = new GetPropertyRequest(parentID);
			Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
			params.put("profile_id", "" + parentID);
			url = getURLWithPrams(req.url, params);
		}
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Deletes a property with a PUT to properties/delete, naming it by property_id and the
	 * signed-in user from BaseRequest.
	 */
	public static void deleteProperty(Listener<JSONObject> listener, ErrorListener errorListener, String propertyId){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// BaseRequest supplies baseURL and the session fields, so the caller only passes the
		// property id.
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "properties/delete").buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("property_id", propertyId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Reads a property through a GET to properties/update with the property and session ids. This
	 * call sends no changed fields.
	 */
	public static void editProperty(Listener<JSONObject> listener, ErrorListener errorListener, String propertyId){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "properties/update").buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("property_id", propertyId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// A GET with no extra int, unlike the PUT-based writes around it.
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Shares a property or requirement with a group via shareMyEntity. The shared_* fields
	 * describe the item, and the to_* fields describe the recipient.
	 */
	public static void sharePropertyOrRequirementOnGroup(Listener<JSONObject> listener, ErrorListener errorListener, ShareMsgReq reqModel){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// reqModel supplies its own baseURL and session fields, so no BaseRequest is built here.
		Uri.Builder uriBuilder = Uri.parse(reqModel.baseURL+"shareMyEntity").buildUpon()
				.appendQueryParameter("shared_id", reqModel.sharedId)
				.appendQueryParameter("shared_name", reqModel.sharedName)
				.appendQueryParameter("shared_type", reqModel.sharedType)
				.appendQueryParameter("to_id", reqModel.toId)
				.appendQueryParameter("to_name", reqModel.toName)
				.appendQueryParameter("to_type", reqModel.toType)
				.appendQueryParameter("user_id", reqModel.userId)
				.appendQueryParameter("token", reqModel.token)
				.appendQueryParameter("platform", reqModel.platform)
				.appendQueryParameter("device_id",""+reqModel.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Sends a chat message with the same shared_* and to_* fields as the group share, plus text
	 * holding the message body.
	 */
	public static void sendMsg(Listener<JSONObject> listener, ErrorListener errorListener, ShareMsgReq reqModel){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// Unlike the share call, this posts to sendMsg and includes reqModel.textMsg. Both are
		// POSTs with the fifth argument 2.
		Uri.Builder uriBuilder = Uri.parse(reqModel.baseURL+"sendMsg").buildUpon()
				.appendQueryParameter("shared_id", reqModel.sharedId)
				.appendQueryParameter("shared_name", reqModel.sharedName)
				.appendQueryParameter("shared_type", reqModel.sharedType)
				.appendQueryParameter("to_id", reqModel.toId)
				.appendQueryParameter("to_name", reqModel.toName)
				.appendQueryParameter("to_type", reqModel.toType)
				.appendQueryParameter("user_id", reqModel.userId)
				.appendQueryParameter("token", reqModel.token)
				.appendQueryParameter("text", reqModel.textMsg)
				.appendQueryParameter("platform", reqModel.platform)
				.appendQueryParameter("device_id",""+reqModel.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Asks the server for a message template built from the sender, recipient and shared item
	 * details. The reply is parsed JSON for the caller to show or edit.
	 */
	public static void getShareMsgTemplate(Listener<JSONObject> listener, ErrorListener errorListener, ShareMsgReq reqModel)
	{
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// from_company is replaced by an empty string when it is null or empty. Every other field
		// is passed exactly as reqModel holds it.
		Uri.Builder uriBuilder = Uri.parse(reqModel.baseURL+"getMsgTemp").buildUpon()
				.appendQueryParameter("to_id", reqModel.toId)
				.appendQueryParameter("to_name", reqModel.toName)
				.appendQueryParameter("to_type", reqModel.toType)
				.appendQueryParameter("from_name", reqModel.fromName)
				.appendQueryParameter("from_company", (!IRXUtils.isStringNullOrEmpty(reqModel.fromCompany))? reqModel.fromCompany: "")
				.appendQueryParameter("project_name", reqModel.projectName)
				.appendQueryParameter("location_name", reqModel.locationName)
				.appendQueryParameter("buy_rent", reqModel.buyRent)
				.appendQueryParameter("category", reqModel.category)
				.appendQueryParameter("sub_cat", reqModel.subCat)
				.appendQueryParameter("bedroom", reqModel.bedroom)
				.appendQueryParameter("budget", reqModel.budget)
				.appendQueryParameter("shared_id", reqModel.sharedId)
				.appendQueryParameter("shared_name", reqModel.sharedName)
				.appendQueryParameter("shared_type", reqModel.sharedType)
				.appendQueryParameter("text", reqModel.textMsg)
				.appendQueryParameter("user_id", reqModel.userId)
				.appendQueryParameter("token", reqModel.token)
				.appendQueryParameter("platform", reqModel.platform)
				.appendQueryParameter("device_id",""+reqModel.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Deletes a requirement with a PUT to requirements/delete, keyed by requirement_id and the
	 * session fields.
	 */
	public static void deleteRequirement(Listener<JSONObject> listener, ErrorListener errorListener, String requirementId){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "requirements/delete").buildUpon()
				.appendQueryParameter("requirement_id", requirementId)
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// PUT with the fifth argument 2, matching deleteProperty.
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * The stored requirement, to fill the edit form.
	 */
	public static void editRequirement(Listener<JSONObject> listener, ErrorListener errorListener, String requirementId){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "requirements/update").buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("requirement_id", requirementId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// A plain GET: this call only reads, whereas postRequirementForEdit sends changes with a
		// PUT.
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Mirrors getPropertyList_ for requirements. In match modules, the user's own id with a live
	 * MyLeadsRequirementFragment selects the user_id-keyed endpoint; otherwise id is used. Every
	 * other module uses profile_id.
	 */
	public static void getRequirementList_(Listener<JSONObject> listener, ErrorListener errorListener, String parentID, APP.MODULE module) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		String url;

		if (module.name().equalsIgnoreCase(APP.MODULE.MATCH_REQUIREMENT.name()) ||
				module.name().equalsIgnoreCase(APP.MODULE.MATCH_LEAD_REQUIREMENT.name())) {

			// parentID must be non-null in match modules because equals is called on it.
			if (parentID.equals(APP.ID) && MyLeadsRequirementFragment.getInstance() != null) {
				Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
				GetRequirementsForPropertiesOfUserRequest req = new GetRequirementsForPropertiesOfUserRequest();
				params.put("user_id", "" + parentID);
				url = getURLWithPrams(req.url, params);
			} else {
				Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
				GetRequirementForPropertyRequest req = new GetRequirementForPropertyRequest();
				params.put("id", "" + parentID);
				url = getURLWithPrams(req.url, params);
			}
		} else {
			GetRequirementRequest req = new GetRequirementRequest(parentID+"");
			Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
			params.put("profile_id", parentID);
			url = getURLWithPrams(req.url, params);
		}

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Lists favourites of one kind using the search state of the given module, on the
	 * users/favourites/get path.
	 */
	public static void getFavouriteList(Listener<JSONObject> listener, ErrorListener errorListener, String type, APP.MODULE module)
	{
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest req = new BaseRequest();
		Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
		// type becomes fav_type, replacing any fav_type already held in that module's parameters.
		params.put("fav_type", type);
		String url = getURLWithPrams(req.baseURL + "users/favourites/get", params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Adds or changes a network connection with the agent in req.netId, sent as connection_id.
	 */
	public static void follow(Listener<JSONObject> listener, ErrorListener errorListener, AddToNetworkRequest req) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("connection_id", req.netId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// isNet false selects POST and true selects PUT, against the same URL and parameters, so
		// the model's flag alone decides the method.
		IRequest request = new IRequest(!req.isNet? Request.Method.POST : Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Loads a dropdown list from the IRX_DD_LIST_ action. It hands the caller an ordered
	 * id-to-name map instead of raw JSON.
	 */
	public static void getKVList(Listener<LinkedHashMap<String, Object>> listener, ErrorListener errorListener, ArrayList<NameValuePair> params) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_DD_LIST_")
				.appendQueryParameter("time", "" + System.currentTimeMillis());

		// Caller pairs are appended between Action/time and the session fields. A caller pair with
		// the same name as a fixed one is added as a second value, not replaced.
		for (NameValuePair param : params) {
			uriBuilder.appendQueryParameter(param.getName(), param.getValue());
		}
		// CUID, TOKEN and STOKEN go last. MY_ID is not sent on this call.
		uriBuilder.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0");
		String url = uriBuilder.build().toString();

		// Adapts the JSON reply. A missing or null LIST, or a LIST that is not an array, becomes a
		// VolleyError with the message No ArrayList; otherwise the array is converted by the
		// static getKVList overload.
		Listener<JSONObject> jsonlistener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject o) {
				if (!o.isNull("LIST"))
				{
					try {
						LinkedHashMap<String, Object> list = getKVList(o.getJSONArray("LIST"));
						listener.onResponse(list);
					} catch (JSONException e) {
						errorListener.onErrorResponse(new VolleyError("No ArrayList"));
					}
				} else {
					errorListener.onErrorResponse(new VolleyError("No ArrayList"));
				}
			}
		};

		IRequest request = new IRequest(Request.Method.GET, url, jsonlistener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Builds an insertion-ordered map from objects with _id and name. For example,
	 * [{"_id":"7","name":"A"},{"_id":"9"}] gives {7=A, 9=}. A repeated key keeps its first
	 * position but takes the later name.
	 */
	public static LinkedHashMap<String, Object> getKVList(JSONArray jsonArray)
	{
		LinkedHashMap<String, Object> hMap = new LinkedHashMap<String, Object>();
		try {
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject o = (JSONObject) jsonArray.get(i);
				String key;
				// A missing or null _id yields the empty-string key, so all such entries share one
				// slot, and the last one's name wins.
				if(o.isNull("_id"))
				{
					key = "";
				} else {
					key = o.getString("_id");
				}
				// A null or missing name is stored as an empty string, so callers never get null
				// values from this map.
				hMap.put(key, o.isNull("name")? "" : o.getString("name"));
			}
		} catch(Exception e){}

		// Any exception, such as an element that is not a JSONObject, ends the loop but keeps the
		// entries already added. A partial map is then returned with no error signalled.
		return hMap;
	}

	/**
	 * Routes a search to one of five URLs, chosen by the type pair among params. The reply goes to
	 * listener as parsed JSON whatever the source.
	 */
	public static void getResult(Listener<JSONObject> listener, ErrorListener errorListener, List<NameValuePair> params, String action) {

		int autoSuggestType = 0;
		String key = "";
		String cityId = "";

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// Scans every pair. A type value picks the source: PROJECT_LOCATION or PROJECT gives 1,
		// LOCATION 2, SUBCATEGORY 3, CITY 4. q gives the search text and cityId the city. If type
		// appears twice the later match wins, and an unknown type leaves 0.
		for (NameValuePair param : params) {
			if (param.getName().equalsIgnoreCase("type") && (param.getValue().equalsIgnoreCase("PROJECT_LOCATION") || param.getValue().equalsIgnoreCase("PROJECT"))) {
				autoSuggestType = 1;
			} else if (param.getName().equalsIgnoreCase("type") && param.getValue().equalsIgnoreCase("LOCATION")) {
				autoSuggestType = 2;
			} else if (param.getName().equalsIgnoreCase("type") && param.getValue().equalsIgnoreCase("SUBCATEGORY")) {
				autoSuggestType = 3;
			} else if (param.getName().equalsIgnoreCase("type") && param.getValue().equalsIgnoreCase("CITY")) {
				autoSuggestType = 4;
			} else if (param.getName().equalsIgnoreCase("q")) {
				key = param.getValue();
			} else if (param.getName().equalsIgnoreCase("cityId")) {
				cityId = param.getValue();
			}
		}

		Uri.Builder uriBuilder;
		// Type 1 goes to the QDP completion service. For example, q=gre with cityId=3 gives
		// completionSuggest?term=gre&cityId=3, and no session fields are sent.
		if (autoSuggestType == 1) {
			BaseRequest req = new BaseRequest();
			uriBuilder = Uri.parse(APP.QDP_BASE + "realestate/v1/search/completionSuggest").buildUpon()
					.appendQueryParameter("term", key)
					.appendQueryParameter("cityId", cityId);
		} else if (autoSuggestType == 2) {
			BaseRequest req = new BaseRequest();
			// Type 2 uses the locality service and names the text query instead of term. Both QDP
			// paths send an empty cityId when none was given.
			uriBuilder = Uri.parse(APP.QDP_BASE+"realestate/v1/search/localitySuggest").buildUpon()
					.appendQueryParameter("query", key)
					.appendQueryParameter("cityId", cityId);
		} else if (autoSuggestType == 3) {
			BaseRequest req = new BaseRequest();
			String categoryId = "";
			// The last parent pair wins. Each value is read as it stands, so the check below sees
			// exactly what the caller passed.
			for(NameValuePair param : params) {
				if(param.getName().equalsIgnoreCase("parent")) {
					categoryId = param.getValue();
				}
			}
			uriBuilder = Uri.parse(req.baseURL + "projects/getSubCategories").buildUpon()
					.appendQueryParameter("user_id", req.userId);
			// An empty or 0 category becomes 1 before it is sent, so a subcategory search always
			// names a category.
			if(TextUtils.isEmpty(categoryId) || categoryId.equals("0")) {
				categoryId = "1";
			}
			uriBuilder = uriBuilder.appendQueryParameter("category_id",categoryId)
					.appendQueryParameter("keyword", key)
					.appendQueryParameter("token", req.token)
					.appendQueryParameter("platform", req.platform)
					.appendQueryParameter("device_id",""+req.deviceId);

		} else if (autoSuggestType == 4) {
			BaseRequest req = new BaseRequest();
			// The city list takes no parameters, so q and cityId are dropped on this path.
			uriBuilder = Uri.parse(APP.QDP_BASE+"realestate/v1/cities").buildUpon();
		}
		else {
			// Any other type, including none, forwards every pair, type and q among them, to the
			// given action. The session fields and time are appended after the caller's pairs.
			uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
					.appendQueryParameter("Action", action);

			for (NameValuePair param : params) {
				uriBuilder.appendQueryParameter(param.getName(), param.getValue());
			}
			uriBuilder.appendQueryParameter("CUID", "1001")
					.appendQueryParameter("TOKEN", APP.TOKEN)
					.appendQueryParameter("STOKEN", "0")
					.appendQueryParameter("time", "" + System.currentTimeMillis());
		}
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Same IRX_DD_LIST_ action as getKVList, but the reply stays raw JSON and the input is a map.
	 * HashMap iteration decides the parameter order, which can differ from insertion order.
	 */
	public static void getDDList(Listener<JSONObject> listener, ErrorListener errorListener, HashMap<String, Object> params) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_DD_LIST_");
		// Every value must be non-null: toString on a null value throws NullPointerException
		// before anything is queued.
		Set<String> keySet = params.keySet();
		Iterator<String> iterator = keySet.iterator();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			// Values are sent through toString, so numbers and other objects arrive as their text
			// form.
			uriBuilder.appendQueryParameter(key, params.get(key).toString());
		}
		uriBuilder.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());

		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Saves profile edits as a PUT with all fields in the query string. url, cdn_url and photo_url
	 * each carry one of the model's image fields.
	 */
	public static void updateUserRecord(Listener<JSONObject> listener, ErrorListener errorListener, String type, IRXEditprofileRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		IRXEditprofileRequest req = data;
		// These values are not prefixed with an empty string, except device_id, so each String
		// field is sent exactly as the model holds it.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("url", req.imageUrl)
				.appendQueryParameter("cdn_url", req.imageUrlCdn)
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("email_address", req.emailId)
				.appendQueryParameter("mobile_number", req.mobileNo)
				.appendQueryParameter("facebook_id", req.facebookId)
				.appendQueryParameter("facebook_token", req.facebookToken)
				.appendQueryParameter("contact_name", req.name)
				.appendQueryParameter("company_name", req.companyName)
				.appendQueryParameter("location_id",req.locationId)
				.appendQueryParameter("city_id", req.cityId)
				.appendQueryParameter("address1", req.address)
				.appendQueryParameter("photo_url", req.imageURL)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);

		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Removes a record through the REMOVE action, naming its kind in Module and its id in ID. The
	 * session fields come from APP.
	 */
	public static void removeRecord(String recordID, String type, Listener<JSONObject> listener, ErrorListener errorListener) {

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "REMOVE")
				.appendQueryParameter("Module", type)
				.appendQueryParameter("ID", recordID)
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());

		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Wraps the caller's object in a Data envelope, {"OBJECT_TYPE": type, "OBJECT": object}, for
	 * the SEND_MESSAGE action.
	 */
	public static void sendMessage(Listener<JSONObject> listener, ErrorListener errorListener, String type, JSONObject object) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// A JSONException from building the envelope is swallowed, leaving Data with whatever keys
		// were set.
		JSONObject data = new JSONObject();
		try {
			data.put("OBJECT_TYPE", type);
			data.put("OBJECT", object);
		} catch (JSONException e) {}

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "SEND_MESSAGE")
				.appendQueryParameter("Data", data.toString())
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}


	/**
	 * Sends the caller's JSON object, serialized as Data, to IRX_UPDATE_AGENT together with the
	 * APP session fields.
	 */
	public static void updateSocialNetworkID(Listener<JSONObject> listener, ErrorListener errorListener, JSONObject object) {

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_UPDATE_AGENT")
				.appendQueryParameter("Data", object.toString())
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}


	/**
	 * Adds or changes a favourite identified by fav_type and fav_id for the signed-in user.
	 */
	public static void addToFavourite(Listener<JSONObject> listener, ErrorListener errorListener, AddToFavouriteRequest req) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}


		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("fav_type", req.favType)
				.appendQueryParameter("fav_id", req.favId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		// isFav false selects POST and true selects PUT, with identical parameters.
		IRequest request = new IRequest(!req.isFav? Request.Method.POST : Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Shares a feed item by posting entity_type and entity_id, taken from shareType and shareId.
	 */
	public static void shareFeed(Listener<JSONObject> listener, ErrorListener errorListener, ShareFeedRequest req) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("entity_type", req.shareType)
				.appendQueryParameter("entity_id", req.shareId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}


	/**
	 * Loads comments for one feed entity using the FEED_COMMENT search state for paging.
	 */
	public static void getAllCommentsForAFeed_(Listener<JSONObject> listener, ErrorListener errorListener, GetAllCommentsForAFeed req){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// entity_id and entity_type are put into the returned table, replacing any saved values
		// under the same keys.
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.FEED_COMMENT.name()).getParams();
		params.put("entity_id", req.entityId);
		params.put("entity_type", req.entityType);
		String url = getURLWithPrams(req.url, params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Asks the attribute-detection endpoint about free text. It posts JSON with the text as
	 * keywords and the category as categoryPgid.
	 */
	public static void getAttributesForAFeed_(Listener<JSONObject> listener, ErrorListener errorListener, AttributeDetectionRequest req){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// A JSONException is printed and the request still goes out, possibly without one of the
		// two keys.
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("keywords", req.text);
			jsonObject.put("categoryPgid", req.categoryId);
		}catch (JSONException e){
			e.printStackTrace();
		}

		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon();
		String url = uriBuilder.build().toString();

		// The only call here passing 3 as the fifth argument. It also sends a JSON body with an
		// explicit content type.
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 3, jsonObject.toString(), "application/json");
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Sends an already-encoded image through the IRX_UPLOAD_IMAGE action. The data travels in the
	 * ImageData query parameter of a GET, so the URL grows with the image size.
	 */
	public static void uploadImage(String encodedImage, Listener<JSONObject> listener, ErrorListener errorListener) {

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_UPLOAD_IMAGE")
				.appendQueryParameter("ImageData", encodedImage)
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Uploads the signed-in user's photo as a multipart body to photoUpload. model_name is User,
	 * and both user_id and model_id are the user's own id.
	 */
	public static void uploadUserProfilePic(byte[] multipartBody , Listener<NetworkResponse> listener, ErrorListener errorListener) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest baseRequest=new BaseRequest();
		// model_id reuses baseRequest.userId, so the photo is always attached to the current user,
		// never to another record.
		Uri.Builder uriBuilder = Uri.parse(baseRequest.baseURL+"photoUpload").buildUpon()
				.appendQueryParameter("user_id",baseRequest.userId)
				.appendQueryParameter("model_id",baseRequest.userId)
				.appendQueryParameter("model_name","User")
				.appendQueryParameter("token", baseRequest.token)
				.appendQueryParameter("platform", baseRequest.platform)
				.appendQueryParameter("device_id",""+baseRequest.deviceId);
		String url = uriBuilder.build().toString();

		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, multipartBody, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}
	/**
	 * Uploads a multipart body to a fixed external media host with source=mobileapp. It is the
	 * only MultipartRequest here given a header map, and it sends none of the session fields.
	 */
	public static void uploadPictureOnRaven(byte[] multipartBody , Listener<NetworkResponse> listener, ErrorListener errorListener) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}


		BaseRequest baseRequest=new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse("http://media-upload.example/upload").buildUpon()
				.appendQueryParameter("source","mobileapp");
		String url = uriBuilder.build().toString();

		// Headers come from getMediaHeaders: a fixed user-agent and a keep-alive connection
		// header.
		MultipartRequest request = new MultipartRequest( url, getMediaHeaders()
				,MultipartUtils.mimeType, multipartBody, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}
	/**
	 * Uploads one picture for an entity. The caller supplies user_id and token; only device_id
	 * comes from BaseRequest, and no platform is sent.
	 */
	public static void uploadMultiplePic(byte[] multipartBody , Listener<NetworkResponse> listener, ErrorListener errorListener,
										 String user_id, String token,String propertyId,String entityTypeId,
										 String fileType, String fileTitle ) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest baseRequest=new BaseRequest();
		// propertyId is sent as entity_id and entityTypeId as entity_type_id, so the same call
		// serves any entity type the server accepts.
		Uri.Builder uriBuilder = Uri.parse(baseRequest.baseURL+"media").buildUpon()
				.appendQueryParameter("user_id",user_id)
				.appendQueryParameter("token", token)
				.appendQueryParameter("entity_type_id", entityTypeId)
				.appendQueryParameter("entity_id", propertyId)
				.appendQueryParameter("file_title", fileTitle)
				.appendQueryParameter("file_type_id", fileType)
				.appendQueryParameter("device_id",""+baseRequest.deviceId);
		String url = uriBuilder.build().toString();

		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, multipartBody, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Loads chat messages for one agent from the bare base URL, using the MESSAGE search state
	 * plus agent_id.
	 */
	public static void getChatList(Listener<JSONObject> listener, ErrorListener errorListener,String agentID) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.MESSAGE.name()).getParams();
		// agent_id is put into the returned table, replacing a saved value with the same key.
		params.put("agent_id", agentID);
		String url = getURLWithPrams(req.baseURL, params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Lists conversations from the bare base URL using only the CONVERSATION search parameters.
	 */
	public static void getConversationList(Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.CONVERSATION.name()).getParams();
		String url = getURLWithPrams(req.baseURL, params);
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Loads chat messages with an agent through the IRX_CHAT_LIST action. start is sent as decimal
	 * text in START.
	 */
	public static void getChatMessageList(String id, int start, Listener<JSONObject> listener, ErrorListener errorListener) {

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_CHAT_LIST")
				.appendQueryParameter("AGENT_ID", id)
				.appendQueryParameter("START", String.valueOf(start))
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Lists recent messages through the IRX_MESSAGE_LIST action, with no parameters beyond the APP
	 * session fields and time.
	 */
	public static void getRecentMessageList(Listener<JSONObject> listener, ErrorListener errorListener) {

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_MESSAGE_LIST")
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Registers this device's push token. regId is sent as device_token with an empty-string
	 * prefix, so a null id arrives as null.
	 */
	public static void registerGCM(Listener<JSONObject> listener, ErrorListener errorListener, String regId) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest baseRequest=new BaseRequest();

		// The path is users/updateDeviceToken on BaseRequest.baseURL. The signed-in user's id and
		// token identify the account the device belongs to.
		Uri.Builder uriBuilder = Uri.parse(baseRequest.baseURL+"users/updateDeviceToken").buildUpon()
				.appendQueryParameter("user_id", baseRequest.userId)
				.appendQueryParameter("device_token",""+regId)
				.appendQueryParameter("token", baseRequest.token)
				.appendQueryParameter("platform", baseRequest.platform)
				.appendQueryParameter("device_id",""+baseRequest.deviceId);

		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url,listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Sends invitations through IRX_INVITATION. The mode argument becomes the parameter name; for
	 * example, mode ids with values a,b gives ids=a%2Cb.
	 */
	public static void inviteAgents(Listener<JSONObject> listener, ErrorListener errorListener, String mode, String values) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// The comma-separated form is only an example: values is sent as one encoded string,
		// whatever separator the caller uses.
		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "IRX_INVITATION")
				.appendQueryParameter(mode, values)
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url,listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Requests a password reset for username with only platform and device id. No session token is
	 * sent, so the call works while signed out.
	 */
	public static void recoverPassword(Listener<JSONObject> listener, ErrorListener errorListener, String username) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		ResetPasswordRequest req = new ResetPasswordRequest();
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("username", username)
				.appendQueryParameter("platform",req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Fetches one record through the GET action. Data is flat, {"OBJECT_TYPE": type, "ID": id},
	 * unlike getMatchList_, which nests the id under OBJECT.
	 */
	public static void getRecord(Listener<JSONObject> listener, ErrorListener errorListener, APP.MODULE type, String ID) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// A JSONException is swallowed, so Data may lack a key rather than the call failing.
		JSONObject data = new JSONObject();
		try {
			data.put("OBJECT_TYPE", type.name());
			data.put("ID", ID);
		} catch (JSONException e) {}

		Uri.Builder uriBuilder = Uri.parse(APP.IRX_BASE).buildUpon()
				.appendQueryParameter("Action", "GET")
				.appendQueryParameter("MY_ID", APP.ID)
				.appendQueryParameter("CUID", "1001")
				.appendQueryParameter("TOKEN", APP.TOKEN)
				.appendQueryParameter("Data", data.toString())
				.appendQueryParameter("STOKEN", "0")
				.appendQueryParameter("time", "" + System.currentTimeMillis());
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}




	/**
	 * Joins a base URL and a parameter table into one string. For example, x/list with page=1 and
	 * q=a b gives x/list?page=1&q=a+b. Order follows the Hashtable's key enumeration, not
	 * insertion.
	 */
	public static String getURLWithPrams(String url, Hashtable<String, String> params) {
		StringBuffer urlBuffer = new StringBuffer(url);
		// A null or empty table returns the URL unchanged, with no question mark.
		if(params != null && params.size() > 0) {
			urlBuffer.append('?');
			Enumeration<String> keysEnum = params.keys();

			for(; keysEnum.hasMoreElements();) {
				String key = keysEnum.nextElement();
				String val = params.get(key);
				// Keys are appended raw and only values are encoded. The one-argument
				// URLEncoder.encode uses the platform default charset and writes spaces as plus
				// signs. Hashtable cannot hold null values, so val is never null.
				urlBuffer.append(key).append('=').append(URLEncoder.encode(val));
				// The separator is written only when another key follows, so no trailing ampersand
				// appears.
				if(keysEnum.hasMoreElements()) {
					urlBuffer.append('&');
				}
			}
		}

		return urlBuffer.toString();
	}

	/**
	 * Creates a group with a multipart POST whose body is null. The image is referenced by
	 * cdn_url, and the members are passed as one participants string.
	 */
	public static void createGroup(Object data, Listener<NetworkResponse> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// data must be a CreateGroupRequest; any other type throws ClassCastException here.
		CreateGroupRequest createRequest = (CreateGroupRequest) data;
		Uri.Builder uriBuilder = Uri.parse(createRequest.url).buildUpon()
				.appendQueryParameter("participants", createRequest.participants)
				.appendQueryParameter("cdn_url", createRequest.imageUrl)
				.appendQueryParameter("name", createRequest.groupname)
				.appendQueryParameter("city_id",createRequest.groupcity)
				.appendQueryParameter("user_id",createRequest.userId)
				.appendQueryParameter("token", createRequest.token)
				.appendQueryParameter("platform", createRequest.platform)
				.appendQueryParameter("device_id",""+createRequest.deviceId);
		String url = uriBuilder.build().toString();
		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, null, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}


	/**
	 * Updates a group's name, city and image URL with a PUT to the model's url plus /update.
	 * Participants are not sent on this path.
	 */
	public static void editGroup(Object data, Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		CreateGroupRequest createRequest = (CreateGroupRequest) data;
		// group_id identifies the group to change. The model's userId and token authorise the
		// edit.
		Uri.Builder uriBuilder = Uri.parse(createRequest.url+"/update").buildUpon()
				.appendQueryParameter("cdn_url", createRequest.imageUrl)
				.appendQueryParameter("group_id", createRequest.groupId)
				.appendQueryParameter("name", createRequest.groupname)
				.appendQueryParameter("city_id",createRequest.groupcity)
				.appendQueryParameter("user_id",createRequest.userId)
				.appendQueryParameter("token", createRequest.token)
				.appendQueryParameter("platform", createRequest.platform)
				.appendQueryParameter("device_id",""+createRequest.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Lists trending groups from GetTrendingRequest's url, using the TRENDINGGROUP search state.
	 */
	public static void trendinglist_List_(Listener<JSONObject> listener, ErrorListener errorListener) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		GetTrendingRequest req = new GetTrendingRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name()).getParams();
		String url = getURLWithPrams(req.url,params);
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Lists the user's groups from MyGroupRequest's url with the MYGRPOOUP search state.
	 */
	public static void myGroup_list(Listener<JSONObject> listener, ErrorListener errorListener) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		MyGroupRequest req = new MyGroupRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.MYGRPOOUP.name()).getParams();
		String url = getURLWithPrams(req.url, params);
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Fetches one group's detail. Only group_id, user_id and token are sent; platform and
	 * device_id are not.
	 */
	public static void groupDetail(Listener<JSONObject> listener, ErrorListener errorListener,String id) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		GroupDetailRequest req = new GroupDetailRequest();
		// id is the group requested, and req.userId identifies the viewer.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("group_id", id)
				.appendQueryParameter("user_id",req.userId)
				.appendQueryParameter("token", req.token);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Asks to join a group. member_id and user_id are both the signed-in user's id, so the caller
	 * always applies for themselves.
	 */
	public static void trendingApply(Listener<JSONObject> listener, ErrorListener errorListener,String groupId) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		TrendingApplyRequest createRequest = new TrendingApplyRequest();
		// Most values are prefixed with an empty string, so a null group id is sent as null.
		Uri.Builder uriBuilder = Uri.parse(createRequest.url).buildUpon()
				.appendQueryParameter("user_id", ""+createRequest.userId)
				.appendQueryParameter("group_id",""+groupId)
				.appendQueryParameter("member_id", ""+createRequest.userId)
				.appendQueryParameter("token", ""+createRequest.token)
				.appendQueryParameter("platform", createRequest.platform)
				.appendQueryParameter("device_id",""+createRequest.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Adds a member to a group with a POST. data must be an AddParticipantToGroupRequest, or the
	 * cast throws.
	 */
	public static void addParticipants(Listener<JSONObject> listener, ErrorListener errorListener,Object data) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// group_id comes from req.groupid and member_id from req.memberId, both converted to text.
		AddParticipantToGroupRequest req=(AddParticipantToGroupRequest)data;
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", ""+req.userId)
				.appendQueryParameter("group_id",""+req.groupid)
				.appendQueryParameter("member_id", ""+req.memberId)
				.appendQueryParameter("token", ""+req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Leaves a group with a PUT. member_id is set to req.userId, so the signed-in user is the
	 * member removed.
	 */
	public static void exitFromGroup(Listener<JSONObject> listener, ErrorListener errorListener,ExitFromGroupRequest req) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// Only req.groupId varies between calls; the member is fixed to the requester.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", ""+req.userId)
				.appendQueryParameter("group_id",""+req.groupId)
				.appendQueryParameter("member_id", ""+req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Deletes a group with a PUT to groups/delete, keyed by group_id and the BaseRequest session
	 * fields.
	 */
	public static void deleteGroup(Listener<JSONObject> listener, ErrorListener errorListener,String groupId) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL+"groups/delete").buildUpon()
				.appendQueryParameter("user_id", ""+req.userId)
				.appendQueryParameter("group_id",""+groupId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Removes another member: unlike exitFromGroup, member_id comes from req.memberId rather than
	 * the requester's id.
	 */
	public static void removeParticipant(Listener<JSONObject> listener, ErrorListener errorListener,RemoveParticipantRequest req) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("user_id", ""+req.userId)
				.appendQueryParameter("group_id",""+req.groupId)
				.appendQueryParameter("member_id", ""+req.memberId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Replaces a group's image with a multipart POST whose body is req.imageData. model_id carries
	 * the group id and model_name comes from the model.
	 */
	public static void updateGroupImage(Listener<NetworkResponse> listener, ErrorListener errorListener,Object data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// data must be an UpdateGroupImgRequest, or the cast throws before anything is queued.
		UpdateGroupImgRequest req = (UpdateGroupImgRequest)data;
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("model_id", req.groupId)
				.appendQueryParameter("model_name",req.modelName)
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();
		// Uses the same no-header, single-attempt, 30-second upload setup as the other multipart
		// calls.
		MultipartRequest request = new MultipartRequest( url, null
				,MultipartUtils.mimeType, req.imageData, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Lists a group's participants from GetParticipantsRequest's url with the GROUPAGENT search
	 * state.
	 */
	public static void participntsList_(Listener<JSONObject> listener, ErrorListener errorListener) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		GetParticipantsRequest req = new GetParticipantsRequest();
		Hashtable<String, String> params = AppData.getSearch(APP.MODULE.GROUPAGENT.name()).getParams();
		String url = getURLWithPrams(req.url, params);
		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);

	}
	/**
	 * Changes a member's role with a PUT. The role comes from userRole, and status is always sent
	 * as A.
	 */
	public static void makeAdmin(Object data, Listener<JSONObject> listener, ErrorListener errorListener) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		MakeAdminRequest createRequest = (MakeAdminRequest) data;
		// memberId names the member whose role changes, and userId names the acting user.
		Uri.Builder uriBuilder = Uri.parse(createRequest.url).buildUpon()
				.appendQueryParameter("member_id", createRequest.memberId)
				.appendQueryParameter("user_id", createRequest.userId)
				.appendQueryParameter("group_id",createRequest.groupId)
				.appendQueryParameter("user_role",createRequest.userRole)
				.appendQueryParameter("status","A")
				.appendQueryParameter("token", createRequest.token)
				.appendQueryParameter("platform", createRequest.platform)
				.appendQueryParameter("device_id",""+createRequest.deviceId);
		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);

	}

	/**
	 * Lists an entity's media. user_id comes from the userId argument, and token and api come from
	 * BaseRequest.
	 */
	public static void getListOfPropertyImages(Listener<JSONObject> listener, ErrorListener errorListener, String entityId, String userId
			,String entityTypeId, String fileTypeId) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		// entity_type_id and file_type_id narrow the list to one kind of entity and file.
		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "media").buildUpon()
				.appendQueryParameter("user_id", userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("api", req.api)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("entity_id",entityId)
				.appendQueryParameter("entity_type_id",entityTypeId)
				.appendQueryParameter("file_type_id",fileTypeId)
				.appendQueryParameter("device_id",""+req.deviceId);

		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Deletes one media item with a PUT to media/delete. user_id is taken from APP.ID rather than
	 * from BaseRequest.
	 */
	public static void deletePropertyImages(Listener<JSONObject> listener, ErrorListener errorListener, String mediaId) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		BaseRequest req = new BaseRequest();
		// api is sent here and on the other media calls, but not on most other writes.
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "media/delete").buildUpon()
				.appendQueryParameter("media_id", mediaId)
				.appendQueryParameter("user_id", APP.ID)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("api", req.api)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.PUT, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Posts a comment on a feed entity, naming it by entity_id and entity_name.
	 */
	public static void postComment(Listener<JSONObject> listener, ErrorListener errorListener,PostCommentForFeedRequest reqModel){
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		Uri.Builder uriBuilder = Uri.parse(reqModel.url).buildUpon()
				.appendQueryParameter("entity_id", reqModel.entityId)
				.appendQueryParameter("entity_name", reqModel.entityName)
				.appendQueryParameter("comment", reqModel.comment)
				.appendQueryParameter("user_id", reqModel.userId)
				.appendQueryParameter("token", reqModel.token)
				.appendQueryParameter("platform", reqModel.platform)
				.appendQueryParameter("device_id",""+reqModel.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}
	/**
	 * Fetches one property through properties/show, with user_id from APP.ID.
	 */
	public static void getPropertyDetailByPropId(Listener<JSONObject> listener, ErrorListener errorListener, String propId) {
		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		BaseRequest req = new BaseRequest();
		Uri.Builder uriBuilder = Uri.parse(req.baseURL + "properties/show").buildUpon()
				.appendQueryParameter("user_id", APP.ID)
				.appendQueryParameter("property_id", propId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("api", req.api)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);
		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Loads the feed for a profile using the module's search state, with profile_id set to
	 * parentID.
	 */
	public static void getFeedList_(Listener<JSONObject> listener, ErrorListener errorListener, String parentID, APP.MODULE module) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		FeedListRequest req = new FeedListRequest();
		Hashtable<String, String> params = AppData.getSearch(module.name()).getParams();
		// The empty-string suffix turns a null parentID into the text null instead of throwing.
		params.put("profile_id", parentID+"");
		String url = getURLWithPrams(req.url, params);

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Creates a feed post with a POST. Every field goes in the query string and the body is empty.
	 */
	public static void postFeed(Listener<JSONObject> listener, ErrorListener errorListener,IRXPostFeedRequest data) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}

		IRXPostFeedRequest req = data;
		// Every field except token and platform is prefixed with an empty string. Counts, flags
		// and times therefore arrive as their text forms, and nulls arrive as null.
		Uri.Builder uriBuilder = Uri.parse(req.url).buildUpon()
				.appendQueryParameter("title", ""+req.title)
				.appendQueryParameter("type", ""+req.type)
				.appendQueryParameter("desc", ""+req.desc)
				.appendQueryParameter("url", ""+req.feed_url)
				.appendQueryParameter("thumb_url",""+req.thumb_url)
				.appendQueryParameter("like_count", ""+req.like_count)
				.appendQueryParameter("share_count", ""+req.share_count)
				.appendQueryParameter("comment_count", ""+req.comment_count)
				.appendQueryParameter("user_id", ""+req.user_id)
				.appendQueryParameter("user_name", ""+req.user_name)
				.appendQueryParameter("user_thumb_url", ""+req.user_thumb_url)
				.appendQueryParameter("city_id",""+req.city_id)
				.appendQueryParameter("created_time", ""+req.created_time)
				.appendQueryParameter("updated_time", ""+req.updated_time)
				.appendQueryParameter("created_by", ""+req.created_by)
				.appendQueryParameter("updated_by", ""+req.updated_by)
				.appendQueryParameter("priority", ""+req.priority)
				.appendQueryParameter("isad", ""+req.isad)
				.appendQueryParameter("isactive", ""+req.isactive)
				.appendQueryParameter("feed_city", ""+req.feed_city)
				.appendQueryParameter("feed_project", ""+req.feed_project)
				.appendQueryParameter("feed_location", ""+req.feed_location)
				.appendQueryParameter("company_name", ""+req.company_name)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId);

		String url = uriBuilder.build().toString();
		IRequest request = new IRequest(Request.Method.POST, url, listener, errorListener, 2);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Asks the QDP street-view service for an embeddable URL at lat and lon, sent as lat and long.
	 */
	public static void getWonoboEmbedableURL_(Listener<JSONObject> listener, ErrorListener errorListener, String lat, String lon) {

		if (!IRXUtils.isNetworkAvailable()) {
			errorListener.onErrorResponse(new VolleyError("Please check your Internet connection"));
			return;
		}
		// headerType is passed as the fifth argument, the same value 2 the form-style writes pass.
		int headerType = 2;
		BaseRequest req = new BaseRequest();

		Uri.Builder uriBuilder = Uri.parse(APP.QDP_BASE+"realestate/v1/streetview/embedableUrl").buildUpon()
				.appendQueryParameter("user_id", req.userId)
				.appendQueryParameter("token", req.token)
				.appendQueryParameter("api", req.api)
				.appendQueryParameter("platform", req.platform)
				.appendQueryParameter("device_id",""+req.deviceId)
				.appendQueryParameter("lat",lat)
				.appendQueryParameter("long", lon);

		String url = uriBuilder.build().toString();

		IRequest request = new IRequest(Request.Method.GET, url, listener, errorListener, headerType);
		IRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Formats the current time as yyyy-MM-dd in the device's default zone. Each call reads the
	 * clock afresh.
	 */
	public static String getCurrentDate() {
		Date aDate = new Date(System.currentTimeMillis());
		String aTimeStamp = aTimeStampFormatter.format(aDate);
		return aTimeStamp;
	}


	/**
	 * Signs iString with HMAC-SHA1 under iSecretKey and returns 40 lowercase hex characters from
	 * the 20-byte digest. Both strings are converted with the platform default charset, so key and
	 * message must be encoded the same way on the server.
	 */
	private static String hmacSha1(String iString, String iSecretKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		String aType = "HmacSHA1";
		// The algorithm name set here is used for both the key spec and the Mac instance.
		SecretKeySpec aSecret = new SecretKeySpec(iSecretKey.getBytes(), aType);
		Mac aMac = Mac.getInstance(aType);
		aMac.init(aSecret);
		byte[] aBytes = aMac.doFinal(iString.getBytes());
		return bytesToHex(aBytes);
	}

	/**
	 * Lowercase digits, indexed by each 4-bit half of a byte, from 0 to 15.
	 */
	private static final char[] hexArray = "0123456789abcdef".toCharArray();

	/**
	 * Turns bytes into hex, two characters per byte, high half first. For example, the byte -85
	 * gives v 171: 171>>>4 is 10, giving a, and 171&0x0F is 11, giving b, so ab.
	 */
	private static String bytesToHex(byte[] iBytes) {
		char[] aHexChars = new char[iBytes.length * 2];
		for (int j = 0; j < iBytes.length; j++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so the shift below never
			// indexes outside the table.
			int v = iBytes[j] & 0xFF;
			aHexChars[j * 2] = hexArray[v >>> 4];
			aHexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(aHexChars);
	}

	/**
	 * Returns an empty string unless Token and date are both non-empty and date equals today's
	 * stamp. The message is the decimal app id, then the developer email, then the stamp, keyed
	 * with Token; this order differs from getAppSignature.
	 */
	public static String getApiSignature(String Token, String date) {

		try {
			// The date check means a stamp from a previous device day always yields an empty
			// signature.
			if (TextUtils.isEmpty(Token) || TextUtils.isEmpty(date) || !date.equals(getCurrentDate())) {
				return "";
			}
			// getCurrentDate is read again here, so the stamp checked above and the stamp signed
			// are taken at two different moments.
			return hmacSha1(APP_ID + APP_DEVELOPER_EMAIL + getCurrentDate(), Token);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Signs the developer email, then the decimal app id, then today's stamp, keyed with
	 * APP_SECRET. getQDPCredential sends the result as signature. Any crypto failure is printed
	 * and an empty string is returned.
	 */
	public static String getAppSignature() {
		try {
			return hmacSha1(APP_DEVELOPER_EMAIL + APP_ID + getCurrentDate(), APP_SECRET);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds a fresh map on each call, so a caller can change its copy without affecting later
	 * uploads. Only uploadPictureOnRaven uses it.
	 */
	private static HashMap<String, String> getMediaHeaders()
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("user-agent", USER_AGENT);
		headers.put("connection", "Keep-Alive");
		return headers;
	}
}
