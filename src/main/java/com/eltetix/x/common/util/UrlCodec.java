package com.eltetix.x.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL encoding and query building. Encoding failures return the input unchanged.
 */
public final class UrlCodec {

    private UrlCodec() {
    }

    public static String encode(String s, String charset) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    public static String decode(String s) {
        return decode(s, "UTF-8");
    }

    public static String decode(String s, String charset) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * The host of the URL, or "" when it has none.
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }

    /**
     * Lower-cased scheme and host, no fragment and no trailing slash, so equal pages compare equal.
     */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        int schemeEnd = s.indexOf("://");
        if (schemeEnd > 0) {
            int hostEnd = s.indexOf('/', schemeEnd + 3);
            int queryStart = s.indexOf('?', schemeEnd + 3);
            if (queryStart >= 0 && (hostEnd < 0 || queryStart < hostEnd)) {
                hostEnd = queryStart;
            }
            if (hostEnd < 0) {
                hostEnd = s.length();
            }
            s = s.substring(0, hostEnd).toLowerCase() + s.substring(hostEnd);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * "k1=v1&k2=v2" in the map's order. Values are encoded with the charset, or taken as they are
     * when the charset is null.
     */
    public static String buildQuery(String charset, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            sb.append(entry.getKey()).append('=').append(charset == null ? value : encode(value, charset));
        }
        return sb.toString();
    }

    /**
     * Appends the UTF-8 encoded params to the URL, after its own query if it has one.
     */
    public static String buildUrl(String url, Map<String, ?> params) {
        String query = buildQuery("UTF-8", params);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + query;
    }
}
