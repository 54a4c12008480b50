/*
 * Sign-up screen that checks the name, the email and a ten-digit mobile number, then posts them
 * through IProcess.signUp together with the company, the agent type and a photo URL. getInstance()
 * and the two public setters let another screen put the chosen photo and its uploaded URL here.
 * The raw response decides between showing the server's message in a dialog and opening log-in
 * with that message.
 */
package com.fentarex.irx.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.constants.IRXBundleKey;
import com.fentarex.irx.android.constants.IRXConstants;
import com.fentarex.irx.android.request.SignUpRequest;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

/**
 * Sign-up with the agent's details and a profile photo; on success log-in shows the server's
 * message.
 */
public class IRXSignUpActivity extends IRXBaseActivity {

    /**
     * Separate from the base class's instance. It is cleared in onDestroy only if it still points
     * to this screen.
     */
    private static IRXSignUpActivity instance;
    private EditText name, company, email, mobile;
    private ImageView photo;
    /**
     * Stays empty until setSignupImageUrl is called, so a sign-up without a photo sends an empty
     * imageUrl.
     */
    private String imageUrl = "";

    public static IRXSignUpActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.irx_activity_signup);
        name = (EditText) findViewById(R.id.edt_name);
        company = (EditText) findViewById(R.id.edt_company);
        email = (EditText) findViewById(R.id.edt_email);
        mobile = (EditText) findViewById(R.id.edt_mobile);
        photo = (ImageView) findViewById(R.id.img_photo);
        photo.setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.txv_terms).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Needs onCreate to have run first, because photo is null before that.
     */
    public void setSignupImageBitmap(Bitmap bm) {
        photo.setImageBitmap(bm);
    }

    public void setSignupImageUrl(String url) {
        imageUrl = url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_photo:
                // Sets a static flag on ProfilePictureActivity before starting it; the flag stays
                // set until something changes it.
                ProfilePictureActivity.COMING_FROM = ProfilePictureActivity.FROM_SIGNUP;
                startActivity(new Intent(this, ProfilePictureActivity.class));
                break;
            case R.id.btn_signup:
                signUp();
                break;
            case R.id.txv_terms:
                startActivity(new Intent(this, IRXTermsAndPolicyActivity.class));
                break;
        }
    }

    private void signUp() {
        // Company is not checked and may be empty.
        if (IRXUtils.isStringNullOrEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.enter_name));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            email.setError(getString(R.string.enter_valid_email));
            return;
        }
        // Exactly ten digits after trimming: 9876543210 passes, while +919876543210 or 98765 43210
        // fail.
        if (!mobile.getText().toString().trim().matches("[0-9]{10}")) {
            mobile.setError(getString(R.string.enter_valid_mobile));
            return;
        }
        SignUpRequest req = new SignUpRequest();
        req.name = name.getText().toString().trim();
        req.companyname = company.getText().toString().trim();
        req.email = email.getText().toString().trim();
        req.mobile = mobile.getText().toString().trim();
        req.type = IRXConstants.agent_type;
        req.imageUrl = imageUrl;
        startSppiner();
        // The answer arrives as a raw NetworkResponse and is decoded by hand below.
        IProcess.signUp(null, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                stopSppiner();
                try {
                    // A body that is not valid JSON goes to the catch and leaves the user on this
                    // screen, with the spinner already hidden.
                    JSONObject data = new JSONObject(new String(response.data, "UTF-8"));
                    // Codes 404 and 406 arrive here too, with the whole envelope: the user was not made.
                    JSONObject envelope = data.optJSONObject("response");
                    // A success body has message at its top level and no response key, so only the
                    // envelope case shows a dialog here.
                    if (envelope != null) {
                        new IDialogBox(IRXSignUpActivity.this, "IRX", envelope.optJSONObject("data").optString("message"));
                        return;
                    }
                    // The message travels as an extra so log-in shows it in a dialog; finish
                    // removes sign-up from the back stack.
                    startActivity(new Intent(IRXSignUpActivity.this, IRXLoginActivity.class)
                            .putExtra(IRXBundleKey.SIGNUP_SUCCESS_MESSAGE, data.optString("message")));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, req);
    }

    @Override
    public void onResponse(JSONObject o) {
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        stopSppiner();
        new IDialogBox(this, "IRX", e.getMessage());
    }
}
