/*
 * Targets the agents path under baseURL and adds no fields beyond BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetAllAgentsRequest extends BaseRequest {
	public String url = baseURL + "agents";

	public GetAllAgentsRequest() {
		super();
	}
}
