/*
 * Maps the property record of the details response: mostly string fields kept exactly as the
 * server sends them, one int favourite marker, and three nested objects for location, project and
 * agent. Gson fills it through the JSON keys, and callers read it through the getters. Every field
 * except project also has a setter, so the same shape can be built by hand.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A full property record. It is also filled by hand (from a feed post's detected attributes) and
 * handed to the post-property form as a Serializable, so every nested type is Serializable too.
 */
public class Result implements Serializable {

    /**
     * Gson accepts either a JSON string or a JSON number here and stores it as text. The same
     * holds for the other String fields, such as cityId.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("sub_cat")
    @Expose
    private String subCat;
    @SerializedName("bedroom")
    @Expose
    private String bedroom;
    /**
     * Kept as text, so a budget sent as the number 4500000 arrives as the string "4500000". Any
     * arithmetic needs the caller to parse it first.
     */
    @SerializedName("budget")
    @Expose
    private String budget;
    @SerializedName("super_area")
    @Expose
    private String superArea;
    /**
     * 0 means the property is not a favourite. The server must send a number or a numeric
     * string; an empty string makes Gson fail.
     */
    @SerializedName("fav_id")
    @Expose
    private int favId;
    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("city_name")
    @Expose
    private String cityName;
    /**
     * Nested id and name of the locality; null when the location key is absent or is null.
     */
    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("agent")
    @Expose
    private Agent agent;
    /**
     * Reuses the Location shape, an id and name pair, for the project. It has a getter but no
     * setter, so only Gson fills it, and a hand-built Result keeps it null.
     */
    @SerializedName("project")
    @Expose
    private Location project;

    /**
     * Explicit no-arg constructor. Gson uses it to create instances, and code that fills a Result
     * by hand starts from it with every object field null and favId 0.
     */
    public Result() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCat() {
        return subCat;
    }

    public void setSubCat(String subCat) {
        this.subCat = subCat;
    }

    public String getBedroom() {
        return bedroom;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getSuperArea() {
        return superArea;
    }

    public void setSuperArea(String superArea) {
        this.superArea = superArea;
    }

    public int getFavId() {
        return favId;
    }

    public void setFavId(int favId) {
        this.favId = favId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getProject() {
        return project;
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

}
