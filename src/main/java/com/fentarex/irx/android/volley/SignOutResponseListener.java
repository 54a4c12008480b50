/*
 * Adapts a Volley response callback for sign-out. It keeps the MainActivity passed to create and,
 * when Volley delivers a response, hands that activity and the response to
 * IProcess._lambda$signOut$319.
 */
package com.fentarex.irx.android.volley;

import com.android.volley.Response;
import com.fentarex.irx.android.activity.MainActivity;

import org.json.JSONObject;

final class SignOutResponseListener implements Response.Listener {
    private final MainActivity activity;

    private SignOutResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    private static Response.Listener getListener(final MainActivity a)
    {
        return new SignOutResponseListener(a);
    }
    public static Response.Listener create(final MainActivity a)
    {
        return getListener(a);
    }

    @Override
    public void onResponse(Object jsonObject) {
        // The cast throws ClassCastException if the request delivers anything other than a
        // JSONObject.
        IProcess._lambda$signOut$319(this.activity, (JSONObject) jsonObject);
    }
}
