/*
 * Holds sign-up form values as public string fields, each starting empty, including social-login
 * ids and tokens, plus an endpoint url made by appending "users" to the inherited baseURL.
 */
package com.fentarex.irx.android.request;

public class SignUpRequest  extends  BaseRequest{
    public String url = baseURL + "users";
    public String name = "";
    public String location = "";
    public String mobile = "";
    public String email = "";
    public String type = "";
    public String profile_photo = "";
    public String city = "";
    public String facebookId = "";
    public String facebookToken = "";
    public String googleId = "";
    public String googleToken = "";
    public String socialLogin = "";
    public String profilePhotoSocial = "";
    public String companyname = "";
    public String imageUrl = "";
}
