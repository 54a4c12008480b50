/*
 * Carries a group id for groups/show and declares a token field that hides the inherited token.
 */
package com.fentarex.irx.android.request;

import com.fentarex.irx.android.app.APP;

public class GroupDetailRequest extends BaseRequest {
	public String url = baseURL + "groups/show";
	public String token = APP.TOKEN;
	public String groupId = "";

	public GroupDetailRequest() {
		super();
	}
}
