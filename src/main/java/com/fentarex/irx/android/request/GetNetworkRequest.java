/*
 * Appends user/connections to baseURL in the constructor, after field initialization.
 */
package com.fentarex.irx.android.request;

public class GetNetworkRequest extends BaseRequest {
	public String url = baseURL;

	public GetNetworkRequest() {
		super();
		url = url + "user/connections";
	}
}
