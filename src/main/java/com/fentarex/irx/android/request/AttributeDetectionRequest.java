/*
 * Carries text and a category id for attribute detection, with a url that does not come from
 * baseURL.
 */
package com.fentarex.irx.android.request;

public class AttributeDetectionRequest extends BaseRequest {
	public String url = "http://192.168.124.124:8999/detectAttributes";
	public String text = "";
	public String categoryId = "20";
}
