/*
 * Parses a library history reply from a JSONObject into a success flag, an error text and a list
 * of HistoryItems. HistoryItems may come as an array, whose non-object elements are skipped, or as
 * one bare object that becomes a one-element list. When the key is absent, the list is empty
 * rather than null.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryHistoryResponse extends BaseResponse {

	private boolean success;
	private ArrayList<HistoryItems> historyItems;

	public LibraryHistoryResponse() {}

	public LibraryHistoryResponse(JSONObject json) {
		super(json);
		this.success = json.optBoolean("Success");
		this.historyItems = new ArrayList<HistoryItems>();
		JSONArray jsonHistoryItems = json.optJSONArray("HistoryItems");
		if (jsonHistoryItems != null) {
			for (int i = 0, qty = jsonHistoryItems.length(); i < qty; i++) {
				JSONObject item = jsonHistoryItems.optJSONObject(i);
				if (item != null) this.historyItems.add(new HistoryItems(item));
			}
		} else {
			JSONObject item = json.optJSONObject("HistoryItems");
			if (item != null) this.historyItems.add(new HistoryItems(item));
		}
		// Error becomes null when the key is missing or JSON null; otherwise its text is kept.
		setError(json.isNull("Error") ? null : json.optString("Error"));
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<HistoryItems> getHistoryItems() {
		return historyItems;
	}
}
