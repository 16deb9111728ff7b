/*
 * Gson reply for a device query that inherits every UpdateDeviceRequest field and adds Success and
 * Error, so the device data and the outcome arrive in one object.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;

public class MyDeviceResponse extends UpdateDeviceRequest {

	@SerializedName("Success")
	private boolean success;
	@SerializedName("Error")
	private String error;

	public MyDeviceResponse() {}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setError(String error) {
		this.error = error;
	}
}
