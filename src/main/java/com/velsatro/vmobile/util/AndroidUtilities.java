package com.velsatro.vmobile.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures used by the chat screens: dp to pixel conversion, the display size and the
 * status bar height (set by the chat screen).
 */
public class AndroidUtilities {

	public static int statusBarHeight = 0;
	public static float density = 1;
	public static Point displaySize = new Point();

	static {
		// Filled when the class loads, so dp() has the real density before anyone calls
		// checkDisplaySize.
		checkDisplaySize();
	}

	/**
	 * Reads the density and display size again, e.g. after a rotation.
	 */
	public static void checkDisplaySize() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		density = metrics.density;
		displaySize.set(metrics.widthPixels, metrics.heightPixels);
	}

	public static int dp(float value) {
		// Rounds up, so any positive dp gives at least 1 px: dp(0.5f) at density 1.5 is ceil(0.75)
		// = 1. dp(10) at 2.625 is ceil(26.25) = 27.
		return (int) Math.ceil(density * value);
	}
}
