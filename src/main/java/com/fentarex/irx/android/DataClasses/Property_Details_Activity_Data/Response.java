/*
 * Middle layer of the property details response, holding the data object that Gson reads from the
 * data key.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
