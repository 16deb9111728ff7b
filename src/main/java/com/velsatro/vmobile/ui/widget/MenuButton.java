/*
 * A tab bar button for Home: an icon above a single-line title, with a red count badge laid over
 * the top. All three constructors go through init, which builds the child views in code. It reads
 * android:text from the layout only when attributes are given. The title's colours depend on the
 * selected state, which the FrameLayout passes down to its children. The badge stays hidden until
 * setBadgeValue gets a positive count.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;

import com.velsatro.vmobile.util.Util;

/**
 * Button of Home's bottom tab bar: an icon over a title, with a count badge in the top corner.
 * Selecting it passes the selected state to the icon and title, which take
 * tabbar_button_selected_color instead of tabbar_button_color. The title comes from android:text
 * in the layout or from setTitleText.
 */
public class MenuButton extends FrameLayout {

	private ImageView icon;
	private TextView title;
	private TextView badge;
	/**
	 * Kept apart from the badge text so getBadgeValue returns the number last set, even when the
	 * badge is hidden.
	 */
	private int badgeValue = 0;

	public MenuButton(Context context) {
		super(context);
		init(context, null);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Makes the frame take the clicks and press states itself, so its children need no
		// handlers.
		setClickable(true);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(icon, new LinearLayout.LayoutParams(Util.GetPixelFromDips(24), Util.GetPixelFromDips(24)));

		// Built with no attributes, so applyFont finds no font name and the system font stays.
		title = new CustomTextView(context);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		int selectedColor = getResources().getColor(R.color.tabbar_button_selected_color);
		int color = getResources().getColor(R.color.tabbar_button_color);
		// The first matching state set wins. Selected gives tabbar_button_selected_color, and the
		// empty set matches every other state. Swapping the two would make the title always use
		// the unselected colour.
		title.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[] { } },
				new int[] { selectedColor, color }));
		content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Attributes are null when the button is made in code; then the title stays empty until
		// setTitleText is called.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButton);
			title.setText(a.getText(R.styleable.MenuButton_android_text));
			a.recycle();
		}

		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badge.setGravity(Gravity.CENTER);
		badge.setMinWidth(Util.GetPixelFromDips(16));
		badge.setPadding(Util.GetPixelFromDips(3), 0, Util.GetPixelFromDips(3), 0);
		GradientDrawable badgeBackground = new GradientDrawable();
		badgeBackground.setColor(Color.RED);
		// An 8dp radius is half the 16dp height, so the ends are fully round, and a one-digit
		// count at the 16dp minimum width is a circle.
		badgeBackground.setCornerRadius(Util.GetPixelFromDips(8));
		badge.setBackgroundDrawable(badgeBackground);
		// Added after the content, so it is drawn on top of the icon.
		LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.GetPixelFromDips(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// With centre gravity, FrameLayout adds leftMargin to the centred position, so the badge's
		// centre sits 16dp right of the button's centre, past the 24dp icon's right edge at 12dp.
		badgeParams.leftMargin = Util.GetPixelFromDips(16);
		badgeParams.topMargin = Util.GetPixelFromDips(2);
		addView(badge, badgeParams);
		badge.setVisibility(View.GONE);
	}

	public void setIconDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public int getBadgeValue() {
		return badgeValue;
	}

	/**
	 * Shows the count in the badge; 0 or less hides the badge.
	 */
	public void setBadgeValue(int value) {
		badgeValue = value;
		// The text is updated even for values that hide the badge.
		badge.setText(String.valueOf(value));
		badge.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
	}
}
