/*
 * Parses a library search reply from a JSONObject into a success flag, an error text and a list of
 * SearchItems, which is empty rather than null when SearchItems is missing.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarySearchResponse extends BaseResponse {

	private boolean success;
	private ArrayList<SearchItems> searchItems;

	public LibrarySearchResponse() {}

	public LibrarySearchResponse(JSONObject json) {
		super(json);
		this.success = json.optBoolean("Success");
		this.searchItems = new ArrayList<SearchItems>();
		JSONArray jsonSearchItems = json.optJSONArray("SearchItems");
		if (jsonSearchItems != null) {
			for (int i = 0, qty = jsonSearchItems.length(); i < qty; i++) {
				JSONObject item = jsonSearchItems.optJSONObject(i);
				if (item != null) this.searchItems.add(new SearchItems(item));
			}
		} else {
			// A single object in place of an array is kept as a one-element list, e.g.
			// {"SearchItems":{...}} yields one item.
			JSONObject item = json.optJSONObject("SearchItems");
			if (item != null) this.searchItems.add(new SearchItems(item));
		}
		setError(json.isNull("Error") ? null : json.optString("Error"));
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<SearchItems> getSearchItems() {
		return searchItems;
	}
}
