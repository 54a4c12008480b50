/*
 * Carries a requirement for the requirements path: location ids from project up to country,
 * category and type, and minimum and maximum bedrooms, size and budget with their units, all as
 * strings.
 */
package com.fentarex.irx.android.request;

public class PostRequirementRequest extends BaseRequest {
	public String url = baseURL + "requirements";

	public String projectName = "";
	public String projectId = "";
	public String locationId = "";
	public String cityId = "";
	public String regionId = "";
	public String stateId = "";
	public String countryId = "";
	public String category = "";
	public String subCat = "";
	public String type = "";
	public String minbhk = "";
	public String maxbhk = "";
	public String minsize = "";
	public String maxsize = "";
	public String minbudget = "";
	public String maxbudget = "";
	public String priceUnit = "";
	public String sizeUnit = "";

	public PostRequirementRequest() {
		super();
	}
}
