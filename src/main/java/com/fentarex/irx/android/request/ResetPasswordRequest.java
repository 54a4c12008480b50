/*
 * Carries only a username for the requestpassword path under baseURL.
 */
package com.fentarex.irx.android.request;

public class ResetPasswordRequest extends BaseRequest {
	public String url = baseURL + "requestpassword";
	public String username = "";

	public ResetPasswordRequest() {
	}
}
