/*
 * Stand-in for Android's removed internal class
 * com.android.internal.http.multipart.MultipartEntity (a multipart/form-data request body made
 * of Parts). The body is built by httpmime's MultipartEntityBuilder.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

public class MultipartEntity extends HttpEntityWrapper {

	public MultipartEntity(Part[] parts, HttpParams params) {
		super(build(parts));
	}

	private static org.apache.http.HttpEntity build(Part[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Part part : parts) {
			part.addTo(builder);
		}
		return builder.build();
	}
}
