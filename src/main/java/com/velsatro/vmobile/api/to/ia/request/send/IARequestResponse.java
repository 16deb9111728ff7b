/*
 * Reads the reply to a sent request: a success flag plus error and message texts. Absent keys give
 * false and empty strings, never null.
 */
package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class IARequestResponse extends To {

	private boolean success;
	private String error;
	private String message;

	public IARequestResponse() {}

	public IARequestResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.error = json.optString("Error");
		this.message = json.optString("Message");
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
