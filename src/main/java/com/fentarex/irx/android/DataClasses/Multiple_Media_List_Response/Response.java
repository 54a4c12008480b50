/*
 * Middle layer of the media list response, holding the data object under the data key; null when
 * that key is absent.
 */
package com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response;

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
