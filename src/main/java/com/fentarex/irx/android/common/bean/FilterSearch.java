/*
 * Adds filter fields to the base Search parameters; the filter dialogs read and write them through
 * plain getters and setters. getParams starts from the base class's table and, only while
 * getFilterCounter is non-zero, overlays each sent field under its server key through putFilter,
 * which skips empty and "0" values. Subclasses pass in the two price keys, so the same field set
 * maps to different price parameter names. Names, labels and spinner positions are kept for the
 * dialogs and are never sent.
 */
package com.fentarex.irx.android.common.bean;

import android.text.TextUtils;

import com.fentarex.irx.android.constants.IRXResponseParams;

import java.util.Hashtable;

/**
 * List search with the fields the property, requirement and agent filter dialogs share.
 * Filter values are sent only while the filter counter is non-zero; empty and "0" mean no
 * filter for a field.
 */
public abstract class FilterSearch extends Search {

    private static final long serialVersionUID = 1L;

    /**
     * The parameter names of the price bounds, which differ between the lists.
     */
    private final String minPriceKey, maxPriceKey;

    private String projectID = "";
    private String projectName = "";
    private String locality = "";
    private String city = "";
    private String cityName = "";
    private String category = "";
    private String categoryId = "";
    private String subcategory = "";
    private String subcategoryId = "";
    /**
     * A default of "0" counts as unset, so putFilter does not send availableFor, areaUnit or
     * priceType until the user picks another value.
     */
    private String availableFor = "0";
    private String minArea = "";
    private String maxArea = "";
    private String areaUnit = "0";
    /**
     * Label shown for the default unit; getParams never sends it.
     */
    private String areaUnitName = "Sq. Ft";
    private String minPrice = "";
    private String maxPrice = "";
    private String priceType = "0";
    private String minBedrooms = "";
    private String maxBedrooms = "";
    /**
     * Spinner positions of the BHK bounds; 0 means no bound.
     */
    private int minBhkId = 0;
    private int maxBhkId = 0;

    /**
     * Each subclass names the keys under which minPrice and maxPrice are sent by getParams.
     */
    protected FilterSearch(String minPriceKey, String maxPriceKey) {
        this.minPriceKey = minPriceKey;
        this.maxPriceKey = maxPriceKey;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getAvailableFor() {
        return availableFor;
    }

    public void setAvailableFor(String availableFor) {
        this.availableFor = availableFor;
    }

    public String getMinArea() {
        return minArea;
    }

    public void setMinArea(String minArea) {
        this.minArea = minArea;
    }

    public String getMaxArea() {
        return maxArea;
    }

    public void setMaxArea(String maxArea) {
        this.maxArea = maxArea;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public String getAreaUnitName() {
        return areaUnitName;
    }

    public void setAreaUnitName(String areaUnitName) {
        this.areaUnitName = areaUnitName;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getMinBedrooms() {
        return minBedrooms;
    }

    public void setMinBedrooms(String minBedrooms) {
        this.minBedrooms = minBedrooms;
    }

    public String getMaxBedrooms() {
        return maxBedrooms;
    }

    public void setMaxBedrooms(String maxBedrooms) {
        this.maxBedrooms = maxBedrooms;
    }

    public int getMinBhkId() {
        return minBhkId;
    }

    public void setMinBhkId(int minBhkId) {
        this.minBhkId = minBhkId;
    }

    public int getMaxBhkId() {
        return maxBhkId;
    }

    public void setMaxBhkId(int maxBhkId) {
        this.maxBhkId = maxBhkId;
    }

    @Override
    public Hashtable<String, String> getParams() {
        Hashtable<String, String> params = super.getParams();
        // With a zero counter, every filter field is ignored even if it holds a value, so the
        // counter has to be non-zero for dialog changes to reach the request.
        if (getFilterCounter() != 0) {
            // a chosen city replaces the search city of the base params
            putFilter(params, IRXResponseParams.city_id, city);
            // A skipped field leaves any base entry for its key as it was. For example, city ""
            // with locality "17" keeps the base city_id and adds locationId "17".
            putFilter(params, IRXResponseParams.projectId, projectID);
            putFilter(params, IRXResponseParams.locationId, locality);
            putFilter(params, IRXResponseParams.categoryId, categoryId);
            putFilter(params, IRXResponseParams.subCat, subcategoryId);
            putFilter(params, IRXResponseParams.buy_rent, availableFor);
            putFilter(params, IRXResponseParams.minsize, minArea);
            putFilter(params, IRXResponseParams.maxsize, maxArea);
            putFilter(params, IRXResponseParams.sizeUnit, areaUnit);
            // Price bounds go under the subclass's keys, not a shared constant.
            putFilter(params, minPriceKey, minPrice);
            putFilter(params, maxPriceKey, maxPrice);
            putFilter(params, IRXResponseParams.priceUnit, priceType);
            putFilter(params, IRXResponseParams.minbhk, minBedrooms);
            putFilter(params, IRXResponseParams.maxbhk, maxBedrooms);
        }
        return params;
    }

    /**
     * TextUtils.isEmpty is true for null, so null fields are skipped rather than passed to
     * Hashtable.put, which throws on null values. The test is exact: "0" is skipped, but "05" and
     * " 0" are sent.
     */
    protected static void putFilter(Hashtable<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value) && !value.equals("0")) params.put(key, value);
    }
}
