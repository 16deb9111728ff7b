/*
 * One search hit read from a JSONObject: id, title, author, an optional MediaType and the
 * copies-available text.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class SearchItems {

	private String id;
	private String title;
	private String author;
	private MediaType mediaType;
	private String totalCopiesAvailableHeaderDescription;

	public SearchItems() {}

	/**
	 * json must not be null; a missing string key gives an empty string.
	 */
	public SearchItems(JSONObject json) {
		this.id = json.optString("Id");
		this.title = json.optString("Title");
		this.author = json.optString("Author");
		// mediaType stays null when MediaType is missing or not an object, so callers must check
		// it before calling getName().
		JSONObject jsonMediaType = json.optJSONObject("MediaType");
		if (jsonMediaType != null) this.mediaType = new MediaType(jsonMediaType);
		this.totalCopiesAvailableHeaderDescription = json.optString("TotalCopiesAvailableHeaderDescription");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getTotalCopiesAvailableHeaderDescription() {
		return totalCopiesAvailableHeaderDescription;
	}
}
