/*
 * Gson reply holding a success flag, an error text and a list of PushMessage objects.
 */
package com.velsatro.vmobile.api.to.notification;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class MyMessagesResponse extends To {

	@SerializedName("Success")
	private boolean success;
	@SerializedName("Error")
	private String error;
	/**
	 * Stays null, not empty, when the reply has no Messages key, because Gson leaves absent fields
	 * untouched.
	 */
	@SerializedName("Messages")
	private List<PushMessage> messages;

	public MyMessagesResponse() {}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<PushMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<PushMessage> messages) {
		this.messages = messages;
	}
}
