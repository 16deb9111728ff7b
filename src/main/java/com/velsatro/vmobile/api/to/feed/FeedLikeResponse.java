/*
 * Carries no data, because the JSON constructor reads no keys.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class FeedLikeResponse extends To {

	public FeedLikeResponse() {}

	public FeedLikeResponse(JSONObject json) {
	}
}
