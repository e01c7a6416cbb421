/*
 * Builds an initial-letter string for search: each Han character, judged by CharacterParser.isHan,
 * becomes its lowercased pinyin initial from PinyinUtil.toPinyinUpperF, and other characters pass
 * through unchanged.
 */
package net.quatenex.szxy.nx.android.util.search;

import net.quatenex.szxy.nx.android.util.PinyinUtil;

/**
 * 取文字中每个汉字拼音的首字母
 */
public abstract class FirstLetterUtil {

	/**
	 * "张三" gives "zs"; characters that are not Chinese are kept as they are ("张a" gives "za").
	 */
	public static String getFirstLetter(String text) {
		StringBuilder letters = new StringBuilder();
		// The text must not be null, since its length is read directly.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (CharacterParser.isHan(c)) {
				letters.append(PinyinUtil.toPinyinUpperF(null, String.valueOf(c)).toLowerCase());
			} else {
				letters.append(c);
			}
		}
		return letters.toString();
	}
}
