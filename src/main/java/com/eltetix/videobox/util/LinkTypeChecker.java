/*
 * Detects magnet and thunder links by exact, case-sensitive prefix; null or empty input is never a
 * link.
 */
package com.eltetix.videobox.util;

import android.text.TextUtils;

public abstract class LinkTypeChecker {
    public static boolean isMagnetLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("magnet:?");
    }

    public static boolean isThunderLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("thunder://");
    }
}
