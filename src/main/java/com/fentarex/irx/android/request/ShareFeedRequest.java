/*
 * Stores the given id and type for the users/shares path; the url does not depend on either.
 */
package com.fentarex.irx.android.request;

public class ShareFeedRequest extends BaseRequest {
	public String url = baseURL + "users/shares";
	public String shareType = "";
	public String shareId = "";

	public ShareFeedRequest(String ID,String TYPE) {
		shareId = ID;
		shareType = TYPE;
	}
}
