/*
 * Absence count for a date read from a JSONObject; totalAbsences is a double, NaN when
 * TotalAbsences is missing, and date is empty when Date is missing.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Absenses extends To {

	private String date;
	private double totalAbsences;

	public Absenses() {}

	public Absenses(JSONObject json) {
		this.date = json.optString("Date");
		this.totalAbsences = json.optDouble("TotalAbsences");
	}

	public String getDate() {
		return date;
	}

	public double getTotalAbsences() {
		return totalAbsences;
	}
}
