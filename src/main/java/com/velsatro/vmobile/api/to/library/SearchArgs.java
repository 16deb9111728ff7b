/*
 * Id and Name read from a JSONObject, with Id 0 and Name empty when missing; json must not be
 * null.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class SearchArgs {

	private int id;
	private String name;

	public SearchArgs() {}

	public SearchArgs(JSONObject json) {
		this.id = json.optInt("Id");
		this.name = json.optString("Name");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
