/*
 * One test with its name, grade and value, read from a JSONObject.
 */
package com.velsatro.vmobile.api.to.schoolscore;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class SchoolTests extends To {

	private String testName;
	private String grade;
	private String testValue;

	public SchoolTests() {}

	public SchoolTests(JSONObject json) {
		this.testName = json.optString("TestName");
		// Grade and TestValue become null when missing or JSON null, while a missing TestName
		// gives an empty string.
		this.grade = json.isNull("Grade") ? null : json.optString("Grade");
		this.testValue = json.isNull("TestValue") ? null : json.optString("TestValue");
	}

	public String getTestName() {
		return testName;
	}

	public String getGrade() {
		return grade;
	}

	public String getTestValue() {
		return testValue;
	}
}
