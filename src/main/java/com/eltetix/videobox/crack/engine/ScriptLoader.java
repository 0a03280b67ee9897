package com.eltetix.videobox.crack.engine;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Names the URL a parse script is injected under: the page's own origin plus the script's file
 * name, so the request stays on the page's host and the interceptor can serve the cached script.
 */
public final class ScriptLoader {

    /**
     * @return the script URL, or "" when the page has no http(s) origin (the caller then skips).
     */
    public static String load(String pageUrl, String scriptFileName) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(scriptFileName)) {
            return "";
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return "";
        }
        return scheme.toLowerCase() + "://" + host + "/" + scriptFileName;
    }
}
