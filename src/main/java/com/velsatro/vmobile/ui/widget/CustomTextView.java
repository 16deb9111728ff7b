package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velsatro.vmobile.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that draws its text with a font from assets/fonts/, named by the customFont attribute
 * (the system font when the attribute is absent).
 */
public class CustomTextView extends TextView {

	/**
	 * One cache for all views and threads, keyed by file name and never emptied.
	 */
	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public CustomTextView(Context context) {
		super(context);
		applyFont(this, context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this, context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(this, context, attrs);
	}

	/**
	 * Sets the font named by customFont on the view, keeping its bold/italic style. Each font file
	 * is read from the assets once and then shared.
	 */
	static void applyFont(TextView view, Context context, AttributeSet attrs) {
		// In edit mode (layout preview) no font is loaded and the default stays.
		if (view.isInEditMode()) {
			return;
		}
		String fontName = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
			fontName = a.getString(R.styleable.CustomFont_customFont);
			a.recycle();
		}
		// With no attribute, or when built from code, the current font is left unchanged.
		if (fontName == null) {
			return;
		}
		Typeface typeface = getFont(context, fontName);
		Typeface current = view.getTypeface();
		// Keeps the view's bold or italic; with no current typeface the style is normal.
		view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
	}

	static Typeface getFont(Context context, String fontName) {
		// The lock keeps two callers from loading and storing the same font at once.
		synchronized (fonts) {
			Typeface typeface = fonts.get(fontName);
			if (typeface == null) {
				// The name is a path under assets/fonts/: customFont "x.ttf" reads fonts/x.ttf.
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
				fonts.put(fontName, typeface);
			}
			return typeface;
		}
	}
}
