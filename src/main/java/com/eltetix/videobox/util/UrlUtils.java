package com.eltetix.videobox.util;

import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.common.util.UrlCodec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

public abstract class UrlUtils {
    /**
     * Media file suffixes with leading dots, including audio formats and .torrent; lookups are
     * exact string matches.
     */
    private static HashSet<String> videoExtensions = new HashSet<String>() {
        {
            this.addAll(Arrays.asList(".avi", ".asf", ".wmv", ".mp4", ".3gp", ".mkv", ".flv", ".rmvb", ".rm", ".asx", ".mpg", ".mpeg", ".m4v", ".mov", ".f4v", ".xv", ".wav", ".midi", ".cda", ".mp3", ".mp3pro", ".wma", ".sacd", ".vqf", ".ra", ".rmx", ".voc", ".au", ".aif", ".snd", ".aac", ".flac", ".ape", ".torrent"));
        }
    };

    public static boolean isBlank(CharSequence sequence) {
        boolean empty = TextUtils.isEmpty(sequence);
        // Whitespace-only text counts as blank because trim strips leading and trailing characters
        // at or below space.
        return empty || TextUtils.isEmpty(sequence.toString().trim());
    }

    public static boolean isUrlLike(String url) {
        if (url != null) {
            url = url.trim();
            if (url != null && !url.isEmpty()) {
                final Pattern pattern1 = Pattern.compile("^((?:http|https|ftp)://(?:[^\\s.]+\\.[^\\s.]+))");
                if (pattern1.matcher(url).find()) {
                    return true;
                }
                final Pattern pattern2 = Pattern.compile("^(www)\\.[\\w\\d_]+");
                if (pattern2.matcher(url).find()) {
                    return true;
                }
                // Unanchored and with no boundary after the suffix, so example.com, index.html or
                // a.community (matching through com) inside text all count; characters from U+4E00
                // to U+9FA5 and whitespace cannot be part of the name.
                final Pattern pattern3 = Pattern.compile("[^\u4e00-\u9fa5\\s]+\\.(aero|biz|cc|club|cn|co|com|coop|design|edu|fun|gov|group|hk|html|idv|info|ink|int|im|is|jp|kim|la|link|live|ltd|me|mil|mobi|museum|name|net|online|org|pro|pub|pw|ren|red|rocks|shop|site|so|space|store|tech|top|tw|tv|us|vip|wang|wiki|work|xin|xyz)(/)?");
                if (pattern3.matcher(url).find()) {
                    return true;
                }
                final Pattern pattern4 = Pattern.compile("^\\d+\\.\\d+\\.\\d+\\.\\d+");
                if (pattern4.matcher(url).find()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String ensureHttpPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            // The prefix test is case-sensitive; a null or empty url is returned unchanged.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://") && !url.startsWith("file:///") && !url.startsWith("magnet:?")) {
                url = "http://" + url;
            }
        }
        return url;
    }

    public static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Thunder and magnet links, and ftp URLs not ending in a slash, count as media without any
        // look at the path.
        boolean isVideo = LinkTypeChecker.isThunderLink(url) || LinkTypeChecker.isMagnetLink(url) || (!TextUtils.isEmpty(url) && url.startsWith("ftp://") && !url.endsWith("/"));
        if (isVideo) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            if (Arrays.asList("ftp", "http", "https").contains(uri.getScheme())) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    String ext = FileUtils.getExtension(path, true);
                    if (videoExtensions.contains(ext)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    public static String buildGoogleSearchUrl(String phrase) {
        String query = UrlCodec.encode(phrase, "UTF-8");
        return "https://www.google.com/search?q=" + query + "&ie=utf-8&oe=utf-8";
    }
}
