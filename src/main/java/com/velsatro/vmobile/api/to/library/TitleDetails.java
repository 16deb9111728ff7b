/*
 * A Name and Value pair read from a JSONObject, each an empty string when its key is missing; json
 * must not be null.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class TitleDetails {

	private String name;
	private String value;

	public TitleDetails() {}

	public TitleDetails(JSONObject json) {
		this.name = json.optString("Name");
		this.value = json.optString("Value");
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
