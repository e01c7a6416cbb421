/*
 * Converts text to toneless pinyin one character at a time: Han characters go through PinyinUtil's
 * transliterator and are trimmed, and everything else is copied unchanged. One shared instance
 * holds the text between setResource and getSpelling, so each use must set the text first and uses
 * must not interleave.
 */
package net.quatenex.szxy.nx.android.util.search;

import net.quatenex.szxy.nx.android.util.PinyinUtil;

/**
 * 汉字转拼音：setResource 载入文字，getSpelling 取它的全拼（无声调、无空格，非汉字原样保留）
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private String resource;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * "张三" gives "zhangsan", "张a1" gives "zhanga1".
	 */
	public String getSpelling() {
		// A null resource, as before any setResource call, yields an empty string.
		if (resource == null) {
			return "";
		}
		StringBuilder spelling = new StringBuilder();
		for (int i = 0; i < resource.length(); i++) {
			char c = resource.charAt(i);
			if (isHan(c)) {
				// Trimming removes any spacing around the result, so syllables run together.
				spelling.append(PinyinUtil.getTransliterator().transliterate(String.valueOf(c)).trim());
			} else {
				spelling.append(c);
			}
		}
		return spelling.toString();
	}

	/**
	 * Shared with FirstLetterUtil. A lone surrogate char has script UNKNOWN, so Han ideographs
	 * outside the BMP are copied as their two surrogate chars.
	 */
	static boolean isHan(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}
}
