/*
 * Turns a JSON reply about sharing a feed item into fields for error, detailed error, warning,
 * success and the nested Shared record. Missing strings and booleans fall back to the library
 * defaults of empty string and false.
 */
package com.velsatro.vmobile.api.to.feed;

import org.json.JSONObject;

public class FeedShareLogResponse {

	private String error;
	private String errorDetailed;
	private Shared shared;
	private String warning;
	private boolean success;
	
	public FeedShareLogResponse() {}
	public FeedShareLogResponse(JSONObject obj) {super();

		this.error = obj.optString("Error");
		this.errorDetailed = obj.optString("ErrorDetailed");
		// optJSONObject returns null when Shared is absent or not an object, and that null is
		// passed straight to Shared's constructor.
		this.shared = new Shared(obj.optJSONObject("Shared"));
		this.warning = obj.optString("Warning");
		this.success = obj.optBoolean("Success");
	}
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getErrorDetailed() {
		return errorDetailed;
	}
	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}
	public Shared getShared() {
		return shared;
	}
	public void setShared(Shared shared) {
		this.shared = shared;
	}
	public String getWarning() {
		return warning;
	}
	public void setWarning(String warning) {
		this.warning = warning;
	}
	public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
