/*
 * One class slot read from a JSONObject: date, start and end hour, name, teacher and place, all
 * kept as strings and each empty when its key is missing.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Times extends To {

	private String date;
	private String startHour;
	private String endHour;
	private String name;
	private String teacher;
	private String local;

	public Times() {}

	/**
	 * json must not be null; no value is parsed or checked, so a StartHour like "7:30" is returned
	 * exactly as sent.
	 */
	public Times(JSONObject json) {
		this.date = json.optString("Date");
		this.startHour = json.optString("StartHour");
		this.endHour = json.optString("EndHour");
		this.name = json.optString("Name");
		this.teacher = json.optString("Teacher");
		this.local = json.optString("Local");
	}

	public String getDate() {
		return date;
	}

	public String getStartHour() {
		return startHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public String getName() {
		return name;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getLocal() {
		return local;
	}
}
