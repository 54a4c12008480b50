/*
 * Sends a POST, or a PUT when the seven-argument constructor is used, carrying a prebuilt
 * multipart body to the given URL with api=5 added to its query, and adds app id, token and
 * signature headers on each getHeaders call. parseNetworkResponse unwraps the server's JSON
 * envelope. A success status yields a new NetworkResponse holding the data node, or the status
 * object when there is no data node. A fail status with a status code goes through
 * decideSuccessOrError, and anything else becomes a VolleyError carrying the server message.
 * Response and error parsing can both ask the app to show an update dialog, and both can request a
 * new token, bounded by the static IRequest.attempts counter. Results reach the caller through the
 * listener and error listener given to the constructor.
 */
package com.fentarex.irx.android.volley;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.activity.CustomActivityOnCrash;
import com.fentarex.irx.android.activity.DefaultErrorActivity;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.IRXSignUpActivity;
import com.fentarex.irx.android.activity.IRXSplashActivity;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.widget.CustomAlertDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MultipartRequest extends Request<NetworkResponse> {
    private final String TAG = MultipartRequest.class.getSimpleName();
    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;
    private final String mMimeType;
    private final byte[] mMultipartBody;
    private String LOG_TAG = "WebService ::";
    /**
     * Holds the final URL with api=5 appended; it is logged with each response and included in the
     * error report built for server errors.
     */
    private String request = "";
    /**
     * Raw body text of the most recent response, kept so parseNetworkError can put it in the error
     * report.
     */
    private String webServiceResponse;
    /**
     * Caller-supplied header map; getHeaders writes into this same map, so the caller's map is
     * changed in place, and a null map is replaced by a new HashMap on first use.
     */
    private Map<String, String> mHeaders;

    public MultipartRequest(String url, Map<String, String> headers, String mimeType, byte[] multipartBody, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        // Volley sends to the URL with api=5 appended, for example /upload becomes /upload?api=5
        // and /upload?x=1 becomes /upload?x=1&api=5; the string is built again on the next line
        // because the super call must come first.
        super(Method.POST, Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString(), errorListener);
        request = Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString();
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.mHeaders = headers;
        this.mMimeType = mimeType;
        this.mMultipartBody = multipartBody;
    }
    /**
     * Same as the POST constructor but sends a PUT; editProperty only appears in a debug log and
     * does not change the request.
     */
    public MultipartRequest(String url, Map<String, String> headers, String mimeType, byte[] multipartBody, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener, boolean editProperty) {
        super(Method.PUT, Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString(), errorListener);
        Log.d("Edit Property", "" + editProperty);
        request = Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString();
        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.mHeaders = headers;
        this.mMimeType = mimeType;
        this.mMultipartBody = multipartBody;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders == null)
            mHeaders = new HashMap<>();
        // The token id is read as a long with default 0 and the signature with default empty
        // string, so these headers are sent even before any token is stored.
        mHeaders.put(NetworkConstants.Header.X_QUIKR_APP_ID, APP.APP_ID + "");
        mHeaders.put(NetworkConstants.Header.X_QUIKR_TOKEN_ID, IRXSharedPreferences.getLong("qdp_token_id", 0, APP.getContext()) + "");
        mHeaders.put(NetworkConstants.Header.X_QUIKR_SIGNATURE_ID, IRXSharedPreferences.getString("qdp_api_signature", "", APP.getContext()));
        Log.d("MultipartRequestHeader:", mHeaders.toString());
        // After the three puts the map always has entries, so it is what gets returned rather than
        // the superclass headers.
        return mHeaders != null && mHeaders.size() > 0 ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type; for a multipart body it should carry the boundary
        // parameter that separates the parts in mMultipartBody.
        return mMimeType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Falls back to the superclass body, built from getParams, when no multipart bytes were
        // given.
        return mMultipartBody == null ? super.getBody() : mMultipartBody;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Response<NetworkResponse> finalResponse = null;
        try {

            // Decodes with the charset named in the Content-Type header; Volley's parser falls
            // back to ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            webServiceResponse = json;
            Log.d(LOG_TAG, "Request: Encoded: " + request + "\nDecoded: " + Uri.decode(request) + "\nResponse: " + webServiceResponse + "\n\n");

            // An empty body becomes {}, which has neither RESULT nor status, so the status lookup
            // below throws and the result is a ParseError rather than a success.
            if (json == null || json.equals(""))
                json = "{}";

            // Undoes HTML entity escaping before parsing, for example &quot;ok&quot; becomes "ok".
            // Any cast or lookup failure below is caught and returned as a ParseError.
            json = json.replaceAll("&quot;", "\"").replaceAll("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
            JSONObject mainObject = new JSONObject(json);
            String RESULT = null;
            JSONObject resObj = null;
            // Three envelope shapes are accepted. A top-level "RESULT" string takes the top-level
            // object as resObj. Otherwise the status comes from a "response" object or from the
            // top level.
            if (mainObject.has("RESULT")) {
                RESULT = (String) mainObject.get("RESULT");
                resObj = mainObject;
            } else if (mainObject.has("response")) {
                resObj = mainObject.getJSONObject("response");
                RESULT = (String) resObj.get("status");
            } else {
                resObj = mainObject;
                RESULT = (String) resObj.get("status");
            }
            String statusCode = "";
            String message = "";
            // optString turns any value to text, so a numeric code such as 1001 is compared as the
            // string "1001".
            if (RESULT != null && resObj.has("status_code") && !TextUtils.isEmpty(resObj.optString("status_code")))
                statusCode = resObj.optString("status_code");

            int api = 0;
            // A non-numeric api header throws NumberFormatException here, which the catch turns
            // into a ParseError.
            if (response != null && response.headers != null && response.headers.containsKey("api"))
                api = Integer.parseInt(response.headers.get("api"));


            // While the forced-update dialog is showing, the response becomes an empty error
            // instead of reaching the success path.
            if (api > 0 || statusCode.equalsIgnoreCase("1001") || statusCode.equalsIgnoreCase("1002")) {
                if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                    return Response.error(new VolleyError(""));
                } else if (!CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {

                    // message is still empty at this point; the dialog request is skipped while
                    // the later-update dialog is already visible.
                    boolean updateFlag = APP.getInstance().showAppUpdateDialog(api, statusCode, message);
                    if (updateFlag) {
                        if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                            return Response.error(new VolleyError(""));
                        } else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                        }
                    }
                }
            }

            // On success the data object, when present, replaces the body, so for
            // {"RESULT":"SUCCESS","data":{"id":7}} the listener receives the bytes of {"id":7}.
            if (RESULT != null && RESULT.equalsIgnoreCase("SUCCESS")) {
                JSONObject jObjDataNode = resObj;
                if (resObj.has("data") == true)
                    jObjDataNode = resObj.getJSONObject("data");

                final NetworkResponse networkResp = new NetworkResponse(jObjDataNode.toString().getBytes());
                finalResponse = Response.success(networkResp, HttpHeaderParser.parseCacheHeaders(response));
            } else if (RESULT != null && RESULT.equalsIgnoreCase("fail") && resObj.has("status_code")) {
                // Here status_code is read with a cast, so it must be a JSON string; a numeric
                // code throws and ends as a ParseError.
                statusCode = (String) resObj.get("status_code");
                finalResponse = com.fentarex.irx.android.volley.MultipartRequest.this.decideSuccessOrError(statusCode, resObj, response, mainObject);
            } else {
                JSONObject jobdata = null;
                String strMessage = "";
                if (resObj.has("RESULT"))
                    strMessage = resObj.optString("RESULT", "");
                else {
                    // Without RESULT the message comes from data.message; a missing data object
                    // throws and ends as a ParseError.
                    jobdata = resObj.getJSONObject("data");
                    strMessage = jobdata.optString("message", "");
                }
                // The match ignores case, so "Invalid Session" also logs the user out before the
                // error is delivered.
                if (strMessage.equalsIgnoreCase("INVALID SESSION"))
                    APP.getInstance().logout();
                finalResponse = Response.error(new VolleyError(strMessage));
            }
        } catch (Exception e) {
            finalResponse = Response.error(new ParseError(e));
        }
        return finalResponse;
    }

    /**
     * Maps a fail response's status_code to an outcome; jObjResult is the raw network response and
     * is used only for its cache headers.
     */
    private Response<NetworkResponse> decideSuccessOrError(String statusCode, JSONObject resObj, NetworkResponse jObjResult, JSONObject mainObject) {
        Response<NetworkResponse> finalResponse = null;
        switch (statusCode) {

            case "200":
            case "201":
            case "202":
            case "203":
            case "204":
            case "205":
            case "408":
                // These codes count as success and deliver the whole top-level JSON, not only the
                // data node as the SUCCESS path does.
                finalResponse = Response.success(new NetworkResponse(mainObject.toString().getBytes()), HttpHeaderParser.parseCacheHeaders(jObjResult));
                break;
            case "2000":
                // Expired token: request a new one, at most twice
                if (IRequest.attempts < 2) {
                    IRequest.attempts += 1;
                    IRequest.getNewToken();
                    // The counter is static and shared with the 500 handling in parseNetworkError;
                    // once it reaches 2 the fixed message error is returned instead of a refresh.
                    finalResponse = Response.error(new VolleyError(""));
                } else {
                    finalResponse = Response.error(new VolleyError("Oops! Seems to be an internal issue. Please try after some time."));
                }
                break;
            case "406":
            case "404":
                // 404 and 406 are a success only while the sign-up screen instance exists;
                // otherwise control falls through to default and becomes an error.
                if (IRXSignUpActivity.getInstance() != null) {
                    finalResponse = Response.success(new NetworkResponse(mainObject.toString().getBytes()),
                            HttpHeaderParser.parseCacheHeaders(jObjResult));
                    break;
                }
            default:
                JSONObject jobdata = null;
                String strMessage = "";
                if (resObj.has("RESULT"))
                    strMessage = resObj.optString("RESULT", "");
                else {
                    // optJSONObject gives null when data is missing, so the next line throws
                    // NullPointerException, which the catch in parseNetworkResponse reports as a
                    // ParseError.
                    jobdata = resObj.optJSONObject("data");
                    strMessage = jobdata.optString("message", "");
                }
                if (strMessage.equalsIgnoreCase("INVALID SESSION"))
                    APP.getInstance().logout();
                finalResponse = Response.error(new VolleyError(strMessage));
                break;
        }
        return finalResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Stays the incoming error unless the server-error branch replaces it.
        VolleyError finalVolleyError = volleyError;
        String jsonError = "";

        NetworkResponse response = volleyError.networkResponse;
        // Only a response with a body, headers and an api header can trigger the update dialog;
        // the early returns hand back an empty error in place of the original one.
        if (response != null && response.data != null && response.headers != null && response.headers.containsKey("api")) {
            String message = "";
            int api = Integer.parseInt(response.headers.get("api"));

            if (api > 0) {
                if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                    return new VolleyError("");
                } else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                    return new VolleyError("");
                } else {
                    boolean updateFlag = APP.getInstance().showAppUpdateDialog(api, "0", message);
                    if (updateFlag) {
                        if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                            return new VolleyError("");
                        } else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                            new VolleyError("");
                        }
                    }
                }
            }
        }
        if (volleyError instanceof NetworkError) {

        } else if (volleyError instanceof ServerError) {

            // For a server error this builds the crash-screen intent holding the request, response
            // and status code, and logs its details to analytics; the intent is not started in
            // this method.
            Intent intent = new Intent(APP.getContext(), DefaultErrorActivity.class);
            intent.putExtra(
                    "com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_STACK_TRACE",
                    "Request: " + request + "\n Response: " + webServiceResponse + "\n API_ErrorCode: " + response.statusCode);

            intent.putExtra("com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_RESTART_ACTIVITY_CLASS", IRXSplashActivity.class);
            intent.putExtra("com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_SHOW_ERROR_DETAILS", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AnalyticsHelper.logEvent(DefaultErrorActivity.class.getSimpleName(), "CRASH", "CRASH LOGS", APP.NAME + " : " + APP.MOBILE
                    + "\n\n" + CustomActivityOnCrash.getAllErrorDetailsFromIntent(APP.getContext(), intent));

            // A 500 requests a new token and counts against the same static attempt limit as
            // status 2000; once the limit is reached the fixed message error is returned.
            if (response.statusCode == 500) {
                if (IRequest.attempts < 2) {
                    IRequest.attempts += 1;
                    IRequest.getNewToken();
                } else {
                    return super.parseNetworkError(new VolleyError("Oops! Seems to be an internal issue. Please try after some time."));
                }
            }

            jsonError = "";
            // Other server errors reach the caller as an error with an empty message.
            finalVolleyError = new VolleyError(jsonError);

        } else if (volleyError instanceof AuthFailureError) {
            switch (response.statusCode) {
                // A 401 asks the current base activity, if one exists, to fetch a new token; the
                // original error is still passed on.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().getQDPToken();
                    }
                    break;
            }
        } else if (volleyError instanceof ParseError) {

        } else if (volleyError instanceof NoConnectionError) {

        } else if (volleyError instanceof TimeoutError) {

        }
        // Error kinds not handled above pass the original error to super.
        return super.parseNetworkError(finalVolleyError);
    }

    /**
     * Returns the value under key in json, or an empty string when json cannot be parsed or the
     * key is missing.
     */
    public String trimMessage(String json, String key) {
        String message = "";
        try {
            JSONObject obj = new JSONObject(json);
            message = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Sends the error from parseNetworkResponse or parseNetworkError straight to the error
        // listener given at construction.
        mErrorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Receives the NetworkResponse built in parseNetworkResponse, holding the data node or the
        // whole JSON, not the raw server response.
        mListener.onResponse(response);
    }
}
