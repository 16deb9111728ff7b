/*
 * Builds a booking reply on top of BaseResponse from the same JSON object. It adds its own success
 * flag and the list of bookings.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryBookingResponse extends BaseResponse {

	private boolean success;
	private ArrayList<BookingItems> bookingItems;

	public LibraryBookingResponse() {}

	public LibraryBookingResponse(JSONObject json) {
		// super(json) runs first, so the setError call at the end is the last write of the error.
		super(json);
		this.success = json.optBoolean("Success");
		this.bookingItems = new ArrayList<BookingItems>();
		// BookingItems may be an array or one object, and both give a list. A missing key gives an
		// empty list, and non-object entries are skipped.
		JSONArray jsonBookingItems = json.optJSONArray("BookingItems");
		if (jsonBookingItems != null) {
			for (int i = 0, qty = jsonBookingItems.length(); i < qty; i++) {
				JSONObject item = jsonBookingItems.optJSONObject(i);
				if (item != null) this.bookingItems.add(new BookingItems(item));
			}
		} else {
			JSONObject item = json.optJSONObject("BookingItems");
			if (item != null) this.bookingItems.add(new BookingItems(item));
		}
		// isNull is true both when Error is absent and when it holds JSON null, and either case
		// sets a null error. Any other value is kept as text.
		setError(json.isNull("Error") ? null : json.optString("Error"));
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<BookingItems> getBookingItems() {
		return bookingItems;
	}
}
