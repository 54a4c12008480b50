/*
 * Carries a group id for the baseURL plus "users/groups" endpoint.
 */
package com.fentarex.irx.android.request;

public class TrendingApplyRequest extends  BaseRequest {
    public  String url = baseURL  + "users/groups";
    public  String groupid = "";
}
