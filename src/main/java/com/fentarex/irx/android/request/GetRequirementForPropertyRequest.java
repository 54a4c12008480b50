/*
 * Targets the getRequirementsForProperty path and adds no fields beyond BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetRequirementForPropertyRequest extends BaseRequest {
	
	public String url = baseURL + "getRequirementsForProperty";
	
	public GetRequirementForPropertyRequest() {
		super();
	}
}
