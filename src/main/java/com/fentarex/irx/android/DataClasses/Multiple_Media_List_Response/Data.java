/*
 * Holds the data object of the media list response: the server's message and the list of image
 * entries, each filled by Gson from its JSON key.
 */
package com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Always sent; equals the data_not_found text when the property has no images.
     */
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Starts as an empty list, so a response with no results key leaves it empty rather than null.
     */
    @SerializedName("results")
    @Expose
    private List<ResultImage> results = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ResultImage> getResults() {
        return results;
    }

    public void setResults(List<ResultImage> results) {
        this.results = results;
    }

}
