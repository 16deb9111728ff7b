/*
 * Stand-in for Android's removed internal class com.android.internal.http.multipart.FilePart
 * (a file field of a multipart/form-data body), handed on to httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FileNotFoundException;

public class FilePart extends Part {

	private final String name;
	private final File file;

	public FilePart(String name, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.name = name;
		this.file = file;
	}

	@Override
	void addTo(MultipartEntityBuilder builder) {
		builder.addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
	}
}
