/*
 * Reads a reply that holds a success flag and the name of the user the reply names.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class TypingResponse extends To {

	private boolean success;
	private User user;

	public TypingResponse() {}

	public TypingResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		// user stays null when User is absent or is not an object, so callers must check getUser
		// before they read the name.
		JSONObject jsonUser = json.optJSONObject("User");
		if (jsonUser != null) this.user = new User(jsonUser);
	}

	public boolean getSuccess() {
		return success;
	}

	public User getUser() {
		return user;
	}

	public static class User {

		private String name;

		public User() {}

		public User(JSONObject json) {
			this.name = json.optString("Name");
		}

		public String getName() {
			return name;
		}
	}
}
