/*
 * Extends the common Search with group name, location and image fields, and adds name and location
 * to the request parameters once a filter is active. The image is stored but not added to the
 * parameters here.
 */
package com.fentarex.irx.android.groups.gui;

import android.text.TextUtils;

import com.fentarex.irx.android.common.bean.Search;

import java.util.Hashtable;

public class GroupSearch extends Search {
    private String groupname = "";
    private String grouplocation = "";
    private String groupimage = "";


    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGrouplocation() {
        return grouplocation;
    }

    public void setGrouplocation(String grouplocation) {
        this.grouplocation = grouplocation;
    }

    public String getGroupimage() {
        return groupimage;
    }

    public void setGroupimage(String groupimage) {
        this.groupimage = groupimage;
    }

    @Override
    public Hashtable<String, String> getParams() {
        Hashtable<String, String> object = super.getParams();
        // A zero filter counter returns the base parameters unchanged, whatever the group fields
        // hold.
        if (getFilterCounter() != 0) {
            try {

                // Empty, null or "0" values count as unset and are skipped, so the Hashtable never
                // receives a null value.
                if (!TextUtils.isEmpty(getGroupname()) && getGroupname().equalsIgnoreCase("0") == false) {
                    object.put("name", getGroupname());

                }

                if (!TextUtils.isEmpty(getGrouplocation()) && getGrouplocation().equalsIgnoreCase("0") == false) {
                    object.put("name", getGrouplocation());

                }

            } catch (Exception e) {
                // Any failure discards the base parameters as well, returning an empty table.
                object = new Hashtable<String, String>();
            }
        }
        return object;
    }


}
