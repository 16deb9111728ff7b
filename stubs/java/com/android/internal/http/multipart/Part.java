/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.Part
 * (one part of a multipart/form-data body). The encoding is done by httpmime
 * (org.apache.http.entity.mime).
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {

	/** Adds this part to the multipart body being built. */
	abstract void addTo(MultipartEntityBuilder builder);
}
