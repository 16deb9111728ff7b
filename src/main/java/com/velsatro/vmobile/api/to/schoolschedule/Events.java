/*
 * One calendar event read from a JSONObject: day and date strings, start and end, description,
 * discipline, a holiday flag and a numeric value, plus a local synced mark.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Events extends To {

	private String day;
	private String date;
	private String startDate;
	private String endDate;
	private String description;
	private String disciplineName;
	private boolean holiday;
	private double value;
	/**
	 * Transient, so serialization skips it; the JSON constructor never sets it, so it starts false
	 * until setSynced is called.
	 */
	private transient boolean synced;

	public Events() {}

	public Events(JSONObject json) {
		this.day = json.optString("Day");
		this.date = json.optString("Date");
		this.startDate = json.optString("StartDate");
		this.endDate = json.optString("EndDate");
		this.description = json.optString("Description");
		this.disciplineName = json.optString("DisciplineName");
		this.holiday = json.optBoolean("Holiday");
		// NaN, not 0, when Value is missing; holiday is likewise false when Holiday is missing.
		this.value = json.optDouble("Value");
	}

	public String getDay() {
		return day;
	}

	public String getDate() {
		return date;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getDescription() {
		return description;
	}

	public String getDisciplineName() {
		return disciplineName;
	}

	public boolean getHoliday() {
		return holiday;
	}

	public double getValue() {
		return value;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}
}
