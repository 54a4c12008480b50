/*
 * An id and name pair that Result uses for both the location and the project; Serializable so it
 * can travel inside a Result passed between screens.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
