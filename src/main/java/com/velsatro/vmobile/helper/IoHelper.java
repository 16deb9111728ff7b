/*
 * Static storage helpers: the external storage root as an absolute path, and creation of a
 * directory path.
 */
package com.velsatro.vmobile.helper;

import android.os.Environment;

import java.io.File;

/**
 * Caminhos e diretórios no armazenamento do aparelho.
 */
public final class IoHelper {

	private IoHelper() {}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void createDir(String path) {
		File dir = new File(path);
		// An existing directory is left as it is; mkdirs also creates any missing parent
		// directories.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
