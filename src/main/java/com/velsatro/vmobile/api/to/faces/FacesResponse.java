/*
 * Builds a success flag and a list of faces from a JSON reply.
 */
package com.velsatro.vmobile.api.to.faces;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacesResponse extends To {

	private boolean success;
	private ArrayList<Face> items;

	public FacesResponse() {}

	public FacesResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.items = new ArrayList<Face>();
		// Items may be an array or one object, and both give a list. A missing key gives an empty
		// list, and array entries that are not objects are skipped.
		JSONArray jsonItems = json.optJSONArray("Items");
		if (jsonItems != null) {
			for (int i = 0, qty = jsonItems.length(); i < qty; i++) {
				JSONObject item = jsonItems.optJSONObject(i);
				if (item != null) this.items.add(new Face(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Items");
			if (item != null) this.items.add(new Face(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Face> getItems() {
		return items;
	}
}
