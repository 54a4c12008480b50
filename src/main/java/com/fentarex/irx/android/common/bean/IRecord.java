/*
 * Wraps a JSON record from the server as a flat set of contact and property fields. The JSON
 * constructor accepts several spellings of each key and builds a fallback title and an address
 * from the property fields. The record keeps its source JSONObject, so getValue, getHtml, setHTML
 * and toJSONObject all read or write that same object. setLeadFieldValues then lays values from a
 * numeric-keyed lead object over the fields already set.
 */
package com.fentarex.irx.android.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IRecord {
	
	private String ID;

	private String _ID_;

	private String name;

	private String mobile;

	private String email;

	private String title;
	
	private String lastUpdated;
	
	private String status;

	private String fb_id;
	
	private String company;

	private JSONObject jsonObject;
	
	private String parentID;

	private String parent_ID_;

	private String rank;

	private boolean following;

	private String address;

	private String availableFor;

	private String expectedPrice;

	private String superArea;

	private String projectName;

	private String requiredFor;

	private String budgetRange;

	private String areaRange;

	/**
	 * A null jsonObject leaves every field at its Java default, with null strings, a null held
	 * object and following false.
	 */
	public IRecord(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Key lookups go in order: "ID", then "recordID", else "". isNull is true for a
			// missing key and for a JSON null alike.
			ID = !jsonObject.isNull("ID") ? jsonObject.optString("ID") : !jsonObject.isNull("recordID") ? jsonObject.optString("recordID") : "";
			_ID_ = !jsonObject.isNull("_ID_") ? jsonObject.optString("_ID_") : "";
			parentID = jsonObject.optString("ContactID", "");
			parent_ID_ = jsonObject.optString("_ContactID_", "");
			projectName = jsonObject.optString("ProjectName", "");
			name = !jsonObject.isNull("Name") ? jsonObject.optString("Name") : !jsonObject.isNull("name") ? jsonObject.optString("name") : "";
			// When a "ContactName" key is present it takes the place of whichever name was found
			// above; the same goes for "MobileNumber" and "CompanyName" below.
			name = jsonObject.optString("ContactName", name);
			mobile = !jsonObject.isNull("Mobile") ? jsonObject.optString("Mobile") : !jsonObject.isNull("mobile") ? jsonObject.optString("mobile") : "";
			mobile = jsonObject.optString("MobileNumber", mobile);
			email = !jsonObject.isNull("Email") ? jsonObject.optString("Email") : !jsonObject.isNull("email") ? jsonObject.optString("email") : "";
			company = !jsonObject.isNull("Company") ? jsonObject.optString("Company") : !jsonObject.isNull("company") ? jsonObject.optString("company") : "";
			company = jsonObject.optString("CompanyName", company);
			title = !jsonObject.isNull("Title") ? jsonObject.optString("Title") : "";
			rank = !jsonObject.isNull("Rank") ? jsonObject.optString("Rank") : "";
			following = !jsonObject.isNull("Following") ? jsonObject.optBoolean("Following") : false;
			// Missing Locality or City each put in ", ", and a missing ProjectName leaves a
			// leading ", " that the next step strips. For example, "", "Andheri", "Mumbai" gives
			// "Andheri, Mumbai".
			address = jsonObject.optString("ProjectName", "") + ", " + jsonObject.optString("Locality", ", ") + ", " + jsonObject.optString("City", ", ");
			if (address.indexOf(", ") == 0)
				address = address.substring(2);
			availableFor = jsonObject.optString("AvailableFor", "");
			// Any AvailableFor value that contains "RENT" is reduced to just "RENT".
			if (availableFor.indexOf("RENT") != -1) {
				availableFor = "RENT";
			}
			expectedPrice = jsonObject.optString("ExpectedPrice", "");
			superArea = jsonObject.optString("SuperArea", "");
			requiredFor = jsonObject.optString("RequiredFor", "");
			budgetRange = jsonObject.optString("Budget", "");
			areaRange = jsonObject.optString("Area", "");

			String _title = jsonObject.optString("RequiredFor", "") + " " + jsonObject.optString("PropertyType", "") + " "
					+ jsonObject.optString("Bedrooms", "") + " BHK " + jsonObject.optString("Category", "") + " Property in "
					+ jsonObject.optString("ProjectName", "");

			// The built title is used only when no "Title" key gave a value, e.g. "Buy Apartment 2
			// BHK Residential Property in Skyline".
			title = title.length() == 0 ? _title : title;

			// Failure to read WebData as an object is ignored and leaves fb_id null.
			if (!jsonObject.isNull("WebData")) {
				try {
					JSONObject jo = jsonObject.getJSONObject("WebData");
					fb_id = !jo.isNull("FB_ID")?jo.optString("FB_ID"):"";
				} catch (Exception e) {
				}
			}
			status = "offline";
			// The source object is kept as it was passed in, so later calls to put write into the
			// caller's object.
			this.jsonObject = jsonObject;
		}
	}

	/**
	 * Only the identity and contact fields are set to ""; parentID, company, address and the
	 * property fields stay null.
	 */
	public IRecord() {
		ID = "";
		_ID_ = "";
		name = "";
		mobile = "";
		email = "";
		title = "";
		lastUpdated = "";
		status = "offline";
		jsonObject = new JSONObject();
	}

	public IRecord(String id) {
		this();
		ID = id;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
	
	public String get_ID_() {
		return _ID_;
	}

	public void set_ID_(String _ID_) {
		this._ID_ = _ID_;
	}
	
	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getParent_ID_() {
		return parent_ID_;
	}

	public void setParent_ID_(String parent_ID_) {
		this.parent_ID_ = parent_ID_;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvailableFor() {
		return availableFor;
	}

	public void setAvailableFor(String availableFor) {
		this.availableFor = availableFor;
	}

	public String getExpectedPrice() {
		return expectedPrice;
	}

	public void setExpectedPrice(String expectedPrice) {
		this.expectedPrice = expectedPrice;
	}

	public String getSuperArea() {
		return superArea;
	}

	public void setSuperArea(String superArea) {
		this.superArea = superArea;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getRequiredFor() {
		return requiredFor;
	}

	public void setRequiredFor(String requiredFor) {
		this.requiredFor = requiredFor;
	}

	public String getBudgetRange() {
		return budgetRange;
	}

	public void setBudgetRange(String budgetRange) {
		this.budgetRange = budgetRange;
	}

	public String getAreaRange() {
		return areaRange;
	}

	public void setAreaRange(String areaRange) {
		this.areaRange = areaRange;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Writes the current identity and contact fields into the held object itself and returns it,
	 * not a copy. If a put fails, a new empty object is returned in its place.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = this.jsonObject;
		try {
			jsonObject.put("recordID", ID);
			jsonObject.put("name", name);
			jsonObject.put("mobile", mobile);
			jsonObject.put("email", email);
			jsonObject.put("title", title);
		} catch (JSONException e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	/**
	 * Gives "" for a missing key, a JSON null, or a getString failure.
	 */
	public String getValue(String key) {
		String value = "";
		try {
			value = !jsonObject.isNull(key) ? jsonObject.getString(key) : "";
		} catch (JSONException e) {
		}
		return value;
	}
	
	public String getHtml() {
		String html = "";
		try {
			html = !jsonObject.isNull("HTML") ? jsonObject.getString("HTML") : "";
		} catch (JSONException e) {
		}
		return html;
	}

	public void setHTML(String html) {
		try {
			jsonObject.put("HTML",html);
		} catch (JSONException e) {
		}
	}
	/**
	 * Each lead value falls back to the current field, so only the ids that are present overwrite
	 * name, mobile, email and company.
	 */
	public void setLeadFieldValues(JSONObject jsonObject) {
		// lead fields are keyed by numeric field ids
		name = jsonObject.optString("2064", name);
		mobile = jsonObject.optString("2065", mobile);
		email = jsonObject.optString("2066", email);
		company = jsonObject.optString("2067", company);

		// As in the JSON constructor, this built title is used only when the title is still empty.
		String _title = jsonObject.optString("2069", "") + " " + jsonObject.optString("2070", "") + " "
				+ jsonObject.optString("2083", "") + " BHK " + jsonObject.optString("2072", "") + " Property in "
				+ jsonObject.optString("2071", "");
		
		title = title.length() == 0 ? _title : title;

		// Joins the three address parts with no separator between them; a missing part gives ", "
		// in its place.
		String _address = jsonObject.optString("2082", ", ") + jsonObject.optString("2081", ", ") + jsonObject.optString("2080", ", ");

		// Reads address, which is null if the record was built through a non-JSON constructor; a
		// null address is treated as empty.
		address = address == null || address.length() == 0 ? _address : address;
		
		// Leaves a leading ", " off, which is there when the first part was missing.
		if (address.indexOf(", ") == 0)
			address = address.substring(2);

		// These three are overwritten outright, so a missing id clears them to "".
		requiredFor = jsonObject.optString("2069", "");
		budgetRange = jsonObject.optString("2087", "");
		areaRange = jsonObject.optString("2088", "");
	}
}
