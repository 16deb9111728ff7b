/*
 * Represents a named service with a cost.
 */
package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Services extends To {

	private String name;
	private double cost;

	public Services() {}

	public Services(JSONObject json) {
		this.name = json.optString("Name");
		// optDouble gives NaN, not 0, when Cost is missing, and any sum that includes it becomes
		// NaN.
		this.cost = json.optDouble("Cost");
	}

	public String getName() {
		return name;
	}

	public double getCost() {
		return cost;
	}
}
