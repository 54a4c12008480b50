/*
 * Carries an entity id, an entity name and comment text for the comments path.
 */
package com.fentarex.irx.android.request;

public class PostCommentForFeedRequest extends BaseRequest {
	public String url = baseURL + "comments";
	public String entityId = "";
	public String entityName = "";
	public String comment = "";

	public PostCommentForFeedRequest() {
	}
}
