/*
 * Represents one feed comment, read from a JSON object.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Comment extends To {

	private String userName;
	private String userInfo;
	private String userPhoto;
	private String comment;
	private String dateReadable;

	public Comment() {}

	/**
	 * Each missing key gives an empty string, never null. The date is kept as the ready-made text
	 * from DateReadable and is not parsed.
	 */
	public Comment(JSONObject json) {
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.userPhoto = json.optString("UserPhoto");
		this.comment = json.optString("Comment");
		this.dateReadable = json.optString("DateReadable");
	}

	public String getUserName() {
		return userName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getComment() {
		return comment;
	}

	public String getDateReadable() {
		return dateReadable;
	}
}
