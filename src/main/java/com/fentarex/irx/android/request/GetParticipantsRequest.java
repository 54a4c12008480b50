/*
 * Targets the agents/getAgentsToAddInGroup path and adds no fields beyond BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetParticipantsRequest extends BaseRequest {

	public String url = baseURL + "agents/getAgentsToAddInGroup";

	public GetParticipantsRequest() {
		super();
	}
}
