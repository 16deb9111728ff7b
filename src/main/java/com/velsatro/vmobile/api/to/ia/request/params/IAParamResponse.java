/*
 * Builds a success flag, an error text and the list of form fields from a JSON reply.
 */
package com.velsatro.vmobile.api.to.ia.request.params;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAParamResponse extends To {

	private boolean success;
	private String error;
	private ArrayList<Fields> fields;

	public IAParamResponse() {}

	public IAParamResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		// A missing Error gives an empty string rather than null, so an error has to be tested for
		// emptiness.
		this.error = json.optString("Error");
		this.fields = new ArrayList<Fields>();
		// Fields may be an array or a single object, and both give a list. A missing key leaves
		// the list empty.
		JSONArray jsonFields = json.optJSONArray("Fields");
		if (jsonFields != null) {
			for (int i = 0, qty = jsonFields.length(); i < qty; i++) {
				JSONObject item = jsonFields.optJSONObject(i);
				if (item != null) this.fields.add(new Fields(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Fields");
			if (item != null) this.fields.add(new Fields(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public ArrayList<Fields> getFields() {
		return fields;
	}
}
