/*
 * Reply to a preferences call, filled by Gson from the Success and Error keys. error has a setter
 * but no getter.
 */
package com.velsatro.vmobile.api.to.favorites;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class UserPrefsResponse extends To {

	@SerializedName("Success")
	private boolean success;
	@SerializedName("Error")
	private String error;

	public UserPrefsResponse() {}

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
