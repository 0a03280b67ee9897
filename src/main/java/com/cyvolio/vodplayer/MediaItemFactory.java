/*
 * Builds VodParam playback descriptions from a plain path, a generic Uri, or a content Uri read
 * through the ContentResolver. Each builder sets url, title, videoFrom and playType; the path and
 * content builders also fill size. Callers choose the builder by Uri scheme, and the content
 * builder returns a VodParam with no fields set when the query throws or returns no row.
 */
package com.cyvolio.vodplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvolio.vodplayer.param.VodParam;

import java.io.File;

public final class MediaItemFactory {
    public static VodParam fromPath(String path) {
        VodParam param = new VodParam();
        param.url = path;
        long length = 0L;

        // Size is the file length only when the path names an existing local file; any exception,
        // such as a security check, is swallowed and leaves size at 0, so remote URLs always get
        // 0.
        try {
            File file = new File(path);
            if(file.exists()) {
                length = file.length();
            }
        } catch (Exception ignored) {}

        param.size = length;
        // The title is the text after the last slash, e.g. "/sdcard/a.mp3" gives "a.mp3"; a path
        // ending in "/" yields an empty title.
        if(path.contains("/")) {
            param.title = path.substring(path.lastIndexOf("/") + 1);
        } else {
            param.title = path;
        }

        param.videoFrom = "default";
        // Network paths get playType 3 and everything else 1, matching fromUri (always 3) and
        // fromContentUri (always 1).
        if(path.startsWith("http://") || path.startsWith("https://")) {
            param.playType = 3;
        } else {
            param.playType = 1;
        }
        return param;
    }

    public static VodParam fromUri(Uri uri) {
        String filePath = null;
        VodParam item = new VodParam();
        item.url = uri.toString();
        String path = uri.getPath();

        // When the path is null or empty, or ends with the separator (e.g. "/music/"), filePath
        // stays empty and the title falls back to the whole getPath() value, which may itself be
        // null.
        if(!TextUtils.isEmpty(path)) {
            int lastIndexOfSeparator = path.lastIndexOf(File.separator);
            if(lastIndexOfSeparator >= 0) {
                filePath = lastIndexOfSeparator + 1 < path.length() ? path.substring(lastIndexOfSeparator + 1) : "";
            } else {
                filePath = "";
            }
        }

        if(TextUtils.isEmpty(filePath)) {
            item.title = uri.getPath();
        } else {
            item.title = filePath;
        }
        item.videoFrom = "default";
        item.playType = 3;
        return item;
    }

    public static VodParam fromContentUri(Context context, Uri uri) {
        String dataPath = "";
        String title = "";
        long size = 0L;
        String fileName = "";
        VodParam param = new VodParam();
        Cursor cursor = null;

        try {
            // A query failure is only logged; cursor stays null and the method returns the
            // unfilled VodParam.
            cursor = context.getContentResolver().query(uri, (String[])null, (String)null, (String[])null, (String)null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the first row is read; missing columns leave their defaults, so size stays 0
        // without a "_size" column.
        if(cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_display_name");
            if(columnIndex >= 0) {
                title = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("_size");
            if(columnIndex >= 0) {
                size = cursor.getLong(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("_data");
            // Without a "_data" column the url is the content Uri string itself, which then never
            // starts with "/" and skips the file-name fallback below.
            if(columnIndex >= 0) {
                dataPath = cursor.getString(columnIndex);
            } else {
                dataPath = uri.toString();
            }

            if(TextUtils.isEmpty(title)) {
                columnIndex = cursor.getColumnIndex("title");
                if(columnIndex >= 0) {
                    title = cursor.getString(columnIndex);
                }
            }

            // Fall back to the file name without its extension
            if(TextUtils.isEmpty(title) && dataPath != null && dataPath.startsWith("/")) {
                String[] segments = dataPath.split("/");
                if(segments.length > 0) {
                    fileName = segments[segments.length - 1];
                    // The dot must be past index 0, so "/x/song.mp3" gives "song" while "/x/.mp3"
                    // leaves the title empty.
                    columnIndex = fileName.lastIndexOf(".");
                    if(columnIndex > 0) {
                        title = fileName.substring(0, columnIndex);
                    }
                }
            }

            param.url = dataPath;
            param.title = title;
            param.size = size;
            param.videoFrom = "default";
            param.playType = 1;
        }

        if(cursor != null) {
            cursor.close();
        }

        return param;
    }

}
