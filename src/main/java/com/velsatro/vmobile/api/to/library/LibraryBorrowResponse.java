/*
 * Builds a borrow reply on top of BaseResponse from the same JSON object. It adds its own success
 * flag and the list of borrowed items.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryBorrowResponse extends BaseResponse {

	private boolean success;
	private ArrayList<BorrowItems> borrowItems;

	public LibraryBorrowResponse() {}

	public LibraryBorrowResponse(JSONObject json) {
		// super(json) runs first, so the setError call at the end is the last write of the error.
		super(json);
		this.success = json.optBoolean("Success");
		this.borrowItems = new ArrayList<BorrowItems>();
		// BorrowItems may be an array or one object, and both give a list. A missing key gives an
		// empty list, and non-object entries are skipped.
		JSONArray jsonBorrowItems = json.optJSONArray("BorrowItems");
		if (jsonBorrowItems != null) {
			for (int i = 0, qty = jsonBorrowItems.length(); i < qty; i++) {
				JSONObject item = jsonBorrowItems.optJSONObject(i);
				if (item != null) this.borrowItems.add(new BorrowItems(item));
			}
		} else {
			JSONObject item = json.optJSONObject("BorrowItems");
			if (item != null) this.borrowItems.add(new BorrowItems(item));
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

	public ArrayList<BorrowItems> getBorrowItems() {
		return borrowItems;
	}
}
