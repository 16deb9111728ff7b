/*
 * Represents one library booking read from a JSON object. It holds the booking id, title, author
 * and location, a flag for whether the booking can be cancelled, a media type, and the title
 * details. Unlike the other transfer objects here, it does not extend To.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingItems {

	private String bookingId;
	private String title;
	private String author;
	private String location;
	private boolean canBeCancel;
	private MediaType mediaType;
	private ArrayList<TitleDetails> titleDetails;

	public BookingItems() {}

	public BookingItems(JSONObject json) {
		this.bookingId = json.optString("BookingId");
		this.title = json.optString("Title");
		this.author = json.optString("Author");
		this.location = json.optString("Location");
		// CanBeCancel is false when the key is absent.
		this.canBeCancel = json.optBoolean("CanBeCancel");
		// mediaType stays null when MediaType is absent or is not an object, so callers must check
		// it first.
		JSONObject jsonMediaType = json.optJSONObject("MediaType");
		if (jsonMediaType != null) this.mediaType = new MediaType(jsonMediaType);
		this.titleDetails = new ArrayList<TitleDetails>();
		// The details are read from the Details key. An array or a single object both give a list,
		// and a missing key gives an empty one.
		JSONArray jsonTitleDetails = json.optJSONArray("Details");
		if (jsonTitleDetails != null) {
			for (int i = 0, qty = jsonTitleDetails.length(); i < qty; i++) {
				JSONObject item = jsonTitleDetails.optJSONObject(i);
				if (item != null) this.titleDetails.add(new TitleDetails(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Details");
			if (item != null) this.titleDetails.add(new TitleDetails(item));
		}
	}

	public String getBookingId() {
		return bookingId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLocation() {
		return location;
	}

	public boolean getCanBeCancel() {
		return canBeCancel;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public ArrayList<TitleDetails> getTitleDetails() {
		return titleDetails;
	}
}
