/*
 * Carries a shared-message payload of sixteen String fields on top of BaseRequest and implements
 * Parcelable, so it can be written to and rebuilt from a Parcel.
 */
package com.fentarex.irx.android.request;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMsgReq extends BaseRequest implements Parcelable{
	public String toId = "";
	public String toType = "";
	public String toName = "";
	public String fromName = "";
	public String fromCompany = "";
	public String projectName = "";
	public String locationName = "";
	public String buyRent = "";
	public String category = "";
	public String subCat = "";
	public String bedroom = "";
	public String budget = "";
	public String sharedId = "";
	public String sharedType = "";
	public String sharedName = "";
	public String textMsg = "";
	
	public ShareMsgReq() {
		super();
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them. Only the sixteen
	 * declared fields are carried; the implicit super() call fills the BaseRequest fields again
	 * from APP where the object is rebuilt.
	 */
	protected ShareMsgReq(Parcel in) {
		toId = in.readString();
		toType = in.readString();
		toName = in.readString();
		fromName = in.readString();
		fromCompany = in.readString();
		projectName = in.readString();
		locationName = in.readString();
		buyRent = in.readString();
		category = in.readString();
		subCat = in.readString();
		bedroom = in.readString();
		budget = in.readString();
		sharedId = in.readString();
		sharedType = in.readString();
		sharedName = in.readString();
		textMsg = in.readString();
	}

	/**
	 * The framework looks up this static field named CREATOR to rebuild instances; newArray
	 * returns an array of nulls of the requested size.
	 */
	public static final Creator<ShareMsgReq> CREATOR = new Creator<ShareMsgReq>() {
		@Override
		public ShareMsgReq createFromParcel(Parcel in) {
			return new ShareMsgReq(in);
		}

		@Override
		public ShareMsgReq[] newArray(int size) {
			return new ShareMsgReq[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toId);
		dest.writeString(toType);
		dest.writeString(toName);
		dest.writeString(fromName);
		dest.writeString(fromCompany);
		dest.writeString(projectName);
		dest.writeString(locationName);
		dest.writeString(buyRent);
		dest.writeString(category);
		dest.writeString(subCat);
		dest.writeString(bedroom);
		dest.writeString(budget);
		dest.writeString(sharedId);
		dest.writeString(sharedType);
		dest.writeString(sharedName);
		dest.writeString(textMsg);
	}
}
