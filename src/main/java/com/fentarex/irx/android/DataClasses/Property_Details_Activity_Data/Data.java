/*
 * Data layer of the property details response, holding the single property record that Gson reads
 * from the result key.
 */
package com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

}
