package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsatro.vmobile.util.AndroidUtilities;

/**
 * RelativeLayout that, on every layout, works out how much of the window the soft keyboard covers
 * and reports that height to its delegate (0 when the keyboard is hidden).
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

	public interface SizeNotifierRelativeLayoutDelegate {
		void onSizeChanged(int keyboardHeight);
	}

	public SizeNotifierRelativeLayoutDelegate delegate;

	private Rect rect = new Rect();

	public SizeNotifierRelativeLayout(Context context) {
		super(context);
	}

	public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (delegate != null) {
			// Called before statusBarHeight is read below.
			AndroidUtilities.checkDisplaySize();
			View rootView = getRootView();
			rootView.getWindowVisibleDisplayFrame(rect);
			// The visible frame leaves out the status bar and the keyboard; what is left of the
			// root view below that frame is the keyboard.
			int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0);
			// Root 1920 with rect top 72 and bottom 1100 gives 1920 - 72 - 1028 = 820. A rect top
			// of 0 means nothing lies above the frame, so no status bar is subtracted.
			int keyboardHeight = usableViewHeight - (rect.bottom - rect.top);
			// The navigation bar is also below the frame; it is not part of the keyboard.
			if (Build.VERSION.SDK_INT >= 23 && rootView.getRootWindowInsets() != null) {
				// getRootWindowInsets exists only from API 23; older versions keep the navigation
				// bar in the height.
				keyboardHeight -= rootView.getRootWindowInsets().getStableInsetBottom();
			}
			// Negative results become 0. The delegate is called on every layout, not only when the
			// height changes.
			delegate.onSizeChanged(Math.max(keyboardHeight, 0));
		}
	}
}
