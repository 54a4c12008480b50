/*
 * Carries group name, city, participants and an image, as raw bytes or URLs, for the groups path;
 * imageData stays null unless set.
 */
package com.fentarex.irx.android.request;

public class CreateGroupRequest extends BaseRequest {
	public String url = baseURL + "groups";

	public String groupname = "";
	public String groupcity = "";
	public byte[] imageData;
	public String photourl = "";
	public String participants = "";
	public String groupId = "";
	public String imageUrl = "";

	public CreateGroupRequest() {
	}
}
