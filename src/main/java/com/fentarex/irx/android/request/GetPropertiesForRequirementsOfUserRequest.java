/*
 * Targets the getPropertiesForRequirementsOfUser path under baseURL and adds no fields beyond
 * BaseRequest.
 */
package com.fentarex.irx.android.request;

public class GetPropertiesForRequirementsOfUserRequest extends BaseRequest {
	
	public String url = baseURL + "getPropertiesForRequirementsOfUser";
	
	public GetPropertiesForRequirementsOfUserRequest() {
		super();
	}
}
