/*
 * Sorts a file name, path or URL into a category. getCategory first treats an absolute path that
 * names an existing directory as E_XLDIR_CATEGORY. Otherwise it takes the extension from
 * getExtension and looks it up in the video set, then the music set, then checks for torrent.
 * isPlayable accepts only the video and music results. The two extension sets are filled once at
 * class load and matched against the lower-cased extension.
 */
package com.eltetix.x.common.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File categories by file name extension (a URL's path counts as a name).
 */
public final class FileTypeUtils {

    public enum FileCategory {
        E_OTHER_CATEGORY,
        E_VIDEO_CATEGORY,
        E_MUSIC_CATEGORY,
        E_TORRENT_CATEGORY,
        E_XLDIR_CATEGORY
    }

    private static final Set<String> VIDEO_EXTS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "flv", "f4v", "wmv", "asf",
            "rm", "rmvb", "mpg", "mpeg", "ts", "m3u8", "vob"));
    private static final Set<String> MUSIC_EXTS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma", "amr", "ape", "opus", "mid"));

    private FileTypeUtils() {
    }

    /**
     * An existing directory is E_XLDIR_CATEGORY; otherwise the extension decides.
     */
    public static FileCategory getCategory(String name) {
        if (TextUtils.isEmpty(name)) {
            return FileCategory.E_OTHER_CATEGORY;
        }
        // Only names starting with "/" reach the file system, so URLs and bare names are never
        // checked on disk.
        if (name.startsWith("/") && new File(name).isDirectory()) {
            return FileCategory.E_XLDIR_CATEGORY;
        }
        String ext = getExtension(name);
        if (VIDEO_EXTS.contains(ext)) {
            return FileCategory.E_VIDEO_CATEGORY;
        }
        if (MUSIC_EXTS.contains(ext)) {
            return FileCategory.E_MUSIC_CATEGORY;
        }
        if ("torrent".equals(ext)) {
            return FileCategory.E_TORRENT_CATEGORY;
        }
        return FileCategory.E_OTHER_CATEGORY;
    }

    public static boolean isPlayable(String name) {
        FileCategory category = getCategory(name);
        return category == FileCategory.E_VIDEO_CATEGORY || category == FileCategory.E_MUSIC_CATEGORY;
    }

    /**
     * The lower-case extension without the dot; query and fragment of a URL are ignored.
     */
    private static String getExtension(String name) {
        String s = name;
        // The query is cut before the fragment, so a/b.MP4?x=1#t becomes a/b.MP4 and gives "mp4".
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = s.lastIndexOf('/');
        int dot = s.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, as in a.b/file, so that name has no
        // extension; a trailing dot gives "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return s.substring(dot + 1).toLowerCase(Locale.US);
    }
}
