/*
 * Holds the room, type and data of an outgoing message, which Gson writes under the RoomId, Type
 * and Data keys. The fields have setters only, so they are write-only from the outside.
 */
package com.velsatro.vmobile.api.to.chat;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

/**
 * Body of a message sent to a room.
 */
public class NewMessage extends To {

	@SerializedName("RoomId")
	private int roomId;
	@SerializedName("Type")
	private String type;
	@SerializedName("Data")
	private String data;

	public NewMessage() {}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}
}
