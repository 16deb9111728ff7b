package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;

import org.json.JSONObject;

/**
 * Opens the survey page of a push notification in a web view. The extra
 * "custon_survey_parameters" holds the notification parameters as JSON; the page address is its
 * "URL" entry.
 */
public class CustomSurvey extends ActivityBase {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideActionBar();
		setContentView(R.layout.custom_survey);

		((TextView) findViewById(R.id.custom_survey_title)).setText(R.string.custom_survel_title);

		webView = (WebView) findViewById(R.id.custom_survey_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links stay inside the survey screen.
		webView.setWebViewClient(new WebViewClient());

		String url = null;
		try {
			// A missing extra or invalid JSON leaves url null, which leads to the not-found
			// dialog.
			JSONObject parameters = new JSONObject(getIntent().getStringExtra(Constant.ItentParams.CUSTOM_SURVEY_PARAMETERS));
			// A missing "URL" entry gives null rather than an empty string.
			url = parameters.optString("URL", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (url != null) {
			webView.loadUrl(url);
		} else {
			showInformation(getString(R.string.app_name), getString(R.string.custom_survey_not_found), getString(R.string.ok), new Runnable() {
				@Override
				public void run() {
					// The screen closes only after the user dismisses the dialog.
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first, and leaves the screen only from the first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
