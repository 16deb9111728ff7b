/*
 * Builds the list of groups from a JSON reply. Unlike most replies here, it reads no success flag.
 */
package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAGroupsResponse extends To {

	private ArrayList<Groups> groups;

	public IAGroupsResponse() {}

	public IAGroupsResponse(JSONObject json) {
		this.groups = new ArrayList<Groups>();
		// Groups may be an array or one object, and both give a list. A missing key gives an empty
		// list, and non-object array entries are skipped.
		JSONArray jsonGroups = json.optJSONArray("Groups");
		if (jsonGroups != null) {
			for (int i = 0, qty = jsonGroups.length(); i < qty; i++) {
				JSONObject item = jsonGroups.optJSONObject(i);
				if (item != null) this.groups.add(new Groups(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Groups");
			if (item != null) this.groups.add(new Groups(item));
		}
	}

	public ArrayList<Groups> getGroups() {
		return groups;
	}
}
