/*
 * Reads an Id and a Name from a JSONObject; a null object leaves both null, and a missing key
 * gives an empty string.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class LibraryUnit {

	private String id;
	private String name;

	public LibraryUnit() {}

	public LibraryUnit(JSONObject json) {
		if (json == null) return;
		this.id = json.optString("Id");
		this.name = json.optString("Name");
	}

	public String getName() {
		return name;
	}
}
