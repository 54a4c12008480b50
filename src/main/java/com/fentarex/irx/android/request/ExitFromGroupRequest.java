/*
 * Carries only a group id for the users/groups/deleteMember path.
 */
package com.fentarex.irx.android.request;

public class ExitFromGroupRequest extends BaseRequest {
	public String url = baseURL + "users/groups/deleteMember";
	public String groupId = "";

	public ExitFromGroupRequest() {
	}
}
