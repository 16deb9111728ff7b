package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.velsatro.vmobile.BuildConfig;
import com.velsatro.vmobile.R;

/**
 * Opened from the brand area of the login screen: shows the app name and its version.
 */
public class About extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		setTitle(R.string.about_title);

		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
	}
}
