package com.velsatro.vmobile.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

/**
 * Marks the emoji (Unicode) in a text so they are drawn at a given pixel size, while the line
 * keeps the height of the surrounding text.
 */
public class Emoji {

	/**
	 * Returns the text with every run of emoji characters drawn at size pixels. fontMetrics are the
	 * metrics of the view's own font, given to each emoji run so lines keep their height.
	 */
	public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
		if (cs == null || cs.length() == 0) {
			return cs;
		}
		// A Spannable input is changed in place and returned; any other text is copied into a new
		// SpannableString.
		Spannable s = cs instanceof Spannable ? (Spannable) cs : new SpannableString(cs);
		int i = 0;
		while (i < s.length()) {
			// Reads by code point, so a surrogate pair counts as one character and moves i on by
			// 2.
			int cp = Character.codePointAt(s, i);
			if (!isEmoji(cp)) {
				i += Character.charCount(cp);
				continue;
			}
			// A run starts only at an emoji and then takes emoji and joiners. A joiner alone never
			// starts one.
			int start = i;
			while (i < s.length()) {
				cp = Character.codePointAt(s, i);
				if (!isEmoji(cp) && !isJoiner(cp)) {
					break;
				}
				i += Character.charCount(cp);
			}
			// Spans from an earlier call on the same text are removed so they do not stack.
			EmojiSpan[] old = s.getSpans(start, i, EmojiSpan.class);
			for (EmojiSpan span : old) {
				s.removeSpan(span);
			}
			// Exclusive at both ends, so text typed next to the run stays outside it.
			s.setSpan(new EmojiSpan(fontMetrics, size), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0x2190 && cp <= 0x21FF)
				|| cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049
				|| cp == 0x2122 || cp == 0x2139 || cp == 0x3030 || cp == 0x303D
				|| cp == 0x3297 || cp == 0x3299;
	}

	/** Zero width joiner, variation selectors and the keycap mark continue an emoji. */
	private static boolean isJoiner(int cp) {
		return cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x20E3;
	}

	private static class EmojiSpan extends ReplacementSpan {
		private final Paint.FontMetricsInt fontMetrics;
		private final int size;

		EmojiSpan(Paint.FontMetricsInt fontMetrics, int size) {
			this.fontMetrics = fontMetrics;
			this.size = size;
		}

		private Paint sized(Paint paint) {
			// Works on a copy so the shared paint keeps its size.
			Paint p = new Paint(paint);
			p.setTextSize(size);
			return p;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// The run reports the view font's metrics, so the line keeps its height, while the
			// width follows the larger size.
			if (fm != null && fontMetrics != null) {
				fm.ascent = fontMetrics.ascent;
				fm.descent = fontMetrics.descent;
				fm.top = fontMetrics.top;
				fm.bottom = fontMetrics.bottom;
				fm.leading = fontMetrics.leading;
			}
			return (int) Math.ceil(sized(paint).measureText(text, start, end));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			// Drawn on the line's baseline y.
			canvas.drawText(text, start, end, x, y, sized(paint));
		}
	}
}
