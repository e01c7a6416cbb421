/*
 * Gives the first letter of a name's pinyin, for use as a sorting or index key, through a lazily
 * created ICU transliterator.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * 汉字转拼音（系统ICU的Han-Latin转写）
 */
public abstract class PinyinUtil {

	private static Transliterator transliterator;

	/**
	 * The upper-case first letter of the pinyin of name's first character ("张三" gives "Z"); a
	 * first character that is not a Chinese character or a letter is returned as it is. null for
	 * null; an empty name throws StringIndexOutOfBoundsException.
	 */
	public static String toPinyinUpperF(Context context, String name) {
		if (name == null) {
			return null;
		}
		// substring(0, 1) takes a single UTF-16 unit, so a character outside the BMP is split
		// here.
		String first = name.substring(0, 1);
		// Trim drops the spaces the transliterator may add around syllables, so the first
		// character of the result is the letter itself.
		String latin = getTransliterator().transliterate(first).trim();
		// An empty result means nothing remained to take a letter from, so the original character
		// is used.
		if (latin.length() == 0) {
			return first;
		}
		return latin.substring(0, 1).toUpperCase();
	}

	/**
	 * Synchronized so that concurrent first calls build only one transliterator.
	 */
	public static synchronized Transliterator getTransliterator() {
		if (transliterator == null) {
			// Han-Latin gives toned pinyin, and Latin-ASCII strips the tone marks, so "ǎ" becomes
			// "a".
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator;
	}
}
