/*
 * One push message as Gson maps it from Id, Alert, Payload, PushCategoryId and Read; read can be
 * changed locally through setRead.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class PushMessage extends To {

	@SerializedName("Id")
	private int id;
	@SerializedName("Alert")
	private String alert;
	@SerializedName("Payload")
	private String payload;
	@SerializedName("PushCategoryId")
	private int pushCategoryId;
	@SerializedName("Read")
	private boolean read;
	/**
	 * Transient, so Gson neither reads nor writes it; it stays null until setExtraPushCategoryName
	 * is called.
	 */
	private transient String extraPushCategoryName;

	public PushMessage() {}

	public String getAlert() {
		return alert;
	}

	public String getPayload() {
		return payload;
	}

	public int getPushCategoryId() {
		return pushCategoryId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getExtraPushCategoryName() {
		return extraPushCategoryName;
	}

	public void setExtraPushCategoryName(String extraPushCategoryName) {
		this.extraPushCategoryName = extraPushCategoryName;
	}
}
