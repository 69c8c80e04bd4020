/* Stand-in for TinyPinyin's Pinyin (not served): Chinese characters to upper-case pinyin through Android's ICU transliterator. */
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

public final class Pinyin {
    private static Transliterator hanToLatin;

    /** The pinyin of a Chinese character, e.g. "ZHONG"; any other character as it is. */
    public static synchronized String toPinyin(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c);
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
        }
        return hanToLatin.transliterate(String.valueOf(c));
    }

    /** Each character through toPinyin(char), joined by separator. */
    public static String toPinyin(String str, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(toPinyin(str.charAt(i)));
        }
        return sb.toString();
    }
}
