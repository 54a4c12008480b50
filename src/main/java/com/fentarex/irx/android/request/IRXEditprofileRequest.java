/*
 * Carries profile fields for the users/update path, each defaulting to empty. Java names are
 * case-sensitive, so imageURL and imageUrl are separate fields.
 */
package com.fentarex.irx.android.request;

public class IRXEditprofileRequest extends BaseRequest {
	public String url = baseURL + "users/update";
	public String name = "";
	public String mobileNo = "";
	public String emailId = "";
	public String companyName = "";
	public String locationId = "";
	public String cityId = "";
	public String address = "";
	public String imageURL = "";
	public String facebookId = "";
	public String facebookToken = "";
	public String imageUrl = "";
	public String imageUrlCdn = "";

	public IRXEditprofileRequest() {
	}
}
