/*
 * Holds one user's profile, login, city, location and Facebook/Google account values as public
 * strings, with every field starting empty.
 */
package com.fentarex.irx.android.sharedprefs;

public class PreferenceModal {

    public String id, token, userEmailOrMobile, name, email, mobile, image, company, password, cityId, cityName, searchCityId, searchCityName, locationId, locationName, facebookId, facebookToken, googleId, googleToken;

    /**
     * Sets all nineteen fields to an empty string rather than null, so readers of a new instance
     * can call string methods without null checks.
     */
    public PreferenceModal() {
        this.id = "";
        this.token = "";
        this.userEmailOrMobile = "";
        this.name = "";
        this.email = "";
        this.mobile = "";
        this.image = "";
        this.company = "";
        this.password = "";
        this.cityId = "";
        this.cityName = "";
        this.searchCityId = "";
        this.searchCityName = "";
        this.locationId = "";
        this.locationName = "";
        this.facebookId = "";
        this.facebookToken = "";
        this.googleId = "";
        this.googleToken = "";
    }
}
