package com.velsatro.vmobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Conversions between local files, their Uris and the intents that open them in other apps.
 */
public class FileUtils {

	/**
	 * From Android 7 a file is handed to other apps as a content Uri of the app's FileProvider
	 * (authority: package name + ".fileprovider"); before that as a file Uri.
	 */
	public static Uri getUriFromFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			// The authority must match the provider in the manifest, and the file must lie under
			// one of its paths, or getUriForFile throws IllegalArgumentException.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * The file system path behind a file Uri, or the media store path of a content Uri; null when
	 * there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			// query may return null. If the provider has no DATA column, getColumnIndexOrThrow
			// throws IllegalArgumentException.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					// Runs on the early return too, so the cursor is always closed.
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * An intent that opens the local file at fileName in an app for its type (found from the file
	 * extension; any type when unknown).
	 */
	public static Intent createFileIntent(Context context, String fileName) {
		File file = new File(fileName);
		String mimeType = null;
		// Passed as a Uri string, so the name is percent-encoded, which is the form
		// getFileExtensionFromUrl parses. It returns "" for a name it can't parse.
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		if (extension != null && !extension.isEmpty()) {
			// MimeTypeMap keys are lower case; "PDF" would otherwise find nothing.
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		}
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUriFromFile(context, file), mimeType);
		// Without this grant the receiving app can't read the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
