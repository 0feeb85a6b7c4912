/*
 * Turns a name into tagged pinyin one character at a time, and derives the untagged spelling and
 * the index letter from that result.
 */
package com.welvaRen.tools;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Pinyin of friend names for the "@" friend picker, through the platform's Han-Latin
 * transliteration: the spelling ("@" before each syllable), the spelling without the marks, and
 * the head letter ("#" when the name does not start with a letter).
 */
public class AJBlogPYTools {

	/**
	 * Shared by all instances and built by the first constructor, so an instance must be created
	 * before any method is used.
	 */
	private static Transliterator s_transliterator;

	public AJBlogPYTools(Context context) {
		if (s_transliterator == null) {
			s_transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
	}

	/** "张三" gives "@zhang@san"; letters and digits outside Chinese stay as they are. */
	public String getSelling(String name) {
		StringBuilder result = new StringBuilder();
		boolean inWord = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Each Han character becomes "@" plus its lower-case syllable, and each run of other
			// characters gets one "@" in front; "A张b1" gives "@A@zhang@b1".
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Each character is transliterated on its own and trimmed, so the syllables never
				// run together.
				result.append('@').append(s_transliterator.transliterate(String.valueOf(c)).trim());
				inWord = false;
			} else {
				if (!inWord) {
					result.append('@');
					inWord = true;
				}
				result.append(c);
			}
		}
		return result.toString();
	}

	public String getSellingWithoutTag(String name) {
		return getSelling(name).replace("@", "");
	}

	/** Upper-case first letter of the spelling, or "#". */
	public String getSellingHeadChar(String name) {
		String spelling = getSellingWithoutTag(name);
		if (spelling.length() > 0) {
			char c = Character.toUpperCase(spelling.charAt(0));
			// Only A to Z count as head letters, so a name such as "123" or "!x" gives "#".
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
