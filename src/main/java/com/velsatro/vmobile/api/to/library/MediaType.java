/*
 * Id and Name of a media type, read from a JSONObject; null input leaves both null, and missing
 * keys give empty strings.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class MediaType {

	private String id;
	private String name;

	public MediaType() {}

	public MediaType(JSONObject json) {
		if (json == null) return;
		this.id = json.optString("Id");
		this.name = json.optString("Name");
	}

	public String getName() {
		return name;
	}
}
