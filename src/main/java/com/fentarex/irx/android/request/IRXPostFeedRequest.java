/*
 * Carries a feed entry for the timelineContents path as String fields that default to empty.
 * Counts, flags and times such as like_count, isad and created_time are strings too, so callers
 * must format numbers and booleans before assigning them.
 */
package com.fentarex.irx.android.request;

public class IRXPostFeedRequest extends BaseRequest {
	public String url = baseURL + "timelineContents";
	public String title = "";
	public String type = "";
	public String desc = "";
	public String feed_url = "";
	public String thumb_url = "";
	public String like_count = "";
	public String share_count = "";
	public String comment_count = "";
	public String user_id = "";
	public String user_name = "";
	public String user_thumb_url = "";
	public String city_id = "";
	public String created_time = "";
	public String created_by = "";
	public String updated_time = "";
	public String updated_by = "";
	public String priority = "";
	public String isad = "";
	public String isactive = "";
	public String feed_city = "";
	public String feed_project = "";
	public String feed_location = "";
	public String company_name = "";

	public IRXPostFeedRequest() {
		super();
	}
}
