/*
 * Represents one person of a faces list, read from a JSON object.
 */
package com.velsatro.vmobile.api.to.faces;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Face extends To {

	private int userId;
	private String userName;
	private String userInfo;
	private String academicCode;
	private String userPhoto;

	public Face() {}

	/**
	 * Missing keys give 0 for userId and empty strings for the text fields. For example, an absent
	 * UserPhoto reads as "" rather than null.
	 */
	public Face(JSONObject json) {
		this.userId = json.optInt("UserId");
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.academicCode = json.optString("AcademicCode");
		this.userPhoto = json.optString("UserPhoto");
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String getAcademicCode() {
		return academicCode;
	}

	public String getUserPhoto() {
		return userPhoto;
	}
}
