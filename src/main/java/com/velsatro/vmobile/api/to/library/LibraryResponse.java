package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import org.json.JSONObject;

/**
 * Result of a borrow, booking or cancel call. A 200 status counts as success whatever the body says.
 */
public class LibraryResponse extends BaseResponse {

	private boolean success;

	public LibraryResponse() {}

	public LibraryResponse(JSONObject json, int code) {
		super(json);
		this.success = json.optBoolean("Success");
		// An absent or JSON-null Error leaves the error null. The 200 override below changes only
		// the flag, not the error read here.
		setError(json.isNull("Error") ? null : json.optString("Error"));
		if (code == 200)
			this.success = true;
	}

	public boolean getSuccess() {
		return success;
	}
}
