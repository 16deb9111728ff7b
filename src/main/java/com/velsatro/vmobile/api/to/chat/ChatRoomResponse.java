/*
 * Builds a success flag and a list of rooms from a chat service's JSON reply.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomResponse extends To {

	private boolean success;
	private ArrayList<Rooms> rooms;

	public ChatRoomResponse() {}

	public ChatRoomResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.rooms = new ArrayList<Rooms>();
		// Rooms may arrive as an array or as a single object, and both give a list. A missing key
		// gives an empty list, and array entries that are not objects are skipped.
		JSONArray jsonRooms = json.optJSONArray("Rooms");
		if (jsonRooms != null) {
			for (int i = 0, qty = jsonRooms.length(); i < qty; i++) {
				JSONObject item = jsonRooms.optJSONObject(i);
				if (item != null) this.rooms.add(new Rooms(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Rooms");
			if (item != null) this.rooms.add(new Rooms(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Rooms> getRooms() {
		return rooms;
	}
}
