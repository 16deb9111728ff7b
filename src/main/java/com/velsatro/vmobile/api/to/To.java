package com.velsatro.vmobile.api.to;

import com.google.gson.Gson;

/**
 * Base of the transfer objects. An object travels as the JSON that toString() gives and comes back
 * with createByJson; the field names are the keys the services read and send.
 */
public class To {

	/**
	 * One instance shared by every transfer object; a Gson instance can be used from several
	 * threads.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Free slot for the screens; transient, so it never goes into the JSON.
	 */
	private transient Object tag;

	public static Gson getGson() {
		return gson;
	}

	/**
	 * Gson returns null for a null or empty string and throws JsonSyntaxException on malformed
	 * JSON.
	 */
	public static <T> T createByJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Serializes the runtime subclass, so its fields are written too.
	 */
	@Override
	public String toString() {
		return gson.toJson(this);
	}
}
