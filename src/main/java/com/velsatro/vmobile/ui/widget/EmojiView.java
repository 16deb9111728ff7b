/*
 * A panel that shows a fixed set of emoji in a grid, with an erase button under it. The
 * constructor builds both views in code. The grid's adapter and its click handler index the same
 * EMOJI array by position, so the order of that array is the order on screen. Taps go to the
 * single listener; with no listener set, they do nothing.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.util.Util;

/**
 * Panel of emoji shown in place of the keyboard by the chat screen. Tapping an emoji hands its text
 * to the listener; the bottom button asks the listener to erase one character.
 */
public class EmojiView extends LinearLayout {

	public interface Listener {
		void onBackspace();

		void onEmojiSelected(String symbol);
	}

	/**
	 * Each entry is one grid cell; its index is the adapter position, and that index is also what
	 * a click resolves to.
	 */
	private static final String[] EMOJI = {
			"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
			"\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E",
			"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE10", "\uD83D\uDE11", "\uD83D\uDE12",
			"\uD83D\uDE14", "\uD83D\uDE15", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE20", "\uD83D\uDE21",
			"\uD83D\uDE31", "\uD83D\uDE33", "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDE07", "\uD83D\uDE0F",
			"\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDC4C", "\u270C\uFE0F", "\uD83D\uDE4F",
			"\uD83D\uDCAA", "\uD83D\uDC4B", "\u2764\uFE0F", "\uD83D\uDC94", "\uD83D\uDC99", "\uD83D\uDC9A",
			"\u2B50", "\uD83D\uDD25", "\uD83C\uDF89", "\uD83C\uDF88", "\uD83C\uDF81", "\uD83C\uDF82",
			"\uD83D\uDCDA", "\uD83D\uDCD6", "\u270F\uFE0F", "\uD83C\uDF93", "\uD83C\uDFEB", "\u23F0",
			"\u2705", "\u274C", "\u2753", "\u2757", "\uD83D\uDCAF", "\uD83D\uDC40"
	};

	/**
	 * Optional; both the grid and the button check it for null on every tap.
	 */
	private Listener listener;
	private GridView grid;

	public EmojiView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

		grid = new GridView(context);
		// Columns are 48dp wide. AUTO_FIT fits as many as the width allows, and stretching widens
		// them to fill it. For example, 360dp gives 7 columns of about 51dp.
		grid.setColumnWidth(Util.GetPixelFromDips(48));
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onEmojiSelected(EMOJI[position]);
				}
			}
		});
		// Height 0 with weight 1 gives the grid all the height the button does not take.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		Button backspace = new Button(context);
		backspace.setText("\u232B");
		backspace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBackspace();
				}
			}
		});
		LayoutParams backspaceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the button at the right edge, because the vertical layout spans the full width.
		backspaceParams.gravity = Gravity.RIGHT;
		addView(backspace, backspaceParams);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Redraws the emoji cells. */
	public void invalidateViews() {
		// Rebuilds the visible cells through getView with their current text.
		grid.invalidateViews();
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EMOJI.length;
		}

		@Override
		public Object getItem(int position) {
			return EMOJI[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their gravity, size and layout params; only the text is set
			// again on each call.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				// 48dp tall, to match the 48dp column width.
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.GetPixelFromDips(48)));
			}
			cell.setText(EMOJI[position]);
			return cell;
		}
	}
}
