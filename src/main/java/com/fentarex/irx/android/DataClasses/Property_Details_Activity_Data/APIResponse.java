/*
 * Gson root for the property details response; getResponse().getData().getResult() leads to the
 * property record, and each step is null when its key is missing.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Top level of the property details response: {"response":{"data":{"result":{...}}}}.
 */
public class APIResponse {

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

}
