/*
 * Carries email, mobile, password and social-account ids and tokens for the login path, each
 * defaulting to an empty string.
 */
package com.fentarex.irx.android.request;

public class LoginRequest extends BaseRequest {
	public String url = baseURL + "login";
	public String email = "";
	public String mobile = "";
	public String password = "";
	public String facebookId = "";
	public String facebookToken = "";
	public String googleId = "";
	public String googleToken = "";
	public String socialLogin = "";
	public String profilePhotoSocial = "";

	public LoginRequest() {
	}
}
