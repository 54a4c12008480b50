/*
 * Carries a list of VerifiedModel entries across a Parcel, for example inside fragment arguments.
 * writeToParcel writes the list as a typed list, and CREATOR rebuilds the object through the
 * Parcel constructor, which reads that list back with VerifiedModel.CREATOR.
 */
package com.fentarex.irx.android.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VerifiedArrayModel implements Parcelable {

    public ArrayList<VerifiedModel> verified = new ArrayList<>();

    protected VerifiedArrayModel(Parcel in) {
        // Mirrors writeToParcel. It replaces the field's default empty list with the list rebuilt
        // from the parcel, using the element type's own CREATOR.
        verified = in.createTypedArrayList(VerifiedModel.CREATOR);
    }

    public static final Creator<VerifiedArrayModel> CREATOR = new Creator<VerifiedArrayModel>() {
        @Override
        public VerifiedArrayModel createFromParcel(Parcel in) {
            return new VerifiedArrayModel(in);
        }

        @Override
        public VerifiedArrayModel[] newArray(int size) {
            return new VerifiedArrayModel[size];
        }
    };

    public ArrayList<VerifiedModel> getVerified() {
        return verified;
    }

    public void setVerified(ArrayList<VerifiedModel> verified) {
        this.verified = verified;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(verified);
    }

}
