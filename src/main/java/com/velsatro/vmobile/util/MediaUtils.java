/*
 * Static helpers that load an image from a content Uri at reduced size, rotate a bitmap, and write
 * a bitmap to a file path as JPEG. They share no state, and each takes and returns plain values,
 * so they can be chained as load, rotate, save.
 */
package com.velsatro.vmobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtils {
	public static Bitmap getSampledBitmap(Context context, Uri uri) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps every fourth pixel in each dimension, so a 4000x3000 image
		// decodes as 1000x750 and uses about a sixteenth of the memory.
		options.inSampleSize = 4;

		ContentResolver contentResolver = context.getContentResolver();
		AssetFileDescriptor fileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
		return BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The new bitmap is sized to the rotated bounds, so turning a 100x50 bitmap by 90 degrees
		// gives 50x100; true turns on filtering for smoother pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveBitmap(Bitmap bitmap, String file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 80 out of 100. Errors are only printed, so the caller cannot tell whether
			// the file was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
