/*
 * Represents one chat message, read key by key from a JSON object. Setters let the fields be
 * filled from another source.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One chat message; the keys are also the columns of the local ChatMessage table.
 */
public class Messages extends To {

	private int id;
	private int roomId;
	private String type;
	private String message;
	private String name;
	private String createdOn;
	private String createdBy;
	private String sentOn;

	public Messages() {}

	/**
	 * Missing keys leave id and roomId at 0 and the text fields as empty strings. For those
	 * fields, an absent value cannot be told apart from a real 0 or an empty text.
	 */
	public Messages(JSONObject json) {
		this.id = json.optInt("Id");
		this.roomId = json.optInt("RoomId");
		this.type = json.optString("Type");
		this.message = json.optString("Message");
		this.name = json.optString("Name");
		this.createdOn = json.optString("CreatedOn");
		this.createdBy = json.optString("CreatedBy");
		// isNull is true when SentOn is absent and also when it holds JSON null, and both cases
		// store null. So sentOn is the one field where "no value" stays distinct from an empty
		// string.
		this.sentOn = json.isNull("SentOn") ? null : json.optString("SentOn");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getSentOn() {
		return sentOn;
	}

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}
}
