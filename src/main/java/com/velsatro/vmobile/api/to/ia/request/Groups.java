/*
 * Represents a named group with its child entries, read from a JSON object.
 */
package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Groups extends To {

	private String name;
	private ArrayList<Childs> childs;

	public Groups() {}

	public Groups(JSONObject json) {
		this.name = json.optString("Name");
		this.childs = new ArrayList<Childs>();
		// Childs may be an array or one object, and both become a list. A missing key gives an
		// empty list, and array entries that are not objects are left out.
		JSONArray jsonChilds = json.optJSONArray("Childs");
		if (jsonChilds != null) {
			for (int i = 0, qty = jsonChilds.length(); i < qty; i++) {
				JSONObject item = jsonChilds.optJSONObject(i);
				if (item != null) this.childs.add(new Childs(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Childs");
			if (item != null) this.childs.add(new Childs(item));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Childs> getChilds() {
		return childs;
	}
}
