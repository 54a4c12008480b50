/*
 * Shows a dialog that sends a random six-digit code to toID through IProcess.sendMessage as soon
 * as it is created, then checks what the user types against it. The code is regenerated on every
 * send, so only the most recently sent code is accepted. The resend button is disabled when a send
 * starts, and only the response or error listener enables it again. A match calls the listener
 * with the type and true and then dismisses; the close button dismisses without calling the
 * listener.
 */
package com.fentarex.irx.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.volley.IProcess;

import java.security.SecureRandom;

import org.json.JSONObject;

public class VerifyDialog extends Dialog {
	
	Context context;
	CustomEditText editor;
	String code = "123456";
	Button resendButton;
	String type;
	String label;
	String toID;
	myOnClickListener myListener;

	public interface myOnClickListener {
		void onButtonClick(String type, boolean result);
	}

	Response.Listener<JSONObject> sendMessageListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			resendButton.setEnabled(true);
			// Success needs a RESULT value equal to the string SUCCESS; a missing key or any other
			// value gets the failure toast.
			if (response != null && null != response.opt("RESULT") && response.opt("RESULT").equals("SUCCESS")) {
				Toast.makeText(context, "Sent successfully", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Unable to sent.", Toast.LENGTH_LONG).show();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, "ERROR", Toast.LENGTH_LONG).show();
			resendButton.setEnabled(true);
		}
	};



	
	public VerifyDialog(Context context, myOnClickListener myclick, String type, String label, String toID) {
		super(context);
		this.context = context;
		this.myListener = myclick;
		this.type = type;
		this.label = label;
		this.toID = toID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_verify);
		editor = (CustomEditText) findViewById(R.id.txt_code);
		TextView label = (TextView) findViewById(R.id.label_code);
		// String.valueOf shows the text null when no label was given.
		label.setText(String.valueOf(this.label));
		
		resendButton = (Button) findViewById(R.id.btn_resend);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		
		Button dialogButton = (Button) findViewById(R.id.btn_verify);
		dialogButton.setOnClickListener(null);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is reported separately so it is not shown as a mismatch.
				if(editor.getText().toString().equals("")){
					editor.setError("Please fill code.");
				}else if(editor.getText().toString().equals(code)){
					myListener.onButtonClick(type,true);
					dismiss();
				}else{
					editor.setError("Code not matched.");
				}
			}
		});

		Button closeDialogButton = (Button) findViewById(R.id.btn_close);
		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
		sendMessage();
	}
	
	// Six-digit verification code
	public String getCode(){
		// nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999; a draw of 0
		// becomes 100000.
		return ""+(100000+new SecureRandom().nextInt(900000));
	}

	protected void sendMessage() {
		resendButton.setEnabled(false);
		try{
			// A fresh code replaces the old one before sending, so earlier messages no longer
			// verify.
			code = getCode();
			JSONObject object = new JSONObject();
			object.put("ToID", toID);
			object.put("Message",  "CODE : " +code);
			IProcess.sendMessage(sendMessageListener, errorListener, type,object);
		}catch(Exception e){}
	}
}
