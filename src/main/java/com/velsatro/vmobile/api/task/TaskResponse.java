package com.velsatro.vmobile.api.task;

/**
 * What a task hands back: the object its api call returned, or the exception that stopped it.
 */
public class TaskResponse {
	/**
	 * Both fields start null, and neither setter clears the other one.
	 */
	private Object to;
	private Exception exception;

	public Object getTo() {
		return to;
	}

	public void setTo(Object to) {
		this.to = to;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
