/*
 * A Title and Description pair read from a JSONObject, each an empty string when missing; json
 * must not be null.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Subtitles extends To {

	private String title;
	private String description;

	public Subtitles() {}

	public Subtitles(JSONObject json) {
		this.title = json.optString("Title");
		this.description = json.optString("Description");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
