package com.eltetix.videobox.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Host names of site URLs, in the forms used as keys for site icons and usually-used sites.
 */
public final class HostHelper {

    private HostHelper() {
    }

    /**
     * The lower-cased host of a URL; a URL without a scheme is read as http. "" when there is none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String s = url.trim();
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        String host = Uri.parse(s).getHost();
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    /**
     * The normalized host of a URL, e.g. "https://www.Example.com/a" gives "example.com".
     */
    public static String getHostName(String url) {
        return normalize(getHost(url));
    }

    /**
     * The site key of a host or URL, the same as {@link #getHostName(String)}.
     */
    public static String getSiteName(String hostOrUrl) {
        return getHostName(hostOrUrl);
    }

    /**
     * Lower-cases a host and drops a leading "www." or "m.", so the desktop and mobile hosts of a
     * site share one key. Null gives "".
     */
    public static String normalize(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String h = host.trim().toLowerCase(Locale.US);
        if (h.startsWith("www.")) {
            h = h.substring(4);
        } else if (h.startsWith("m.")) {
            h = h.substring(2);
        }
        return h;
    }
}
