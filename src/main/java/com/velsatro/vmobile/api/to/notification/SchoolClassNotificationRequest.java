/*
 * Gson body for a message in a school class, holding ids, date, sender, text, an unsent flag and
 * the user identity. Each field is written under the JSON key in its annotation.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

public class SchoolClassNotificationRequest extends To {

	@SerializedName("MessageId")
	private int messageId;
	@SerializedName("CodColigada")
	private String codColigada;
	@SerializedName("CodTurmaDisc")
	private String codTurmaDisc;
	/**
	 * A long copied as given; this class applies no unit or format to it.
	 */
	@SerializedName("Date")
	private long date;
	@SerializedName("SenderName")
	private String senderName;
	@SerializedName("Text")
	private String text;
	@SerializedName("Unsent")
	private boolean unsent;
	@SerializedName("UserIdentifier")
	private String userIdentifier;
	/**
	 * Serialized as a JSON string here, while UpdateDeviceRequest and MyDeviceResponse carry the
	 * same key as a number.
	 */
	@SerializedName("UserIdentifierType")
	private String userIdentifierType;

	public SchoolClassNotificationRequest() {}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * codColigada, userIdentifier and userIdentifierType have setters but no getters in this
	 * class.
	 */
	public void setCodColigada(String codColigada) {
		this.codColigada = codColigada;
	}

	public String getCodTurmaDisc() {
		return codTurmaDisc;
	}

	public void setCodTurmaDisc(String codTurmaDisc) {
		this.codTurmaDisc = codTurmaDisc;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isUnsent() {
		return unsent;
	}

	public void setUnsent(boolean unsent) {
		this.unsent = unsent;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public void setUserIdentifierType(String userIdentifierType) {
		this.userIdentifierType = userIdentifierType;
	}
}
