/*
 * A chat message for display, holding the side it is shown on, its text, an image URL, the sender
 * name and its timestamp. The timestamp is kept both as a Date and as text, and each time setter
 * derives the other form. A message built from JSON goes on the left when its from_id differs from
 * APP._ID_.
 */
package com.fentarex.irx.android.helper;

import com.fentarex.irx.android.app.APP;
import com.fentarex.utils.ICPLUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Message {
	private boolean left;
	private String message, imageUrl, name, txtTime;
	private Date time;

    /**
     * Formats setTime's output with no zone suffix; setTime fixes the formatter's time zone before
     * each use.
     */
    DateFormat df =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public Message(boolean left, String message,String imageUrl, String name) {
		super();
		this.left = left;
		this.message = message;
		this.imageUrl = imageUrl;
		this.name = name;
		// A locally created message is stamped with the current moment, which also fills txtTime.
		setTime(Calendar.getInstance().getTime());
	}
	public Message(boolean left,JSONObject o) {
		this.left = left;
		// Missing JSON keys become empty strings rather than null.
		this.message = o.optString("message","");
		this.imageUrl = o.optString("image","");
		this.name = o.optString("from_name","");
		this.setTxtTime( o.optString("time",""));
	}
	public Message(JSONObject o) {
		// A message whose sender id matches the app's own id goes on the right; any other sender,
		// including a missing from_id, goes on the left.
		this(!o.optString("from_id","").equals(APP._ID_), o);
	}
	public boolean isLeft() {
		return left;
	}
	public void setLeft(boolean left) {
		this.left = left;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTxtTime() {
		return txtTime;
	}
	public void setTxtTime(String txtTime) {
		// Parses the text through ICPLUtils.toDate so that getTime matches the text that was set.
		this.txtTime = txtTime;
        this.time = ICPLUtils.toDate(this.txtTime);
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		// Formats with the zone id "IST" set on the formatter, so txtTime reflects that zone
		// rather than the device default.
		this.time = time;
        df.setTimeZone(TimeZone.getTimeZone("IST"));
        this.txtTime = df.format(this.time.getTime()).toString();
	}
}
