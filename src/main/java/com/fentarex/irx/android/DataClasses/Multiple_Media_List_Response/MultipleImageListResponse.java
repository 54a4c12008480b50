/*
 * Gson root for the media list response; getResponse().getData() reaches the message and the image
 * results, and each step is null when its key is missing.
 */
package com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Top level of the media list response: {"response":{"data":{"message":..,"results":[..]}}}.
 */
public class MultipleImageListResponse {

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
