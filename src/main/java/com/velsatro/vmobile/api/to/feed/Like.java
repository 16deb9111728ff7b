/*
 * Represents one like of a feed entry, read from a JSON object.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Like extends To {

	private int id;
	private String userName;
	private String userInfo;
	private String userPhoto;
	private String dateReadable;

	public Like() {}

	/**
	 * A missing Id gives 0, and each missing text key gives an empty string.
	 */
	public Like(JSONObject json) {
		this.id = json.optInt("Id");
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.userPhoto = json.optString("UserPhoto");
		this.dateReadable = json.optString("DateReadable");
	}

	public int getId() {
		return id;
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

	public String getDateReadable() {
		return dateReadable;
	}
}
