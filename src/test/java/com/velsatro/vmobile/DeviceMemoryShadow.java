package com.velsatro.vmobile;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's device reports no available memory, which VMApplication sizes Picasso's cache
 * from; this gives it the memory of a small phone (registered in robolectric.properties).
 */
@Implements(ActivityManager.class)
public class DeviceMemoryShadow extends ShadowActivityManager {

	@Implementation
	protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
		// The L keeps the arithmetic in long: 2048 * 1024 * 1024 is 2^31, which overflows an int
		// to a negative number.
		outInfo.availMem = 512L * 1024 * 1024;
		outInfo.totalMem = 2048L * 1024 * 1024;
	}
}
