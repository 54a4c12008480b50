/*
 * Carries an entity id, name and type for the comments path under baseURL.
 */
package com.fentarex.irx.android.request;

public class GetAllCommentsForAFeed extends BaseRequest {
	public String url =baseURL+ "comments";
	public String entityId = "";
	public String entityName = "";
	public String entityType = "";
	
	public GetAllCommentsForAFeed() {
		super();
	}
	
}
