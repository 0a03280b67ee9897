/*
 * Static helpers for naming downloaded files: they replace a fixed set of characters in a name,
 * take the last path segment of a URL, name a temp file by a hash of its URL, and rename a
 * finished file to a path that does not yet exist.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.net.Uri;
import android.text.TextUtils;

import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.common.util.HashUtil;

import java.io.File;
import java.util.regex.PatternSyntaxException;

public abstract class DownloadFiles {

    public static String sanitizeFileName(String name) {
        String sanitized = null;
        try {
            if (!TextUtils.isEmpty(name))
                sanitized = name.replaceAll("[/:：*?|\"<>“”!！？]", "_");
        } catch (PatternSyntaxException | NullPointerException e) {
            e.printStackTrace();
        }
        // Returns the replaced name if replacement ran; otherwise a null or empty input gives ""
        // and any other input comes back unchanged.
        return sanitized == null ? TextUtils.isEmpty(name) ? "" : name : sanitized;
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            try {
                String fileName = Uri.parse(url).getLastPathSegment();
                // A last segment that is empty or still holds a slash gives "", as does any parse
                // exception.
                return !TextUtils.isEmpty(fileName) && !fileName.contains("/") ? fileName : "";
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static File getTempFile(File saveDir, String url) {
        // The temp name depends only on the URL, so the same URL maps to the same .vbdl file in
        // saveDir.
        final String tempFileName = HashUtil.hash(url.getBytes()) + ".vbdl";
        return new File(saveDir, tempFileName);
    }

    public static File moveToUniqueFile(File file, File targetFile) {
        if (targetFile.exists()) {
            int i = 1;
            String baseName = FileUtils.getFileName(targetFile);
            String extension = "";
            // Splits at the last dot, so "clip.tar.mp4" gives base "clip.tar" and extension
            // ".mp4".
            final int idx = baseName.lastIndexOf(".");
            if (idx != -1) {
                extension = baseName.substring(idx);
                baseName = baseName.substring(0, idx);
            }

            // Tries base-1.ext up to base-999.ext; if all of them exist, targetFile stays the
            // taken path.
            while (i < 1000) {
                final String newName = baseName + '-' + i + extension;
                final File newFile = new File(targetFile.getParentFile(), newName);
                if (!newFile.exists()) {
                    targetFile = newFile;
                    break;
                }

                ++i;
            }
        }

        // Returns null when no free name was found or the rename failed.
        return targetFile.exists() ? null : (file.renameTo(targetFile) ? targetFile : null);
    }
}
