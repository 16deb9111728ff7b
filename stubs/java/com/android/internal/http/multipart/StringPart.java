/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.StringPart
 * (a text field of a multipart/form-data body), handed on to httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {

	private final String name;
	private final String value;

	public StringPart(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	void addTo(MultipartEntityBuilder builder) {
		builder.addTextBody(name, value);
	}
}
