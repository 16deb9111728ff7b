/*
 * A named group of Events read from a JSONObject. Events may be an array, one object giving a
 * single event, or absent giving an empty list.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsEvents extends To {

	private String name;
	private ArrayList<Events> events;

	public GroupsEvents() {}

	public GroupsEvents(JSONObject json) {
		this.name = json.optString("Name");
		this.events = new ArrayList<Events>();
		JSONArray jsonEvents = json.optJSONArray("Events");
		if (jsonEvents != null) {
			for (int i = 0, qty = jsonEvents.length(); i < qty; i++) {
				// Elements that are not objects are skipped rather than failing the parse.
				JSONObject item = jsonEvents.optJSONObject(i);
				if (item != null) this.events.add(new Events(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Events");
			if (item != null) this.events.add(new Events(item));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Events> getEvents() {
		return events;
	}
}
