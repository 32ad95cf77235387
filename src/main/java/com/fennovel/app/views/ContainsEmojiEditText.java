/*
 * EditText whose input filter removes code points in chosen ranges from every insertion, whether
 * typed or pasted.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/** 不能输入表情的输入框 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				// Steps by code point so a surrogate pair is tested and dropped as one unit.
				for (int i = start; i < end; ) {
					int cp = Character.codePointAt(source, i);
					if (!isEmoji(cp)) {
						kept.appendCodePoint(cp);
					}
					i += Character.charCount(cp);
				}
				// Returning null accepts the source unchanged and keeps its spans; the builder is
				// returned only when something was removed.
				return kept.length() == end - start ? null : kept;
			}
		} });
	}

	private static boolean isEmoji(int cp) {
		// Everything from U+1F000 up, the U+2600 to U+27BF block, the variation selectors and the
		// zero-width joiner count as removed characters.
		return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D;
	}
}
