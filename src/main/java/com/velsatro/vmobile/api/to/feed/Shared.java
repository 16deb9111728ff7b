/*
 * Carries no fields. The JSON constructor returns at once on null and does nothing otherwise.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Shared extends To {

	public Shared() {}

	public Shared(JSONObject json) {
		if (json == null) return;
	}
}
