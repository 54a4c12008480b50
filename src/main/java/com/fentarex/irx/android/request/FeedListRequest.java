/*
 * Appends getTimelineContent to baseURL, which the superclass initializers have already set when
 * the constructor runs.
 */
package com.fentarex.irx.android.request;

public class FeedListRequest extends BaseRequest {
	public String url = baseURL;

	public FeedListRequest() {
		super();
		url = url + "getTimelineContent";
	}
}
