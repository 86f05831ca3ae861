/*
 * isBlank is true for null, empty or whitespace-only text.
 */
package com.vellenia.net.util;

public class StrUtil {
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
