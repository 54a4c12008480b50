/*
 * Carries a group id and a member id for the users/groups/addMember path under baseURL.
 */
package com.fentarex.irx.android.request;

public class AddParticipantToGroupRequest extends BaseRequest {
	public String url = baseURL + "users/groups/addMember";

	public String groupid = "";
	public String memberId = "";

	public AddParticipantToGroupRequest() {
	}
}
