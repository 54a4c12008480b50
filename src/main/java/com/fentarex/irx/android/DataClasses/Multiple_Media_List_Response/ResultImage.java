/*
 * One image entry of the media list results: its id and its path, both read as strings by Gson
 * from the id and path keys.
 */
package com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultImage {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("path")
    @Expose
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
