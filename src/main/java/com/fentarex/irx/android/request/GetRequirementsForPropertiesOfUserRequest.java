/*
 * Targets the getRequirementsForPropertiesOfUser path under baseURL and adds no fields beyond
 * BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetRequirementsForPropertiesOfUserRequest extends BaseRequest {
	
	public String url = baseURL + "getRequirementsForPropertiesOfUser";
	
	public GetRequirementsForPropertiesOfUserRequest() {
		super();
	}
}
