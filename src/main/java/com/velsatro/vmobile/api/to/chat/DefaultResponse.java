/*
 * Builds a chat reply from a JSON object by copying its error text, detailed error and success
 * flag, and wrapping the nested Message object in Messages. The no-argument constructor leaves
 * every field unset so callers can fill it through the setters.
 */
package com.velsatro.vmobile.api.to.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResponse {

	private String error;
	private String errorDetailed;
	private boolean success;
	private Messages message;

	public DefaultResponse() {}
	
	public DefaultResponse(JSONObject obj) {
		
		this.error = obj.optString("Error");
		this.errorDetailed = obj.optString("ErrorDetailed");
		this.success = obj.optBoolean("Success");
		// getJSONObject throws when Message is absent or not an object. The catch prints the trace
		// and leaves message null, so callers of getMessage must handle null.
		try {
			this.message = new Messages(obj.getJSONObject("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Messages getMessage() {
		return message;
	}
	public void setMessage(Messages message) {
		this.message = message;
	}
}
