// Stand-in for TinyPinyin, written for this app: each Chinese character becomes its upper-case pinyin (through the
// platform's ICU Han-Latin transliterator, API 29+; without it the character stays as it is), other characters stay
// as they are; the pieces are joined with the separator.
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

public final class Pinyin {
    private static Object transliterator;

    private Pinyin() {
    }

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                String latin = ((Transliterator) transliterator).transliterate(String.valueOf(c)).trim();
                if (!latin.isEmpty() && latin.charAt(0) < 128) {
                    return latin.toUpperCase(Locale.ROOT);
                }
            } catch (RuntimeException noIcuData) {
                // fall through to the character itself
            }
        }
        return String.valueOf(c);
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(toPinyin(str.charAt(i)));
        }
        return result.toString();
    }
}
