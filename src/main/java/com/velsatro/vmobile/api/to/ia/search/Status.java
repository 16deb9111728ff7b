/*
 * Represents a key and value pair of a status list. A missing key gives an empty string.
 */
package com.velsatro.vmobile.api.to.ia.search;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Status extends To {

	private String key;
	private String value;

	public Status() {}

	public Status(JSONObject json) {
		this.key = json.optString("Key");
		this.value = json.optString("Value");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
