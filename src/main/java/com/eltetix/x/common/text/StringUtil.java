package com.eltetix.x.common.text;

import android.text.TextUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The string, or the default when it is null or empty.
     */
    public static String getOrDefault(String s, String defaultValue) {
        return TextUtils.isEmpty(s) ? defaultValue : s;
    }
}
