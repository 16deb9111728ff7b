/*
 * Represents one history entry with an id, a name and a ready-made date text. Missing keys give 0
 * and empty strings.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class HistoryItems {

	private int id;
	private String name;
	private String dateReadable;

	public HistoryItems() {}

	public HistoryItems(JSONObject json) {
		this.id = json.optInt("Id");
		this.name = json.optString("Name");
		this.dateReadable = json.optString("DateReadable");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDateReadable() {
		return dateReadable;
	}
}
