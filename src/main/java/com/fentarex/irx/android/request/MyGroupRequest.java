/*
 * Targets user/groups and declares its own token, which hides the inherited field with the same
 * value.
 */
package com.fentarex.irx.android.request;

import com.fentarex.irx.android.app.APP;

public class MyGroupRequest extends BaseRequest {
	public String url = baseURL + "user/groups";
	public String token = APP.TOKEN;

	public MyGroupRequest() {
		super();
	}
}
