/*
 * Reads only Success from a JSONObject; a missing value gives false.
 */
package com.velsatro.vmobile.api.to.tracking;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class TeacherTrackingRecordResponse extends To {

	private boolean success;

	public TeacherTrackingRecordResponse() {}

	public TeacherTrackingRecordResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
	}

	public boolean isSuccess() {
		return success;
	}
}
