/*
 * A named group of Times read from a JSONObject. Times may be an array, one object giving a single
 * slot, or absent giving an empty list.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsTimes extends To {

	private String name;
	private ArrayList<Times> times;

	public GroupsTimes() {}

	public GroupsTimes(JSONObject json) {
		this.name = json.optString("Name");
		this.times = new ArrayList<Times>();
		JSONArray jsonTimes = json.optJSONArray("Times");
		if (jsonTimes != null) {
			for (int i = 0, qty = jsonTimes.length(); i < qty; i++) {
				// Elements that are not objects are skipped rather than failing the parse.
				JSONObject item = jsonTimes.optJSONObject(i);
				if (item != null) this.times.add(new Times(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Times");
			if (item != null) this.times.add(new Times(item));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Times> getTimes() {
		return times;
	}
}
