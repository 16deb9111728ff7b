package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that works with a VideoEnabledWebChromeClient: pages can tell it, through the
 * "_VideoEnabledWebView" JavaScript object, that a fullscreen video ended, and the client then
 * leaves fullscreen.
 */
public class VideoEnabledWebView extends WebView {

	public class JavascriptInterfaceBridge {
		@JavascriptInterface
		public void notifyVideoEnd() {
			// Called on a WebView background thread; the views are changed on the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					if (videoEnabledWebChromeClient != null) {
						videoEnabledWebChromeClient.onHideCustomView();
					}
				}
			});
		}
	}

	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
	private boolean addedJavascriptInterface = false;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof VideoEnabledWebChromeClient) {
			this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
			// The bridge is added only once; a later VideoEnabledWebChromeClient replaces the
			// field, and the page keeps the same "_VideoEnabledWebView" object, which then reaches
			// the new client.
			if (!addedJavascriptInterface) {
				addJavascriptInterface(new JavascriptInterfaceBridge(), "_VideoEnabledWebView");
				addedJavascriptInterface = true;
			}
		}
		// Every client reaches the WebView whatever its type. A client of another type leaves the
		// stored video client in place.
		super.setWebChromeClient(client);
	}
}
