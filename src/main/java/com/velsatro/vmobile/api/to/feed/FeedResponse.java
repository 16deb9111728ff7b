/*
 * Builds a success flag and a list of feed entries from a JSON reply.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedResponse extends To {

	private boolean success;
	private ArrayList<Feeds> feeds;

	public FeedResponse() {}

	public FeedResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.feeds = new ArrayList<Feeds>();
		// Feeds may be an array or one object, and both become a list. A missing key gives an
		// empty list, and non-object array entries are skipped.
		JSONArray jsonFeeds = json.optJSONArray("Feeds");
		if (jsonFeeds != null) {
			for (int i = 0, qty = jsonFeeds.length(); i < qty; i++) {
				JSONObject item = jsonFeeds.optJSONObject(i);
				if (item != null) this.feeds.add(new Feeds(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Feeds");
			if (item != null) this.feeds.add(new Feeds(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Feeds> getFeeds() {
		return feeds;
	}
}
