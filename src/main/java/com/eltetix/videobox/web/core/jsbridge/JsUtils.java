/*
 * Shared string helpers for the bridge: treating script-side null strings as empty, escaping text
 * placed inside single-quoted script arguments, and building the web view's user-agent suffix.
 */
package com.eltetix.videobox.web.core.jsbridge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.x.common.app.AppInfo;

public final class JsUtils {
    /**
     * 字符串为空、"null" 或 "undefined" 时返回true
     *
     * @param string string
     * @return boolean
     */
    public static boolean isNullOrEmpty(String string) {
        return TextUtils.isEmpty(string) || "null".equalsIgnoreCase(string) || "undefined".equalsIgnoreCase(string);
    }

    /**
     * prevent injection about back-slant character and single quotes on js
     */
    public static String escapeJsString(String suspectString) {
        if (TextUtils.isEmpty(suspectString))
            return "";
        if (!suspectString.contains("\\") && !suspectString.contains("'"))
            return suspectString;
        final int len = suspectString.length();
        int capacity = len;
        // The builder's starting size is rounded to a multiple of 16. For long input it counts the
        // characters to escape: 4096 chars with 3 quotes gives 4099, rounded up to 4112. For short
        // input it adds slack instead: 10 gives 41, rounded down to 32.
        if (len >= 4096) {
            for (int s = 0; s < suspectString.length(); ++s) {
                if ("'\\".indexOf(suspectString.charAt(s)) != -1) {
                    ++capacity;
                }
            }
            capacity += 15;
            capacity = (capacity / 16) * 16;
        } else {
            capacity += 31;
            capacity = (capacity / 16) * 16;
        }
        StringBuilder dstring = new StringBuilder(capacity);
        for (int s = 0; s < suspectString.length(); ++s) {
            char c = suspectString.charAt(s);
            // Each quote or backslash is prefixed with a backslash, so it's becomes it\'s.
            if ("'\\".indexOf(c) != -1) {
                dstring.append("\\").append(c);
            } else {
                dstring.append(c);
            }
        }
        return dstring.toString();
    }


    /**
     * 根据给定的模块标示配置useragent
     */
    public static String buildUserAgent(@NonNull String key) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(" VideoBoxBrowser/")
                .append(AppInfo.versionCode)
                .append(" (")
                .append(key).append("; ")
                .append(" appFlavor/stable; ");

        String unionID = AppInfo.getCurrentDeviceId();
        // Ids longer than 10 characters are shortened to their first 5 and last 5, so a
        // 16-character id becomes 10; shorter ids are used whole.
        if (!TextUtils.isEmpty(unionID) && unionID.length() > 10) {
            unionID = unionID.substring(0, 5) + unionID.substring(unionID.length() - 5);
        }
        sb.append(" ZGV2aWNlX22/").append(unionID).append("; ");

        String authorId = AppInfo.getCurrentDeviceId();
        // Only the last 4 characters of the same device id go into the second segment.
        if (!TextUtils.isEmpty(authorId) && authorId.length() > 4) {
            authorId = authorId.substring(authorId.length() - 4);
        }
        sb.append(" ZGV2aWNlX2l/").append(authorId).append(" ");

        sb.append(" ) ");

        return sb.toString();
    }
}
