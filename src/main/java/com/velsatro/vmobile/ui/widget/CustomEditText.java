package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText whose text uses the font named by the customFont attribute (see CustomTextView), and
 * that tells a listener when back is pressed to close the keyboard.
 */
public class CustomEditText extends EditText {

	/**
	 * Receives the field and its text at the moment back is pressed with the keyboard up.
	 */
	public interface CustomEditTextListener {
		void onImeBack(CustomEditText ctl, String text);
	}

	private CustomEditTextListener customEditTextListener;

	public CustomEditText(Context context) {
		super(context);
		CustomTextView.applyFont(this, context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomTextView.applyFont(this, context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomTextView.applyFont(this, context, attrs);
	}

	public void setCustomEditTextListener(CustomEditTextListener listener) {
		this.customEditTextListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back while the keyboard is up reaches the field here, before the keyboard closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& customEditTextListener != null) {
			// Only the key-down calls the listener, so one press calls it once.
			customEditTextListener.onImeBack(this, getText().toString());
		}
		// The event still goes on to the default handling, so the keyboard still closes.
		return super.onKeyPreIme(keyCode, event);
	}
}
