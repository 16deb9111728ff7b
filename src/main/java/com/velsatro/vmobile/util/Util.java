/*
 * Static helpers that cut a parameters fragment out of raw text, parse JSON without throwing,
 * convert dips to pixels, and treat several placeholder values as null.
 */
package com.velsatro.vmobile.util;

import com.velsatro.vmobile.VMApplication;

import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/**
	 * Returns the text after "P": up to and including the first closing brace that follows, or
	 * null if the header is absent; for example {"A":1,"P":{"x":2}} gives {"x":2}.
	 */
	public static String dumpParameters(String content) {
		String data = null;
		String sHeader = "\"P\":";
		String sFooter = "}";

		int headerIndex = content.indexOf(sHeader);
		int startIndex = headerIndex + sHeader.length();
		int endIndex = content.indexOf(sFooter, startIndex) + 1;

		if (headerIndex > -1) {
			data = content.substring(startIndex, endIndex);
		}

		return data;
	}

	/**
	 * Returns null instead of throwing when s is not valid JSON.
	 */
	public static JSONObject toJsonObject(String s) {
		JSONObject o = null;

		try {
			o = new JSONObject(s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return o;
	}

	public static int GetPixelFromDips(float pixels) {
		final float scale = VMApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, so 3 dips at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (pixels * scale + 0.5f);
	}

	public static Boolean isNull(Object val) {
		// True for null, "-1", blank text or "null" after trimming. Because equals compares
		// against a String, an Integer -1 does not count.
		return ((val == null) || (val.equals("-1")) || (val.toString().trim().isEmpty()) || (val.toString().trim().equals("null")));
	}
}
