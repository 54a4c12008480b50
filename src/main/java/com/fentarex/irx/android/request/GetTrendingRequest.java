/*
 * Targets the groups path and declares its own token field, which hides the inherited one but
 * holds the same APP.TOKEN.
 */
package com.fentarex.irx.android.request;

import com.fentarex.irx.android.app.APP;

public class GetTrendingRequest extends BaseRequest {
	public String url = baseURL + "groups";
	public String token = APP.TOKEN;
	
	public GetTrendingRequest() {
		super();
	}
}
