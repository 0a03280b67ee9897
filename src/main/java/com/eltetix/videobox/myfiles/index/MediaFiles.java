/*
 * Classifies file names by extension as video or audio, rejects hidden entries, and rejects paths
 * whose segments name cache, system or sound folders. The scan tasks call these checks on every
 * candidate file or folder. normalizePath gives directory paths a leading and trailing slash.
 */
package com.eltetix.videobox.myfiles.index;

import android.text.TextUtils;

import com.eltetix.app.common.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

public final class MediaFiles {

    /**
     * Entries keep the leading dot, so a lookup matches only an extension that includes the dot.
     */
    private static String[] VIDEO_EXTENSIONS = {".avi", ".asf", ".wmv", ".mp4", ".3gp", ".mkv",
            ".flv", ".rmvb", ".rm", ".asx", ".mpg", ".mpeg", ".m4v", ".mov", ".f4v", ".ts", ".3g2", ".vob",
            ".tp", ".m2v", ".vp6", ".amv", ".m2ts", ".ogv", ".pva", ".qt", ".vdat", ".webm", ".sv",};

    private static HashSet<String> VIDEO_EXTENSION_SET = new HashSet<>(Arrays.asList(VIDEO_EXTENSIONS));

    private static String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".flac", ".ape", ".aac", ".ogg", ".m4a"};

    private static HashSet<String> AUDIO_EXTENSION_SET = new HashSet<>(Arrays.asList(AUDIO_EXTENSIONS));

    public static boolean isVideoFile(String uri, long fileSize) {
        String extension = FileUtils.getExtension(uri, true);
        //.ts文件小于10MB时忽略
        if (".ts".equalsIgnoreCase(extension)) {
            // A .ts file skips the hidden-name and extension-set checks: a file of 10485760 bytes
            // (10 MB) passes, and one byte less fails.
            return fileSize >= 10 * 1024 * 1024;
        }
        return !TextUtils.isEmpty(extension)
                && VIDEO_EXTENSION_SET.contains(extension.toLowerCase())
                && !uri.startsWith(".") && fileSize >= 0;
    }

    public static boolean isAudioPath(String uri) {
        // Long.MAX_VALUE always passes the size check, so only the name decides.
        return isAudioFile(uri, Long.MAX_VALUE);
    }

    public static boolean isAudioFile(String uri, long fileSize) {
        String extension = FileUtils.getExtension(uri, true);
        return !TextUtils.isEmpty(extension)
                && AUDIO_EXTENSION_SET.contains(extension.toLowerCase())
                && !uri.startsWith(".") && fileSize >= 0;
    }

    public static boolean isScannable(File file) {
        String name = file.getName();
        if (name.toLowerCase().startsWith(".")) {
            return false;
        }
        String path = file.getPath();
        return isPathAllowed(path);
    }

    public static boolean isPathAllowed(String path) {
        path = path.toLowerCase();
        // Matches any segment that contains one of the words after its slash. After lowercasing,
        // '/sdcard/MyCache/a' and '/system_dump' are both rejected. A first segment without a
        // leading slash is never examined.
        return !Pattern.compile("/[^/]*(cache|system|ringtone|notification|alarm)").matcher(path).find();
    }

    public static boolean isMediaFile(String name, long fileSize) {
        // A .nomedia name counts as media so that the directory filter in ScanPathTask keeps it
        // and the scan can detect it.
        return (".nomedia").equals(name) || isVideoFile(name, fileSize) || isAudioFile(name, fileSize);
    }

    /**
     * Example: 'sdcard\Movies' on a backslash system with isDirectory true becomes
     * '/sdcard/Movies/'. A file path gets no trailing slash.
     */
    static String normalizePath(String path, boolean isDirectory) {
        if (java.io.File.separatorChar != '/') {
            path = path.replace(java.io.File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/") && isDirectory) {
            path = path + "/";
        }
        return path;
    }
}
