package com.fentarex.irx.android.DataClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One property row of a list response, parsed from the raw JSON record and passed to the details
 * screen as a Serializable extra. Only the keys the screens read are mapped.
 */
public class Result implements Serializable {

    /**
     * All ids are strings. Keys not mapped here are dropped when the raw record is parsed.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("sys_id")
    @Expose
    private String sysId;
    /**
     * Null for rows sent without project_id.
     */
    @SerializedName("project_id")
    @Expose
    private String projectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

}
