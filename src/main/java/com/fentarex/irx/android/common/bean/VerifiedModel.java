package com.fentarex.irx.android.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One verified detail of an agent, e.g. key "phone" with the verified number as value. Filled by
 * Gson from the record's "verified" list, so the field names follow the JSON keys.
 */
public class VerifiedModel implements Parcelable {

    private String key;
    private String value;

    /**
     * Used by Gson; a field missing from the JSON stays null.
     */
    public VerifiedModel() {
    }

    /**
     * Reads in the order writeToParcel writes; a null key or value comes back as null.
     */
    protected VerifiedModel(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<VerifiedModel> CREATOR = new Creator<VerifiedModel>() {
        @Override
        public VerifiedModel createFromParcel(Parcel in) {
            return new VerifiedModel(in);
        }

        @Override
        public VerifiedModel[] newArray(int size) {
            return new VerifiedModel[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // No file descriptors inside.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as the Parcel constructor reads
        dest.writeString(key);
        dest.writeString(value);
    }
}
