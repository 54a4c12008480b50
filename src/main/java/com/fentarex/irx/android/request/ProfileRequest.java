/*
 * Compares the id with APP.ID using null-safe TextUtils.equals; a match gives "users/edit",
 * anything else gives "agents/show", and the id itself is not stored.
 */
package com.fentarex.irx.android.request;

import android.text.TextUtils;

import com.fentarex.irx.android.app.APP;

public class ProfileRequest extends BaseRequest {
	public String url = baseURL;

	public ProfileRequest(String agent_id) {
		super();
		url = url + ((TextUtils.equals(APP.ID, agent_id)) ? "users/edit" : "agents/show");
	}
}
