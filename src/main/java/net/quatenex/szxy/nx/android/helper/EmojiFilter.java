/*
 * Strips emoji from text as it is typed: filter() walks the inserted range by code point and
 * copies out only the code points that isEmoji rejects.
 */
package net.quatenex.szxy.nx.android.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：不允许输入emoji表情符号
 */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Built at the first emoji; until then nothing is copied, so input with no emoji allocates
		// nothing and returns null. If every character is an emoji, kept ends up empty and the
		// whole insertion is dropped.
		StringBuilder kept = null;
		int i = start;
		while (i < end) {
			// Stepping by code point keeps surrogate pairs together. Example: source a, U+1F600, b
			// spans 4 chars; at i=0 'a' is passed over uncopied, at i=1 U+1F600 (2 chars) starts
			// kept as "a", and at i=3 'b' is appended, giving "ab".
			int codePoint = Character.codePointAt(source, i);
			int length = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				if (kept == null) {
					kept = new StringBuilder(source.subSequence(start, i));
				}
			} else if (kept != null) {
				kept.append(source, i, i + length);
			}
			i += length;
		}
		// null keeps the input unchanged.
		return kept;
	}

	/**
	 * Emoji: characters beyond the basic plane, the symbol and dingbat blocks (U+2600-U+27BF,
	 * U+2B00-U+2BFF), and the joiner, keycap and variation-selector marks that build emoji.
	 */
	private static boolean isEmoji(int codePoint) {
		return codePoint >= 0x10000 || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) || codePoint == 0x200D || codePoint == 0x20E3
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F);
	}
}
