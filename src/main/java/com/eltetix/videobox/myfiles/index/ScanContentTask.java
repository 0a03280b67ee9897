/*
 * Reads video and audio entries from the MediaStore external collections, checks each row against
 * the file on disk, fills pooled ScanItem records and publishes them in one batch. start2 runs
 * synchronously on the caller's thread. It resets the inherited state, runs the video query and
 * then the audio query, appends the audio items after the video items, publishes only when
 * something was found, and then marks the task finished. Both queries skip rows whose path is not
 * a regular file, is too deep, lies under a disallowed directory, has no size or has zero
 * duration.
 */
package com.eltetix.videobox.myfiles.index;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

final class ScanContentTask extends ScanTask<ScanContentTask> {
    /**
     * 路径按 "/" 拆分后的段数不超过 10
     */
    private static boolean isWithinDepth(String uri) {
        // Example: '/storage/emulated/0/Movies/a.mp4' splits into six parts, counting the empty
        // part before the first slash, so it passes. split drops trailing empty parts.
        return uri.split("/").length - 5 <= 5;
    }

    ScanContentTask(@NonNull FileRecordPool environment) {
        super(environment);
    }

    @Override
    public final void start2() {

        Context context = ThunderApplication.getAppContext();

        // Clears items left from an earlier run, because publish appends to results.
        super.results.clear();
        super.running = false;
        super.finished = false;
        DebugLog.log("ScanContentTask start()");

        ContentResolver cr = context.getContentResolver();

        ArrayList<ScanItem> taskItems = queryVideos(cr);

        ArrayList<ScanItem> audioItems = queryAudios(cr);

        taskItems.addAll(audioItems);

        // The callback is not invoked for an empty scan.
        if (taskItems.size() > 0) {
            super.publish(taskItems);
        }

        // finished is set even when a query failed, because failures are caught inside the query
        // methods.
        super.finished = true;
    }

    @NonNull
    private ArrayList<ScanItem> queryVideos(ContentResolver cr) {
        ArrayList<com.eltetix.videobox.myfiles.index.ScanItem> result = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows come back ordered by DATE_MODIFIED ascending. All columns are fetched because
            // the loop reads several of them by name.
            c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // The cheap path checks run before the file size is read from disk.
                    if (FileUtils.isRegularFile(path) && isWithinDepth(path)) {
                        File file = new File(path);
                        // Only the parent directory is checked, so a file whose own name contains
                        // a keyword such as cache is still accepted.
                        if (!MediaFiles.isPathAllowed(file.getParent())) {
                            continue;
                        }
                        final long fileSize = FileUtils.getFileSize(file);
                        // Sizes of zero or below are skipped. The size must be read before
                        // isVideoFile, which requires .ts files to be at least 10 MB.
                        if (fileSize <= 0) {
                            continue;
                        }
                        if (MediaFiles.isVideoFile(path, fileSize)) {
                            // Records come from the shared FileRecordPool passed to the
                            // constructor.
                            com.eltetix.videobox.myfiles.index.ScanItem item = this.environment.obtain();
                            item.uri = path;
                            item.title = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                            item.size = fileSize;
                            long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            // A duration of zero drops the row even though the file exists on
                            // disk.
                            if (duration == 0) {
                                continue;
                            }
                            item.duration = duration;
                            item.width = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                            item.height = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                            long lastModified = file.lastModified();
                            // File.lastModified returns 0 when the time cannot be read.
                            // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to give
                            // milliseconds.
                            if (lastModified == 0) {
                                lastModified = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000;
                            }
                            item.modifiedTime = lastModified;
                            // When DISPLAY_NAME is null or empty, the on-disk file name is used
                            // instead.
                            if (TextUtils.isEmpty(item.title)) {
                                item.title = file.getName();
                            }
                            // 1 = 视频
                            item.type = 1;
                            result.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop but keeps the records collected so far.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @NonNull
    private ArrayList<ScanItem> queryAudios(ContentResolver cr) {
        ArrayList<com.eltetix.videobox.myfiles.index.ScanItem> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_MODIFIED);
            // A null cursor yields an empty list, and the finally block still runs.
            if (c == null) {
                return result;
            }
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // The extension test comes before the size read here, unlike the video query,
                // because audio has no size rule.
                if (FileUtils.isRegularFile(path) && MediaFiles.isAudioPath(path) && isWithinDepth(path)) {
                    File file = new File(path);
                    if (!MediaFiles.isPathAllowed(file.getParent())) {
                        continue;
                    }
                    final long fileSize = FileUtils.getFileSize(file);
                    if (fileSize <= 0) {
                        continue;
                    }
                    com.eltetix.videobox.myfiles.index.ScanItem item = this.environment.obtain();
                    item.uri = path;
                    item.title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    item.size = fileSize;
                    long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    if (duration == 0) {
                        continue;
                    }
                    item.duration = duration;
                    long lastModified = file.lastModified();
                    if (lastModified == 0) {
                        lastModified = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000;
                    }
                    item.modifiedTime = lastModified;
                    String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // An artist equal to '<unknown>', in any letter case, leaves artist unset.
                    if (!("<unknown>").equalsIgnoreCase(artist)) {
                        item.artist = artist;
                    }
                    if (TextUtils.isEmpty(item.title)) {
                        item.title = file.getName();
                    }
                    // 2 = 音频
                    item.type = 2;
                    result.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
