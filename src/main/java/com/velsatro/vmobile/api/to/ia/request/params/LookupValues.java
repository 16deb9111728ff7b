/*
 * Represents a key and value pair from a field's lookup list. Missing keys read as empty strings,
 * and both parts can be replaced through the setters.
 */
package com.velsatro.vmobile.api.to.ia.request.params;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class LookupValues extends To {

	private String key;
	private String value;

	public LookupValues() {}

	public LookupValues(JSONObject json) {
		this.key = json.optString("Key");
		this.value = json.optString("Value");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
