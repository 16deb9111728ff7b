package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a success flag and a list of likes from a JSON reply.
 */
public class FeedLikesResponse extends To {

	private boolean success;
	private ArrayList<Like> items;

	public FeedLikesResponse() {}

	public FeedLikesResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.items = new ArrayList<Like>();
		// Items may be an array or a single object, and both become a list. A missing key leaves
		// the list empty, and non-object entries are skipped.
		JSONArray jsonItems = json.optJSONArray("Items");
		if (jsonItems != null) {
			for (int i = 0, qty = jsonItems.length(); i < qty; i++) {
				JSONObject item = jsonItems.optJSONObject(i);
				if (item != null) this.items.add(new Like(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Items");
			if (item != null) this.items.add(new Like(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Like> getItems() {
		return items;
	}
}
