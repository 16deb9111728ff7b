package com.velsatro.vmobile.api.to;

import com.google.gson.Gson;

/**
 * Base of the transfer objects. An object travels as the JSON that toString() gives and comes back
 * with createByJson; the field names are the keys the services read and send.
 */
public class To {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	public static <T> T createByJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	@Override
	public String toString() {
		return gson.toJson(this);
	}
}
