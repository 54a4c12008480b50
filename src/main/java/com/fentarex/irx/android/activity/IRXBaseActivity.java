/*
 * Common base for the app's screens that also serves as their click, JSON response and error
 * listener; each subclass must implement these three callbacks. It keeps a static pointer to the
 * most recently created or resumed screen, one lazily built progress dialog per screen, and a
 * log-out receiver that is registered in onCreate and removed in onDestroy. Helpers store a QDP
 * token in shared preferences, upload a bitmap for sharing, and check runtime permissions.
 */
package com.fentarex.irx.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.constants.IRXConstants;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomAlertDialog;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Base of the app's screens: the current screen, its spinner, toasts, the QDP token, storage
 * permission, and closing on log-out.
 */
public abstract class IRXBaseActivity extends AppCompatActivity
        implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Set in onCreate and onResume, and cleared in onDestroy only if it still points to this
     * screen. This way an older screen closing does not wipe a newer screen's pointer.
     */
    private static IRXBaseActivity instance;
    /**
     * Created on the first startSppiner call and reused for every later start and stop on this
     * screen.
     */
    public Dialog mProgressDialog;
    /**
     * Holds the URL from the last finished upload. It starts empty, so the first
     * uploadImageAndShare call returns an empty string.
     */
    private String shareImageURL = "";

    /**
     * Each live screen listens for the log-out local broadcast and finishes itself, so one
     * broadcast closes every open screen that went through this onCreate.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static IRXBaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Paired with the unregister in onDestroy. A subclass that skips super.onCreate or
        // super.onDestroy breaks this pairing.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(IRXConstants.INTENT_FILTER_LOGOUT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming an older screen after a newer one finishes makes the older screen the instance
        // again.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        // Dismissing the dialog before super.onDestroy keeps a dialog that is still showing from
        // outliving its window.
        stopSppiner();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void startSppiner() {
        // A screen that is finishing gets no dialog, because showing one there could fail once its
        // window is removed.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(R.layout.irx_progress_dialog);
            // Not cancelable, so the back key cannot dismiss it; only stopSppiner or onDestroy
            // closes it.
            mProgressDialog.setCancelable(false);
        }
        // Repeated starts while the dialog shows are ignored, so starts and stops need not be
        // balanced: one stop hides it however many starts came before.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void stopSppiner() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int stringResId, int duration) {
        Toast.makeText(this, stringResId, duration).show();
    }

    /**
     * Asks the QDP API for an app token and keeps its id and today's signature for the request
     * headers. Volley threads call it too: it only queues the request.
     */
    public void getQDPToken() {
        IProcess.getQDPCredential(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject o) {
                // A null response, or one without a data object, leaves the stored token id and
                // signature untouched.
                JSONObject data = o == null ? null : o.optJSONObject("data");
                if (data != null) {
                    // optLong yields 0 when tokenId is missing or is not a number, and that 0 is
                    // stored.
                    IRXSharedPreferences.putLong("qdp_token_id", data.optLong("tokenId"), APP.getContext());
                    // Only the signature derived from the token and the current date is stored;
                    // the raw token itself is not kept.
                    IRXSharedPreferences.putString("qdp_api_signature",
                            IProcess.getApiSignature(data.optString("token"), IProcess.getCurrentDate()), APP.getContext());
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, and the earlier token id and signature stay in preferences.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Uploads the picture for sharing; the URL returned is the previous upload's, since the new
     * one arrives later.
     */
    public String uploadImageAndShare(Bitmap bm) {
        // A null bitmap skips the upload and the spinner, and simply returns the last stored URL.
        if (bm == null) {
            return shareImageURL;
        }
        startSppiner();
        try {
            // buildPart may throw IOException while encoding the bitmap; the catch below then
            // hides the spinner.
            IProcess.uploadPictureOnRaven(MultipartUtils.buildPart(bm, "image"), new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        // Decodes the body as UTF-8 JSON, takes fileurl and replaces the _sm.png
                        // match with .png. For example, a URL ending in photo_sm.png becomes one
                        // ending in photo.png.
                        shareImageURL = new JSONObject(new String(response.data, "UTF-8"))
                                .getString("fileurl").replaceAll("_sm.png", ".png");
                    } catch (Exception e) {
                        // A malformed body or a missing fileurl leaves shareImageURL at its
                        // previous value.
                        e.printStackTrace();
                    }
                    stopSppiner();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopSppiner();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            stopSppiner();
        }
        return shareImageURL;
    }

    /**
     * True when storage and camera may be used; otherwise asks for them and returns false.
     */
    public boolean isMarshMallowPermissionForStorageAllowed() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // Before API 23, permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Stops at the first permission not yet granted and asks for all three at once. The answer
        // comes to onRequestPermissionsResult with the MARSHMALLOW_STORAGE_PERMISSION_DIALOG
        // request code.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, CustomAlertDialog.MARSHMALLOW_STORAGE_PERMISSION_DIALOG);
                return false;
            }
        }
        return true;
    }

    /**
     * These three are redeclared abstract so each screen must supply its own click, response and
     * error handling.
     */
    @Override
    public abstract void onClick(View v);

    @Override
    public abstract void onResponse(JSONObject o);

    @Override
    public abstract void onErrorResponse(VolleyError e);
}
