/*
 * Turns a label into a lowercase, tone-free pinyin string by asking pinyin4j for the readings of
 * each character, using one output format. A single instance is created lazily; the format is set
 * once in the constructor and only read after that.
 */
package com.bravavik.netkey.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells labels in pinyin (pinyin4j), so app labels sort by their initial.
 */
public class PinyinHelper {

	private static PinyinHelper instance;

	private final HanyuPinyinOutputFormat format;

	private PinyinHelper() {
		// Lowercase, no tone marks and ü written as v, so readings are plain ASCII letters that
		// compare like Latin labels.
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	/**
	 * Each Chinese character becomes its (first) pinyin reading; every other character stays as
	 * it is, so the result is never shorter than the label.
	 */
	public String getPinyin(String label) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			String[] readings = null;
			try {
				// pinyin4j returns several readings for a character with more than one
				// pronunciation, and null for a character that is not Chinese, such as a Latin
				// letter or digit.
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A null result, an empty array or an empty first reading all fall back to the
			// character itself. The same happens after a format exception, because readings stays
			// null.
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
