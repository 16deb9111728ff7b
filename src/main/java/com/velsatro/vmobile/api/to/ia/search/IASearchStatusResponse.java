/*
 * Builds a success flag, an error text and a list of status pairs from a JSON reply.
 */
package com.velsatro.vmobile.api.to.ia.search;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IASearchStatusResponse extends To {

	private boolean success;
	private String error;
	private ArrayList<Status> status;

	public IASearchStatusResponse() {}

	public IASearchStatusResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		// A missing Error gives an empty string, not null.
		this.error = json.optString("Error");
		this.status = new ArrayList<Status>();
		// Status may be an array or one object, and both give a list. A missing key gives an empty
		// list, and non-object array entries are skipped.
		JSONArray jsonStatus = json.optJSONArray("Status");
		if (jsonStatus != null) {
			for (int i = 0, qty = jsonStatus.length(); i < qty; i++) {
				JSONObject item = jsonStatus.optJSONObject(i);
				if (item != null) this.status.add(new Status(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Status");
			if (item != null) this.status.add(new Status(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public ArrayList<Status> getStatus() {
		return status;
	}
}
