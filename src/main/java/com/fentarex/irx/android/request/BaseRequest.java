/*
 * Holds the fields every request shares, read from APP and IRXUtils when each request is
 * constructed, so later APP changes do not reach existing requests.
 */
package com.fentarex.irx.android.request;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.utils.IRXUtils;

public class BaseRequest {
	public String baseURL = APP.IRX_BASE_URL;
	public String newBaseURL = APP.IRX_NEW_BASE_URL;
	public String platform = "andi";
	public String deviceId = IRXUtils.getDeviceId();
	public String userId = APP.ID;
	public String token = APP.TOKEN;
	public String api = "5";
}
