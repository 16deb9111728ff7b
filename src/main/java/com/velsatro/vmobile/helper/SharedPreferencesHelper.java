/*
 * Static string read and write on a private preferences file named by the caller; each call looks
 * that file up again by its name.
 */
package com.velsatro.vmobile.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Leitura e gravação de textos em um arquivo de SharedPreferences do aplicativo.
 */
public final class SharedPreferencesHelper {

	private SharedPreferencesHelper() {}

	public static String read(Context context, String prefsName, String key, String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	public static void write(Context context, String prefsName, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// commit stores the value synchronously, so it is saved before write returns.
		prefs.edit().putString(key, value).commit();
	}
}
