/*
 * Gson reply for setting the device token; success is false when Success is missing, and error
 * stays null when Error is missing.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class SetDeviceTokenResponse extends To {

	@SerializedName("Success")
	private boolean success;
	@SerializedName("Error")
	private String error;

	public SetDeviceTokenResponse() {}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
