/*
 * Chooses the path from the agent id: null or "" gives "requirements", while any non-empty id
 * gives "requirements/getUserRequirements" and is kept in agentId.
 */
package com.fentarex.irx.android.request;

import android.text.TextUtils;

public class GetRequirementRequest extends BaseRequest {
	public String url = baseURL;
	public String agentId = "";

	public GetRequirementRequest(String agent_id) {
		super();
		agentId = agent_id;
		url = url
				+ ((TextUtils.isEmpty(agentId)) ? "requirements"
						: "requirements/getUserRequirements");
	}
}
