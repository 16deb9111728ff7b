/*
 * Success and Error of an upload read from a JSONObject; unlike the library responses, a missing
 * Error yields an empty string rather than null.
 */
package com.velsatro.vmobile.api.to.profile;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class ProfileUploadResponse extends To {

	private boolean success;
	private String error;

	public ProfileUploadResponse() {}

	public ProfileUploadResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.error = json.optString("Error");
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}
}
