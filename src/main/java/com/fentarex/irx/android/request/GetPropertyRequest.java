/*
 * Chooses the path from the agent id: TextUtils.isEmpty treats null and "" alike, giving
 * "properties"; any other id gives "properties/getUserProperties".
 */
package com.fentarex.irx.android.request;

import android.text.TextUtils;

public class GetPropertyRequest extends BaseRequest {
	public String url = baseURL;
	public String agentId = "";

	public GetPropertyRequest(String agent_id) {
		super();
		agentId = agent_id;
		url = url + ((TextUtils.isEmpty(agentId)) ? "properties" : "properties/getUserProperties");
	}
}
