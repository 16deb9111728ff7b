/*
 * Holds the reply to a profile request: the profile itself, a success flag and two error texts. It
 * is either filled from a JSON object in one step or built empty and filled through setters.
 */
package com.velsatro.vmobile.api.to.profile;

import org.json.JSONObject;

public class ProfileInfoResponse {

	private ProfileInfo profile;
	private String error;
	private boolean success;	
	private String errorDetailed;
	
	public ProfileInfoResponse() {
	}
	
	/**
	 * Missing Error or ErrorDetailed keys become empty strings and a missing Success becomes
	 * false; the Profile object is passed on to ProfileInfo even when it is absent, as null.
	 */
	public ProfileInfoResponse(JSONObject jsonObject) {
		this.profile = new ProfileInfo(jsonObject.optJSONObject("Profile"));
		this.error = jsonObject.optString("Error");
		this.success = jsonObject.optBoolean("Success");
		this.errorDetailed = jsonObject.optString("ErrorDetailed");
	}
	public ProfileInfo getProfile() {
		return profile;
	}

	public void setProfile(ProfileInfo profile) {
		this.profile = profile;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorDetailed() {
		return errorDetailed;
	}

	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}
}
