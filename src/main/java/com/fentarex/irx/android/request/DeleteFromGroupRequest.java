/*
 * Carries a group id and a member id for the groups/ path under baseURL.
 */
package com.fentarex.irx.android.request;

public class DeleteFromGroupRequest extends BaseRequest {
	public String url = baseURL + "groups/";

	public String groupId = "";
	public String memberId = "";

	public DeleteFromGroupRequest() {
	}
}
