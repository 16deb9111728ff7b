/*
 * Reads a message reply into two flags and a list of messages. Each flag is false when its key is
 * absent.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageResponse extends To {

	private boolean success;
	private boolean openRoom;
	private ArrayList<Messages> messages;

	public MessageResponse() {}

	public MessageResponse(JSONObject json) {
		this.success = json.optBoolean("Success");
		this.openRoom = json.optBoolean("OpenRoom");
		this.messages = new ArrayList<Messages>();
		// Messages may be an array or one object. For example, [{…},{…}] gives two entries and a
		// lone {…} gives one. A missing key, or a value of another type, leaves the list empty.
		JSONArray jsonMessages = json.optJSONArray("Messages");
		if (jsonMessages != null) {
			for (int i = 0, qty = jsonMessages.length(); i < qty; i++) {
				JSONObject item = jsonMessages.optJSONObject(i);
				if (item != null) this.messages.add(new Messages(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Messages");
			if (item != null) this.messages.add(new Messages(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public boolean isOpenRoom() {
		return openRoom;
	}

	public ArrayList<Messages> getMessages() {
		return messages;
	}
}
