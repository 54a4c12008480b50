/*
 * Carries a group id, status, member id and type for the same users/groups/updateMember path that
 * MakeAdminRequest uses.
 */
package com.fentarex.irx.android.request;

public class PendingInvitationAcceptRejectRequest extends BaseRequest {
	public String url = baseURL + "users/groups/updateMember";
	public String groupId = "";
	public String status = "";
	public String memberId = "";
	public String type = "";

	public PendingInvitationAcceptRejectRequest() {
	}
}
