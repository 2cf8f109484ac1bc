/*
 * Static helpers. One reports whether external storage is mounted, and the others colour keyword
 * matches in a SpannableString by searching its text and adding a ForegroundColorSpan per match.
 */
package com.calbedor.weibo.imagecache;

import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * SD 卡状态与关键词着色
 */
public class Utils {

	public static boolean isSDReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 把 words 中的每个词（以空格、逗号、分号等分隔）在 ss 里出现处染成 color */
	public static void highlightKeywords(SpannableString ss, String words, int color, int flags) {
		if (words == null) {
			return;
		}
		String text = ss.toString();
		// Runs of whitespace, commas, semicolons, bars and full-width punctuation separate the
		// words. A leading separator yields an empty first word, and that word is skipped.
		for (String word : words.split("[\\s,;|，；、]+")) {
			if (word.length() == 0) {
				continue;
			}
			colour(ss, text, word, color, flags);
		}
	}

	/** 把 text（ss 的文字）里的 keyword 标红 */
	public static void setKeywordHighlight(SpannableString ss, String text, String keyword) {
		if (keyword == null || keyword.length() == 0) {
			return;
		}
		colour(ss, text, keyword, Color.RED, 0);
	}

	/** 把 text 里每处 word 在 ss 的同一位置染色（超出 ss 的部分不染） */
	private static void colour(SpannableString ss, String text, String word, int color, int flags) {
		// Matches never overlap, because each search starts after the previous match, so "aa" in
		// "aaa" is coloured once, at 0. The bound stops at the first match that would run past the
		// end of ss when text is longer than ss.
		for (int i = text.indexOf(word); i >= 0 && i + word.length() <= ss.length(); i = text.indexOf(word, i + word.length())) {
			ss.setSpan(new ForegroundColorSpan(color), i, i + word.length(), flags);
		}
	}
}
