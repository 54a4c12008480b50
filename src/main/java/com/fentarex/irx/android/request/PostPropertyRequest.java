/*
 * Carries a listing for the properties path: location ids from project up to country, category and
 * type, budget, bedrooms and area with their units, and image bytes or a URL. imageData stays null
 * unless set.
 */
package com.fentarex.irx.android.request;

public class PostPropertyRequest extends BaseRequest {
	public String url = baseURL + "properties";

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
	public String budget = "";
	public String bedroom = "";
	public String superArea = "";
	public String priceUnit = "";
	public String sizeUnit = "";
	public byte[] imageData;
	public String imageURL = "";

	public PostPropertyRequest() {
		super();
	}
}
