/*
 * Carries a group id, a member id and a role for the users/groups/updateMember path.
 */
package com.fentarex.irx.android.request;

public class MakeAdminRequest extends BaseRequest {
	public String url = baseURL + "users/groups/updateMember";
	public String groupId = "";
	public String memberId = "";
	public String userRole = "";

	public MakeAdminRequest() {
	}
}
