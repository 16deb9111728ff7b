package com.velsatro.vmobile.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.velsatro.vmobile.ui.ActivityBase;

/**
 * WebChromeClient that plays a WebView's HTML5 video fullscreen: the video view the WebView hands
 * over is added on top of videoLayout (nonVideoLayout is hidden if it is another view), and is
 * removed again on exit, on back, or when the video ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private VideoEnabledWebView webView;
	private ActivityBase activity;

	private boolean isVideoFullscreen = false;
	private View videoViewContainer;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView, ActivityBase activity) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.activity = activity;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second show request while a video is already fullscreen, or one that arrives while the
		// activity finishes, is refused at once through onCustomViewHidden so the WebView is not
		// left waiting for its view.
		if (isVideoFullscreen || activity.isFinishing()) {
			callback.onCustomViewHidden();
			return;
		}
		isVideoFullscreen = true;
		videoViewContainer = view;
		videoViewCallback = callback;

		// When both layouts are the same view, it is not hidden here; it is made visible two steps
		// below either way.
		if (activityNonVideoView != activityVideoView) {
			activityNonVideoView.setVisibility(View.INVISIBLE);
		}
		activityVideoView.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		// The page reports the end of the fullscreen video through the WebView's JavaScript object.
		if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
			webView.loadUrl("javascript:(function(){"
					+ "var v=document.fullscreenElement||document.webkitFullscreenElement||document.querySelector('video');"
					+ "if(v&&v.tagName!='VIDEO'){v=v.querySelector('video');}"
					+ "if(v){v.addEventListener('ended',function(){_VideoEnabledWebView.notifyVideoEnd();});}"
					+ "})()");
		}

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// Back, the page's end event and the WebView can all ask to hide, so every call after the
		// first does nothing.
		if (!isVideoFullscreen) {
			return;
		}
		activityVideoView.removeView(videoViewContainer);
		// The video layout is hidden before the other layout is shown, so when both are the same
		// view it ends up visible.
		activityVideoView.setVisibility(View.INVISIBLE);
		activityNonVideoView.setVisibility(View.VISIBLE);

		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}

		// State is cleared only after the WebView's callback has run, so that callback sees no
		// partly reset state.
		isVideoFullscreen = false;
		videoViewContainer = null;
		videoViewCallback = null;

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	/**
	 * Shown by the WebView while a video is loading.
	 */
	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		// Without a loadingView, the WebView's default is used.
		return super.getVideoLoadingProgressView();
	}

	/**
	 * Leaves fullscreen if a video is playing fullscreen; returns whether back was used for that.
	 */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
