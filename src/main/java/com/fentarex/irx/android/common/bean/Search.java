/*
 * Holds the keyword, sort, city and paging settings for a list query, and AppData keeps one Search
 * for each module name. Its constructors start paging differently: the default and Map forms begin
 * at -15 with a limit of 15, the JSON form at 0 with a limit of 20. Callers move start by 15 and
 * store the Search again. getParams then turns it into request parameters, working out the page
 * number from start.
 */
package com.fentarex.irx.android.common.bean;

import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.request.BaseRequest;
import com.fentarex.irx.android.utils.IRXUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class Search implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "IRXSearch";

	private String groupId;

	private String keywords;
	private boolean filter;
	private String searchCityId;
	private String searchCityName;
	private String orderBy;
	private int orderType;
	private int limit;
	/**
	 * An item offset counted in steps of 15; -15 means no page has been loaded yet.
	 */
	private int start;
	private ArrayList<Integer> idList;
	private ArrayList<Integer> parentIdList;
	private int filterCounter;
	private boolean isCityDropped;

	public Search() {
		this.groupId = "";
		this.keywords = "";
		this.orderBy = null;
		this.orderType = -1;
		this.start = -15;
		this.limit = 15;
		this.idList = new ArrayList<Integer>();
		this.parentIdList= new ArrayList<Integer>();
		filterCounter = 0;
		this.isCityDropped = false;
		this.searchCityId = APP.SEARCH_CITY_ID;
		this.searchCityName = APP.SEARCH_CITY_NAME;
	}

	/**
	 * A start of 0 or less becomes -15, and a limit outside 1 to 50 becomes 15. Only the String
	 * "1" sets isCityDropped, so an Integer 1 gives false.
	 */
	public Search(Map<String, Object> map) {
		this.groupId = IRXUtils.toString(map.get("group_id"));
		this.keywords = IRXUtils.toString(map.get("keywords"));
		this.orderBy = IRXUtils.toString(map.get("orderBy"));
		this.orderType = IRXUtils.toInteger(map.get("orderType"), -1);
		this.start = IRXUtils.toInteger(map.get("start"));
		this.limit = IRXUtils.toInteger(map.get("limit"));
		// A missing isCityDropped key gives false; the JSONObject constructor below does the same.
		this.isCityDropped = "1".equals(map.get(AppData.isCityDropped));
		this.searchCityId = APP.SEARCH_CITY_ID;
		this.searchCityName = APP.SEARCH_CITY_NAME;
		this.idList = new ArrayList<Integer>();
		this.parentIdList= new ArrayList<Integer>();
		this.start = this.start <= 0 ? -15 : this.start;
		this.limit = (this.limit <= 0 || this.limit > 50) ? 15 : this.limit;
	}

	public Search(JSONObject map) {
		this.groupId = IRXUtils.toString(map.opt("group_id"));
		this.keywords = IRXUtils.toString(map.opt("keywords"));
		this.orderBy = IRXUtils.toString(map.opt("orderBy"));
		this.orderType = IRXUtils.toInteger(map.opt("orderType"), -1);
		this.start = IRXUtils.toInteger(map.opt("start"));
		this.limit = IRXUtils.toInteger(map.opt("limit"));
		this.isCityDropped = "1".equals(map.opt(AppData.isCityDropped));
		this.searchCityId = APP.SEARCH_CITY_ID;
		this.searchCityName = APP.SEARCH_CITY_NAME;
		this.idList = new ArrayList<Integer>();
		this.parentIdList= new ArrayList<Integer>();
		// Unlike the Map form, a start of 0 or less becomes 0, and an out-of-range limit becomes
		// 20.
		this.start = this.start <= 0 ? 0 : this.start;
		this.limit = (this.limit <= 0 || this.limit > 50) ? 20 : this.limit;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		// A null keyword is ignored and the old value kept; any other value is stored trimmed.
		if (keywords != null) {
			this.keywords = keywords.trim();
		}
	}

	public boolean isCityDropped() {
		return isCityDropped;
	}
 
	public void setCityDropped(boolean isCityDropped) {
		this.isCityDropped = isCityDropped;
	}

	public String getSearchCityId() {
		return searchCityId;
	}

	public void setSearchCityId(String searchCityId) {
		this.searchCityId = searchCityId;
	}

	public String getSearchCityName() {
		return searchCityName;
	}

	public void setSearchCityName(String searchCityName) {
		this.searchCityName = searchCityName;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public ArrayList<Integer> getIdList() {
		return idList;
	}

	public void setIdList(ArrayList<Integer> idList) {
		this.idList = idList;
	}

	public ArrayList<Integer> getParentIdList() {
		return parentIdList;
	}

	public void setParentIdList(ArrayList<Integer> parentIdList) {
		this.parentIdList = parentIdList;
	}

	public int getFilterCounter() {
		return filterCounter;
	}

	public void setFilterCounter(int filterCounter) {
		this.filterCounter = filterCounter;
	}

	/**
	 * True whenever filterCounter is anything but zero, including negative values.
	 */
	public boolean isFilter() {
		return this.getFilterCounter() != 0;
	}

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Builds a fresh parameter table on each call, adding the session fields from a new
     * BaseRequest and the current user from APP.
     */
    public Hashtable<String, String> getParams() {
		Hashtable<String, String> map = new Hashtable<>();
		BaseRequest baseRequest = new BaseRequest();
		map.put("platform", baseRequest.platform);
		map.put("device_id", baseRequest.deviceId);
		map.put("token", baseRequest.token);
		map.put("user_id", "" + APP.ID);
		map.put("user_name", "" + APP.NAME);
		map.put("keyword", "" + this.getKeywords());
		// The page always divides by 15, whatever the limit is: start -15 gives page 0, start 0
		// gives page 1, and start 30 gives page 3.
		map.put("page", "" + ((this.getStart() / 15) + 1));
		map.put("limit", "" + this.getLimit());
		map.put("group_id", this.getGroupId());
		// When the city has been dropped, city_id is left out so the query is not tied to one
		// city.
		if (!this.isCityDropped) {
			map.put("city_id", "" + this.getSearchCityId());
		}
		return map;
	}
}
