/*
 * User name, info text and photo read from a JSONObject, each an empty string when its key is
 * missing.
 */
package com.velsatro.vmobile.api.to.profile;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class ProfileInfo extends To {

	private String userName;
	private String userInfo;
	private String userPhoto;

	public ProfileInfo() {}

	public ProfileInfo(JSONObject json) {
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.userPhoto = json.optString("UserPhoto");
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

	/**
	 * userPhoto is the only field with a setter, so it can be replaced after parsing while name
	 * and info stay as received.
	 */
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
}
