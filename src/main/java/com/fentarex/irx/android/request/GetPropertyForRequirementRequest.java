/*
 * Targets the getPropertiesForRequirement path and adds no fields beyond BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetPropertyForRequirementRequest extends BaseRequest {
	
	public String url = baseURL + "getPropertiesForRequirement";
	
	public GetPropertyForRequirementRequest() {
		super();
	}
}
