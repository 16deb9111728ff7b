package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Number picker shown in a dialog by Principal.showPickerAlertDialog.
 */
public class CustomNumberPicker extends NumberPicker {

	/**
	 * Adds nothing to NumberPicker beyond these two constructors.
	 */
	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
