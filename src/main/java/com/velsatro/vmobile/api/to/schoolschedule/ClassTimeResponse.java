/*
 * Parses a class-times reply into a success flag and a list of GroupsTimes, reading the same
 * Groups key that ClassEventResponse reads into GroupsEvents.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassTimeResponse extends To {

	private boolean success;
	private ArrayList<GroupsTimes> groups;

	public ClassTimeResponse() {}

	public ClassTimeResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.groups = new ArrayList<GroupsTimes>();
		// An array adds one group per object element, and a bare object gives one group. A missing
		// key leaves an empty list.
		JSONArray jsonGroups = json.optJSONArray("Groups");
		if (jsonGroups != null) {
			for (int i = 0, qty = jsonGroups.length(); i < qty; i++) {
				JSONObject item = jsonGroups.optJSONObject(i);
				if (item != null) this.groups.add(new GroupsTimes(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Groups");
			if (item != null) this.groups.add(new GroupsTimes(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<GroupsTimes> getGroups() {
		return groups;
	}
}
