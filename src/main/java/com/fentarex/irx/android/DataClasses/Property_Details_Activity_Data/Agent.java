/*
 * Holds one agent record read from JSON by Gson. Each field is bound to the snake_case key named
 * in its SerializedName annotation, and each getter or setter only reads or replaces that one
 * field. Fields declared as String take JSON strings. Fields declared as Object take whatever JSON
 * value Gson meets, so a caller must check the runtime type before using one. The class is
 * Serializable, so a whole record can be stored through Java serialization, for example as a
 * Serializable extra, with no extra code.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one. Every
 * field starts as null until it is set or filled from JSON.
 */
public class Agent implements Serializable {

    /**
     * Expose only has an effect when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; otherwise the field is bound through SerializedName
     * alone. The id is kept as text, so it must be parsed before any numeric comparison.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("contact_name")
    @Expose
    private String contactName;
    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("location_id")
    @Expose
    private String locationId;
    @SerializedName("email_address")
    @Expose
    private String emailAddress;
    /**
     * Because this field is declared as Object, Gson stores whatever it finds here. A JSON null
     * stays null, a string becomes String, a number becomes Double, and a nested object becomes a
     * map. The same holds for every other Object field in this class.
     */
    @SerializedName("company_name")
    @Expose
    private Object companyName;
    @SerializedName("user_type")
    @Expose
    private String userType;
    @SerializedName("designation")
    @Expose
    private Object designation;
    @SerializedName("status")
    @Expose
    private Object status;
    @SerializedName("gender")
    @Expose
    private Object gender;
    @SerializedName("work_email")
    @Expose
    private Object workEmail;
    @SerializedName("work_phone")
    @Expose
    private Object workPhone;
    @SerializedName("marital_status")
    @Expose
    private Object maritalStatus;
    /**
     * Dates such as dob and anniversary are not parsed into date types; they come through as raw
     * JSON values under the Object rule.
     */
    @SerializedName("dob")
    @Expose
    private Object dob;
    @SerializedName("anniversary")
    @Expose
    private Object anniversary;
    @SerializedName("address1")
    @Expose
    private Object address1;
    @SerializedName("address2")
    @Expose
    private Object address2;
    /**
     * cityId and locationId are typed String, but regionId below is an Object. A caller comparing
     * these ids must therefore handle regionId's runtime type separately.
     */
    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("region_id")
    @Expose
    private Object regionId;
    @SerializedName("assigned_to")
    @Expose
    private Object assignedTo;
    /**
     * Status flags such as profile_status and logged_in stay as text, so callers compare strings,
     * not booleans.
     */
    @SerializedName("profile_status")
    @Expose
    private String profileStatus;
    @SerializedName("logged_in")
    @Expose
    private String loggedIn;
    @SerializedName("facebook_id")
    @Expose
    private String facebookId;
    @SerializedName("facebook_token")
    @Expose
    private String facebookToken;
    /**
     * The created and updated times are kept as the server's text, with no parsing or time zone
     * handling in this class.
     */
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("updated_by")
    @Expose
    private String updatedBy;
    @SerializedName("updated_time")
    @Expose
    private String updatedTime;
    @SerializedName("profile_photo_path")
    @Expose
    private String profilePhotoPath;
    @SerializedName("profile_photo_name")
    @Expose
    private String profilePhotoName;
    @SerializedName("profile_photo_sl")
    @Expose
    private Object profilePhotoSl;
    /**
     * The last logout, login and summary times are Objects, unlike createdTime, so they may arrive
     * as strings, numbers or null.
     */
    @SerializedName("lastlogout_time")
    @Expose
    private Object lastlogoutTime;
    @SerializedName("lastlogin_time")
    @Expose
    private Object lastloginTime;
    @SerializedName("lastsummary_time")
    @Expose
    private Object lastsummaryTime;
    /**
     * If the JSON value is a number, propCount and reqCount come back as Double through the Object
     * binding; for example, 5 reads back as 5.0. pointsCount below is typed String and keeps its
     * text form.
     */
    @SerializedName("prop_count")
    @Expose
    private Object propCount;
    @SerializedName("req_count")
    @Expose
    private Object reqCount;
    @SerializedName("points_count")
    @Expose
    private String pointsCount;
    /**
     * photoUrl is bound to its own key, separate from the profile_photo_path and
     * profile_photo_name pair; this class never combines them.
     */
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("user_card")
    @Expose
    private String userCard;

    /**
     * Each accessor just returns or assigns its field, with no copying, validation or null check.
     * Setting a value changes only this object, not the JSON it was read from.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Object getters return the raw value Gson stored, so a caller checks for null and the runtime
     * type before casting or calling toString.
     */
    public Object getCompanyName() {
        return companyName;
    }

    public void setCompanyName(Object companyName) {
        this.companyName = companyName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Object getDesignation() {
        return designation;
    }

    public void setDesignation(Object designation) {
        this.designation = designation;
    }

    public Object getStatus() {
        return status;
    }

    public void setStatus(Object status) {
        this.status = status;
    }

    public Object getGender() {
        return gender;
    }

    public void setGender(Object gender) {
        this.gender = gender;
    }

    public Object getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(Object workEmail) {
        this.workEmail = workEmail;
    }

    public Object getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(Object workPhone) {
        this.workPhone = workPhone;
    }

    public Object getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(Object maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public Object getDob() {
        return dob;
    }

    public void setDob(Object dob) {
        this.dob = dob;
    }

    public Object getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(Object anniversary) {
        this.anniversary = anniversary;
    }

    public Object getAddress1() {
        return address1;
    }

    public void setAddress1(Object address1) {
        this.address1 = address1;
    }

    public Object getAddress2() {
        return address2;
    }

    public void setAddress2(Object address2) {
        this.address2 = address2;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public Object getRegionId() {
        return regionId;
    }

    public void setRegionId(Object regionId) {
        this.regionId = regionId;
    }

    public Object getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(Object assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getProfilePhotoPath() {
        return profilePhotoPath;
    }

    public void setProfilePhotoPath(String profilePhotoPath) {
        this.profilePhotoPath = profilePhotoPath;
    }

    public String getProfilePhotoName() {
        return profilePhotoName;
    }

    public void setProfilePhotoName(String profilePhotoName) {
        this.profilePhotoName = profilePhotoName;
    }

    public Object getProfilePhotoSl() {
        return profilePhotoSl;
    }

    public void setProfilePhotoSl(Object profilePhotoSl) {
        this.profilePhotoSl = profilePhotoSl;
    }

    public Object getLastlogoutTime() {
        return lastlogoutTime;
    }

    public void setLastlogoutTime(Object lastlogoutTime) {
        this.lastlogoutTime = lastlogoutTime;
    }

    public Object getLastloginTime() {
        return lastloginTime;
    }

    public void setLastloginTime(Object lastloginTime) {
        this.lastloginTime = lastloginTime;
    }

    public Object getLastsummaryTime() {
        return lastsummaryTime;
    }

    public void setLastsummaryTime(Object lastsummaryTime) {
        this.lastsummaryTime = lastsummaryTime;
    }

    public Object getPropCount() {
        return propCount;
    }

    public void setPropCount(Object propCount) {
        this.propCount = propCount;
    }

    public Object getReqCount() {
        return reqCount;
    }

    public void setReqCount(Object reqCount) {
        this.reqCount = reqCount;
    }

    public String getPointsCount() {
        return pointsCount;
    }

    public void setPointsCount(String pointsCount) {
        this.pointsCount = pointsCount;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * userCard, like every String field here, is null rather than an empty string when its key is
     * missing from the JSON.
     */
    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

}
