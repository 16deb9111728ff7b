package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose text uses the font named by the customFont attribute (see CustomTextView).
 */
public class CustomButton extends Button {

	/**
	 * Built from code there are no attributes, so the button keeps the system font.
	 */
	public CustomButton(Context context) {
		super(context);
		CustomTextView.applyFont(this, context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomTextView.applyFont(this, context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomTextView.applyFont(this, context, attrs);
	}
}
