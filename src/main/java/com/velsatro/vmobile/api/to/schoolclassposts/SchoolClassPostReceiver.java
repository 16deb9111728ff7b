/*
 * Represents one student who received a class post, with the message id, student details and
 * whether and when the notification was read. It is built either empty, leaving every field null,
 * or from a JSON object.
 */
package com.velsatro.vmobile.api.to.schoolclassposts;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class SchoolClassPostReceiver extends To {
	private String MessageId;
	private String StudentName;
	private String StudentId;
	private String StudentInfo;
	private String StudentPhoto;
	/**
	 * Boxed so that an empty instance can leave it null; the JSON constructor always sets it to
	 * true or false.
	 */
	private Boolean NotificationRead;
	private String ReadOn;
	
	public SchoolClassPostReceiver() {
	}

	public String getMessageId() {
		return MessageId;
	}

	public void setMessageId(String messageId) {
		MessageId = messageId;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		StudentId = studentId;
	}

	public Boolean getNotificationRead() {
		return NotificationRead;
	}

	public void setNotificationRead(Boolean notificationRead) {
		NotificationRead = notificationRead;
	}

	public String getReadOn() {
		return ReadOn;
	}

	public void setReadOn(String readOn) {
		ReadOn = readOn;
	}
	
	/**
	 * Each absent string key becomes an empty string rather than null and an absent
	 * NotificationRead becomes false, so a missing key cannot be told apart from an empty or false
	 * value.
	 */
	public SchoolClassPostReceiver(JSONObject json) {
		MessageId = json.optString("MessageId");
		NotificationRead = json.optBoolean("NotificationRead");
		ReadOn = json.optString("ReadOn");
		StudentId = json.optString("StudentId");
		StudentName = json.optString("StudentName");
		StudentPhoto = json.optString("StudentPhoto");
		StudentInfo = json.optString("StudentInfo");
	}

	public String getStudentInfo() {
		return StudentInfo;
	}

	public void setStudentInfo(String studentInfo) {
		StudentInfo = studentInfo;
	}

	public String getStudentPhoto() {
		return StudentPhoto;
	}

	public void setStudentPhoto(String studentPhoto) {
		this.StudentPhoto = studentPhoto;
	}
	
	
}
