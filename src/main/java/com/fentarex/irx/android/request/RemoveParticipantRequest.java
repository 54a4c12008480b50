/*
 * Carries a group id and a member id for the users/groups/deleteMember path.
 */
package com.fentarex.irx.android.request;

public class RemoveParticipantRequest extends BaseRequest {
	public String url = baseURL + "users/groups/deleteMember";

	public String groupId = "";
	public String memberId = "";

	public RemoveParticipantRequest() {
	}
}
