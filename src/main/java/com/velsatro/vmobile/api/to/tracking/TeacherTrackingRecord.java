package com.velsatro.vmobile.api.to.tracking;

import com.google.gson.annotations.SerializedName;
import com.velsatro.vmobile.api.to.To;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One clock-in of a teacher: where the device was and the device's time, sent as
 * yyyy-MM-dd'T'HH:mm:ss.
 */
public class TeacherTrackingRecord extends To {

	@SerializedName("Latitude")
	private double latitude;

	@SerializedName("Longitude")
	private double longitude;

	@SerializedName("DeviceDate")
	private String deviceDate;

	public TeacherTrackingRecord(double latitude, double longitude, Date deviceDate) {
		this.latitude = latitude;
		this.longitude = longitude;
		// Formatted in the device's default time zone, with no offset in the text. Locale.US keeps
		// the digits ASCII. A null deviceDate throws here.
		this.deviceDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(deviceDate);
	}
}
