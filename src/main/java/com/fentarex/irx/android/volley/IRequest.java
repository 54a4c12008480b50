/*
 * Builds Volley requests that yield a JSONObject, appends an api=5 query parameter to every URL,
 * attaches auth headers chosen by a flag and can send a body given by the caller.
 * parseNetworkResponse decodes the reply, unescapes a few HTML entities and reads a result string
 * from one of three envelope shapes, which decides between success and error; before that it may
 * show an app update dialog. parseNetworkError handles update headers, 401 token refresh and
 * server errors, which are sent to analytics. The "2000" status path and the 500 error path share
 * the static attempts counter with getNewToken, which signs in again with stored credentials and
 * resets the counter when the sign-in call answers.
 */
package com.fentarex.irx.android.volley;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.activity.CustomActivityOnCrash;
import com.fentarex.irx.android.activity.DefaultErrorActivity;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.IRXSplashActivity;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.LoginRequest;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.widget.CustomAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IRequest extends Request<JSONObject> {

    /**
     * Receives parsed successes in deliverResponse; the error listener is also handed to the
     * superclass constructor.
     */
    private final Response.Listener<JSONObject> mListener;

    private final Response.ErrorListener mErrorListener;

    /**
     * An empty body or contentType makes getBody and getBodyContentType fall back to Volley's
     * defaults.
     */
    private String body = "";
    private String contentType = "";
    private String LOG_TAG = "WebService ::";
    /**
     * Set in parseNetworkResponse and later copied into the error report in parseNetworkError; it
     * stays null if no reply was parsed on this instance.
     */
    private String webServiceResponse;
    private String TAG = IRequest.class.getSimpleName();
    /**
     * The URL with api=5 appended, used only in log lines and the error report.
     */
    private String request;
    private int HEADER_FLAG = 0; // selects the header set; 3 also sends the desktop client header
    private int method;
    /**
     * Static, so every request shares one token-refresh counter; it is raised on a "2000" status
     * or an HTTP 500 and reset to 0 by either sign-in listener in getNewToken.
     */
    public static int attempts = 0;

    /**
     * Uses header set 1 and no body or content type, so Volley's defaults apply; like the other
     * constructors it sets AppData.loading to true.
     */
    public IRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The Uri builder appends api=5 to whatever query the URL already has, and the same string
        // is built again for the request field.
        super(method, Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString(), errorListener);
        mListener = listener;

        mErrorListener = errorListener;
        HEADER_FLAG = 1;
        AppData.loading = true;
        this.method = method;
        setRetryPolicy(getMyOwnDefaultRetryPolicy());
        request = Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString();
    }

    /**
     * Sends an empty JSON object, the two bytes "{}", as an application/json body with the given
     * header set.
     */
    public IRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int HeaderFlag) {
        super(method, Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString(), errorListener);
        mListener = listener;

        mErrorListener = errorListener;
        HEADER_FLAG = HeaderFlag;
        AppData.loading = true;
        this.method = method;
        contentType = "application/json";
        JSONObject rparam = new JSONObject();
        body = rparam.toString();
        setRetryPolicy(getMyOwnDefaultRetryPolicy());
        request = Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString();
    }

    /**
     * Body and contentType are used as given; an empty string for either falls back to the
     * default, while null would throw NullPointerException at isEmpty.
     */
    public IRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int HeaderFlag, String body, String contentType) {
        super(method, Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString(), errorListener);
        mListener = listener;

        mErrorListener = errorListener;
        HEADER_FLAG = HeaderFlag;
        this.body = body;
        this.contentType = contentType;
        AppData.loading = true;
        this.method = method;
        setRetryPolicy(getMyOwnDefaultRetryPolicy());
        request = Uri.parse(url).buildUpon().appendQueryParameter("api", "5").build().toString();
    }

    @Override
    public String getBodyContentType() {
        if (contentType.isEmpty()) return super.getBodyContentType();
        else {
            return contentType;
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body.isEmpty()) return super.getBody();
        else {
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            return body.getBytes();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's base getHeaders returns an immutable empty map, so an empty result is swapped
        // for a HashMap before any put.
        Map<String, String> params = super.getHeaders();
        if (params.size() == 0) params = new HashMap<>();

        // Flags 1 and 2 add the same three headers, flag 3 adds a fourth client header, and any
        // other value adds none; the token id falls back to 0 and the signature to "" when the
        // preferences lack them.
        switch (HEADER_FLAG) {
            case 1:
                params.put("X-Quikr-App-Id", "" + APP.APP_ID);
                params.put("X-Quikr-Token-Id", "" + IRXSharedPreferences.getLong("qdp_token_id", 0L, APP.getContext()));
                params.put("X-Quikr-Signature-v2", IRXSharedPreferences.getString("qdp_api_signature", "", APP.getContext()));
                break;
            case 2:
                params.put("X-Quikr-App-Id", "" + APP.APP_ID);
                params.put("X-Quikr-Token-Id", "" + IRXSharedPreferences.getLong("qdp_token_id", 0L, APP.getContext()));
                params.put("X-Quikr-Signature-v2", IRXSharedPreferences.getString("qdp_api_signature", "", APP.getContext()));
                break;
            case 3:
                params.put("X-Quikr-App-Id", "" + APP.APP_ID);
                params.put("X-Quikr-Token-Id", "" + IRXSharedPreferences.getLong("qdp_token_id", 0L, APP.getContext()));
                params.put("X-Quikr-Signature-v2", IRXSharedPreferences.getString("qdp_api_signature", "", APP.getContext()));
                params.put("X-Quikr-Client", "Desktop");
                break;
        }

        // only header names are logged, values carry the token and signature
        Log.d(TAG + "Header:", params.keySet().toString());
        return params;
    }

    private RetryPolicy getMyOwnDefaultRetryPolicy() {
        // set the default socket timeout (SOCKET_TIMEOUT) and the number of retries (MAX_NUM_RETRIES) here
        final int SOCKET_TIMEOUT = 20000;
        final int MAX_NUM_RETRIES = 3;
        // With multiplier 2, Volley grows the timeout by twice its value on each retry: 20000 ms,
        // then 60000, 180000 and 540000, so up to four tries in all.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, MAX_NUM_RETRIES, 2);
        return retryPolicy;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject obj;

        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            webServiceResponse = json;
            Log.d(LOG_TAG, "Request: Encoded: " + request + "\n" +
                    "Decoded: " + Uri.decode(request) + "\n" +
                    "Response: " + webServiceResponse + "\n\n");

            // An empty body becomes "{}", which has neither RESULT nor response, so it reaches the
            // last branch and counts as SUCCESS.
            if (json == null || json.equals("")) {
                json = "{}";
            }
            // Entities are unescaped before parsing. "&quot;" is replaced before "&amp;", so
            // "&amp;quot;" ends up as the literal text "&quot;" and not as a quote character.
            json = json.replaceAll("&quot;", "\"").replaceAll("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
            obj = new JSONObject(json);
            String RESULT;
            JSONObject res = null;
            // Three envelope shapes: a top-level RESULT; a nested "response" object whose "status"
            // is the result; or a top-level "message", with an empty or missing one read as
            // SUCCESS. For {"response":{"status":"fail","status_code":"2000"}}, res is the inner
            // object and RESULT is "fail". A non-string value makes the cast throw, which ends in
            // a ParseError.
            if (obj.has("RESULT")) {
                res = obj;
                RESULT = (String) obj.get("RESULT");
            } else {
                if (obj.has("response")) {
                    res = obj.optJSONObject("response");
                    RESULT = (String) res.opt("status");
                } else {
                    res = obj;
                    RESULT = (String) obj.opt("message");
                    if (TextUtils.isEmpty(RESULT)) {
                        RESULT = "SUCCESS";
                    }
                }
            }
            int apiVersion = 0;
            String msg = "";
            String updateStatusCode = "";
            // status_code is read only when a result string was found; it feeds the update check
            // below.
            if (RESULT != null && res.has("status_code")
                    && !TextUtils.isEmpty(res.optString("status_code"))) {
                updateStatusCode = res.optString("status_code");
            }
            if (response != null && response.headers != null && response.headers.containsKey("api")) {
                // A non-numeric api header throws NumberFormatException, which the catch turns
                // into a ParseError.
                apiVersion = Integer.parseInt(response.headers.get("api"));
            }

            // A positive api header or status code 1001 or 1002 starts the update check: an
            // already visible force dialog yields an empty-message error; if no update dialog is
            // visible, the app is asked to show one, and a force dialog that is now visible also
            // yields that error. Otherwise parsing goes on.
            if (apiVersion > 0 || updateStatusCode.equalsIgnoreCase("1001") ||
                    updateStatusCode.equalsIgnoreCase("1002")) {
                if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                    /*Case : Force Update*/
                    return Response.error(new VolleyError(""));
                } else if (!CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                    /*Case : Optional Update*/
                    if (APP.getInstance().showAppUpdateDialog(apiVersion, updateStatusCode, msg)) {
                        if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                            return Response.error(new VolleyError(""));
                        } else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                        }
                    }
                }
            }
            // SUCCESS in any letter case returns the whole top-level object with cache headers
            // from the response, even when the result came from a nested envelope.
            if (RESULT != null && RESULT.equalsIgnoreCase("SUCCESS")) {
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            } else if (RESULT != null && RESULT.equalsIgnoreCase("fail") && res.has("status_code")) {
                // The cast needs a string code; a numeric status_code throws ClassCastException
                // and ends in a ParseError.
                String statusCode = (String) res.get("status_code");
                return decideSuccessOrError(statusCode, res, response, obj);
            } else if (RESULT != null && RESULT.equalsIgnoreCase("fail") && res.has("statusCode")) {
                String statusCode = (String) res.get("statusCode");
                return decideSuccessOrError(statusCode, res, response, obj);
            } else {
                // The message is taken from RESULT, then data.message, then message, else
                // "success". For {"message":"INVALID SESSION"} the result is that text, not
                // SUCCESS, so the user is logged out and the error carries the same message.
                String MESSAGE = "";
                if (res.has("RESULT")) {
                    MESSAGE = res.optString("RESULT", "");
                } else if (res.has("data") && res.getJSONObject("data").has("message")) {
                    MESSAGE = res.getJSONObject("data").optString("message", "");
                } else if (res.has("message")) {
                    MESSAGE = res.optString("message", "");
                } else {
                    MESSAGE = "success";
                }
                if (MESSAGE.equalsIgnoreCase("INVALID SESSION")) {
                    APP.getInstance().logout();
                }
                return Response.error(new VolleyError(MESSAGE));
            }


        } catch (Exception e) {
            // Any failure here, including JSON, cast or number errors and the null-pointer errors
            // named above, is handed on as a ParseError.
            Log.e("IRequest exception", e.toString());
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError iError) {
        String json = "";
        VolleyError err = iError;
        NetworkResponse response = iError.networkResponse;

        // Update handling needs both a body and an api header; when a force or later dialog is
        // visible, an empty-message error returns at once and the type checks below are skipped.
        if (response != null && response.data != null && response.headers != null && response.headers.containsKey("api")) {
            String msg = "";
            int apiVersion = Integer.parseInt(response.headers.get("api"));
            if (apiVersion > 0) {
               /*Case : Force Update*/
                if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                    return new VolleyError("");
                }/*Case : Update Later*/
                else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                    return new VolleyError("");
                } else if (APP.getInstance().showAppUpdateDialog(apiVersion, "0", msg)) {
                    if (CustomAlertDialog.PLAY_STORE_FORCE_DIALOG_VISIBLE) {
                        /*Case : Force Update*/
                        return new VolleyError("");
                    } else if (CustomAlertDialog.PLAY_STORE_LATER_DIALOG_VISIBLE) {
                        /*Case : Update Later*/
                        new VolleyError("");
                    }
                }

            }
        }
        // Timeout, connection, network and parse errors go through unchanged; NoConnectionError is
        // a subclass of NetworkError, so it is matched before the NetworkError branch.
        if (iError instanceof TimeoutError) {

        } else if (iError instanceof NoConnectionError) {

        } else if (iError instanceof AuthFailureError) {

            // A 401 asks the current base activity, if one exists, for a new token.
            switch (response.statusCode) {
                case 401:
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().getQDPToken();
                    break;
            }
        } else if (iError instanceof ServerError) {
            switch (response.statusCode) {
                case 401:
                    if (IRXBaseActivity.getInstance() != null)
                        IRXBaseActivity.getInstance().getQDPToken();
                    break;
            }
            // The intent is not started here; it only carries the request, the response and the
            // status code so that the error details can be read back out of it and logged to
            // analytics.
            Intent intent = new Intent(APP.getContext(), DefaultErrorActivity.class);
            intent.putExtra("com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_STACK_TRACE", "Request: " + request + "\n Response: " + webServiceResponse + "\n API_ErrorCode: " + response.statusCode);
            intent.putExtra("com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_RESTART_ACTIVITY_CLASS", IRXSplashActivity.class);
            intent.putExtra("com.fentarex.irx.android.activity.customactivityoncrash.EXTRA_SHOW_ERROR_DETAILS", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AnalyticsHelper.logEvent(DefaultErrorActivity.class.getSimpleName(), "CRASH", "CRASH LOGS", APP.NAME + " : " + APP.MOBILE + "\n\n" + CustomActivityOnCrash.getAllErrorDetailsFromIntent(APP.getContext(), intent));
            // On a 500 the first two errors each raise attempts and refresh the token; on the
            // third, with attempts at 2, a fixed message is returned until a sign-in answer resets
            // the counter to 0.
            switch (response.statusCode) {
                case 500:
                    if (attempts < 2) {
                        attempts++;
                        getNewToken();
                    } else {
                        return super.parseNetworkError(new VolleyError("Oops! Seems to be an internal issue. Please try after some time."));
                    }
                    break;
            }
            // json is still empty here, so the delivered error has an empty message and carries no
            // network response.
            err = new VolleyError(json);
        } else if (iError instanceof NetworkError) {

        } else if (iError instanceof ParseError) {

        }
        return super.parseNetworkError(err);

    }

    /**
     * Returns the string value of key, or "" when the text is not valid JSON or the key is
     * missing, because getString throws in both cases.
     */
    public String trimMessage(String json, String key) {
        String trimmedString;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return trimmedString;
    }

    /**
     * Calls the stored listener directly on Volley's delivery thread.
     */
    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    /**
     * Called from inside parseNetworkResponse's try block, so a "fail" reply with status 200 to
     * 205 or 408 still counts as success; in the default branch a reply with neither RESULT nor a
     * data object throws NullPointerException there and ends as a ParseError.
     */
    public static Response<JSONObject> decideSuccessOrError(String statusCode, JSONObject res, NetworkResponse networkResponse, JSONObject obj) {
        Response<JSONObject> loSuccessOrError;

        switch (statusCode) {
            case "200":
            case "201":
            case "202":
            case "203":
            case "204":
            case "205":
            case "408":
                loSuccessOrError = Response.success(obj, HttpHeaderParser.parseCacheHeaders(networkResponse));
                break;
            case "2000":
                // With attempts at 0 or 1 the counter goes up, a new sign-in starts and the error
                // has an empty message; at 2 the fixed message is returned instead.
                if (IRequest.attempts < 2) {
                    IRequest.attempts++;
                    getNewToken();
                    loSuccessOrError = Response.error(new VolleyError(""));
                } else {
                    loSuccessOrError = Response.error(new VolleyError("Oops! Seems to be an internal issue. Please try after some time."));
                }
                break;

            default:
                String MESSAGE = "";
                if (res.has("RESULT")) {
                    MESSAGE = res.optString("RESULT", "");
                } else {
                    MESSAGE = res.optJSONObject("data").optString("message", "");
                }
                if (MESSAGE.equalsIgnoreCase("INVALID SESSION")) {
                    APP.getInstance().logout();
                }
                loSuccessOrError = Response.error(new VolleyError(MESSAGE));
                break;
        }
        return loSuccessOrError;
    }

    /**
     * Each credential is prefixed with "" before sending, so a null field is sent as the text
     * "null".
     */
    public static void getNewToken() {
        Response.Listener<JSONObject> LoignGenerateTokenListener = o -> {
            // A reply resets the counter first; an empty or missing token, or a reply without a
            // response object, logs the user out, and a non-empty token is stored both in
            // APP.TOKEN and in the "token" preference.
            attempts = 0;
            String token = "";
            try {
                token = o.getJSONObject("response").optString("token");
                if (IRXUtils.isStringNullOrEmpty(token)) {
                    APP.getInstance().logout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                APP.getInstance().logout();
            }
            if (!TextUtils.isEmpty(token)) {
                APP.TOKEN = token;
                IRXSharedPreferences.putString("token", token, APP.getContext());
            }
        };
        Response.ErrorListener LoignGenerateTokenError = error -> {

            APP.getInstance().logout();
            attempts = 0;
        };
        LoginRequest data = new LoginRequest();
        data.email = "" + APP.EMAIL;
        data.password = "" + APP.PASSWORD;
        data.mobile = "" + APP.MOBILE;
        data.facebookId = "" + APP.FACEBOOK_ID;
        data.facebookToken = "" + APP.FACEBOOK_TOKEN;
        data.googleId = "" + APP.GOOGLE_ID;
        data.googleToken = "" + APP.GOOGLE_TOKEN;
        // The sign-in runs on its own, so the request that started it has already failed, and its
        // later results see the new token.
        IProcess.signIn(LoignGenerateTokenListener, LoignGenerateTokenError, data);
    }

}
