/*
 * A dialog for editing and sending a shared text message. When its view is built, it reads the
 * origin and a ShareMsgReq from its arguments and asks the server for a header, body and footer
 * template, showing a spinner meanwhile. The reply fills three edit fields and sets the body's
 * length limit so that the joined message fits within mMsgMaxLength characters. Tapping the
 * confirm view joins the three fields into the request's textMsg and sends it. Success shows a
 * toast and dismisses; failure re-enables editing and reports the error.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONObject;

public class IrxMsgShareDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private EditText mEdtMsgHeader, mEdtMsg, mEdtMsgFooter;
    private TextView mTxvCharCount;
    private ProgressBar mProgressBar;
    private String mComingFrom = "";
    /**
     * Set to the fragment whose view was built most recently; getInstance returns null until
     * onCreateView has run.
     */
    private static IrxMsgShareDialogFragment instance;
    private ShareMsgReq mShareMsgReq;
    /**
     * Length of the body after HTML conversion; it stays 0 when the template body is empty, and is
     * used to put the cursor at the end of the text.
     */
    private int bodyTextSize = 0;
    int headerTextSize = 0, footerTextSize = 0;
    /**
     * Characters left for the body once the header, footer and separators are reserved; it is 0
     * until a template reply or an error sets it.
     */
    private int mMsgBoxMaxLength = 0;
    /**
     * Upper bound for the whole joined message, including the header, footer and separators.
     */
    private int mMsgMaxLength = 320;


    public static IrxMsgShareDialogFragment getInstance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.popup_animation;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        instance = IrxMsgShareDialogFragment.this;

        View mainView = inflater.inflate(R.layout.msg_share_fragment, container, false);
        mEdtMsgHeader = (EditText) mainView.findViewById(R.id.edt_msg_header);
        mEdtMsg = (EditText) mainView.findViewById(R.id.edt_msg);
        mEdtMsgFooter = (EditText) mainView.findViewById(R.id.edt_msg_footer);
        mTxvCharCount = (TextView) mainView.findViewById(R.id.txv_char_count);
        mProgressBar = (ProgressBar) mainView.findViewById(com.google.android.gms.R.id.progressBar);
        mainView.findViewById(R.id.verified_ok).setOnClickListener(instance);

        // Without arguments, mComingFrom stays the empty string and mShareMsgReq stays null, so
        // both the template call and the send go out with no request object.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mComingFrom = bundle.getString("from");
            mShareMsgReq = bundle.getParcelable("shared_message");
        }

        // mComingFrom must not be null here, because a switch on a null String throws
        // NullPointerException.
        callGetTempletApi(mComingFrom);

        mEdtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the room left as the limit minus the current length, e.g. 280 minus 30
                // typed gives "250 left".
                mTxvCharCount.setText(String.valueOf(mMsgBoxMaxLength - s.toString().length()) + " left");
            }
        });

        return mainView;

    }

    private void callGetTempletApi(String mComingFrom) {
        // put API based on origin point
        switch (mComingFrom) {
            // Every listed origin falls through to default, so any origin string takes the same
            // template request.
            case "from_broadcast_network":
                // handle in defaut
            case "from_group_share_property":
                // handle in defaut
            case "from_group_share_requirement":
                // handle in defaut
            case "from_list_share_property":
                // handle in defaut
            case "from_list_share_requirement":
                // handle in defaut
            case "from_list_share_agent":
                // handle in defaut
            default:

                Response.Listener<JSONObject> shareTemplateSuccesslistener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressBar.setVisibility(View.GONE);

                        try {
                            // getJSONObject throws when "response" or "data" is missing; the catch
                            // below then leaves the fields and limit as they were.
                            JSONObject messageObj = response.getJSONObject("response").getJSONObject("data").optJSONObject("message");

                            String msgHeader = messageObj.optString("header");
                            String msgBody = messageObj.optString("body");
                            String msgFooter = messageObj.optString("footer");

                            if (!IRXUtils.isStringNullOrEmpty(msgHeader)) {
                                headerTextSize = msgHeader.length();
                            }
                            if (!IRXUtils.isStringNullOrEmpty(msgFooter)) {
                                footerTextSize = msgFooter.length();
                            }

                            mEdtMsgHeader.setText(msgHeader);
                            mEdtMsgFooter.setText(msgFooter);

                            // calculate lenght of body edittext
                            mMsgBoxMaxLength = mMsgMaxLength - (headerTextSize + footerTextSize + 2 + 2); // +2 for new line

                            // Html.fromHtml turns markup into styled text, so only the visible
                            // characters count toward bodyTextSize.
                            mEdtMsg.setText(Html.fromHtml(msgBody));

                            if (!IRXUtils.isStringNullOrEmpty(msgBody)) {
                                bodyTextSize = mEdtMsg.getText().toString().length();
                            }

                            // The filter is set after the body text is placed, so a template body
                            // longer than the limit is not cut; the filter only restricts later
                            // edits.
                            mEdtMsg.setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(mMsgBoxMaxLength)
                            });

                            // Places the cursor after the loaded body, or at 0 when there is none.
                            mEdtMsg.setSelection(bodyTextSize);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                Response.ErrorListener shareTemplateErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);

                        Toast.makeText(APP.getContext(),
                                APP.getContext().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                        // With no template loaded, the header and footer sizes are still 0, so the
                        // limit becomes 320 - 2 = 318.
                        mMsgBoxMaxLength = mMsgMaxLength - (headerTextSize + footerTextSize + 2); // +2 for new line
                        mEdtMsg.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(mMsgBoxMaxLength)
                        });
                        if (IRXBaseActivity.getInstance() != null) {
                            // The dialog box needs the base activity; if none is registered, only
                            // the toast is shown.
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        }
                    }
                };

                // start spinner
                mProgressBar.setVisibility(View.VISIBLE);

                IProcess.getShareMsgTemplate(shareTemplateSuccesslistener,
                        shareTemplateErrorListener, mShareMsgReq);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verified_ok:
                // create string with all message details
                mShareMsgReq.textMsg = mEdtMsgHeader.getText().toString().trim() + "\n" + mEdtMsg.getText().toString().trim()
                        + "\n" + mEdtMsgFooter.getText().toString().trim();

                Response.Listener<JSONObject> shareSuccesslistener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // stop spinner
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }
                        // The body stays disabled because the dialog is dismissed right after the
                        // toast.
                        mEdtMsg.setEnabled(false);
                        mProgressBar.setVisibility(View.GONE);

                        try {
                            String staticMsg = APP.getContext().getResources().getString(R.string.msg_shared_successfully);
                            // A non-empty server message takes priority over the built-in success
                            // string.
                            String resMsg = response.getJSONObject("response").getJSONObject("data").optString("message");
                            if (!IRXUtils.isStringNullOrEmpty(resMsg)) {
                                Toast.makeText(APP.getContext(), resMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(APP.getContext(), staticMsg, Toast.LENGTH_SHORT).show();
                            }
                            // Inside the try block, so if "response" or "data" is missing the
                            // dialog stays open with editing disabled.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                Response.ErrorListener shareErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // stop spinner
                        if (IRXBaseActivity.getInstance() != null) {
                            IRXBaseActivity.getInstance().stopSppiner();
                        }

                        // Editing is allowed again so the user can change the text and retry.
                        mEdtMsg.setEnabled(true);
                        mProgressBar.setVisibility(View.GONE);

                        Toast.makeText(APP.getContext(),
                                APP.getContext().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                        if (IRXBaseActivity.getInstance() != null) {
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                        }
                    }
                };

                // The body is locked while the send is in flight, which stops edits from racing
                // the request; each listener then hides the progress bar.
                mEdtMsg.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
                IProcess.sendMsg(shareSuccesslistener,
                        shareErrorListener, mShareMsgReq);

                // start spinner
                if (IRXBaseActivity.getInstance() != null) {
                    // The activity-level spinner is started after the request is queued; both
                    // listeners stop it when the base activity is still registered.
                    IRXBaseActivity.getInstance().startSppiner();
                }
                break;
        }
    }
}
