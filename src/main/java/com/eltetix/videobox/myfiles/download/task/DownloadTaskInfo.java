/*
 * Mutable state of one download task built around its stored DownloadInfo record: status,
 * progress, retry and error counts, playback data and speed. Its fields are public or
 * package-level and are read and written directly rather than through accessors.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.common.database.model.DownloadInfo;
import com.eltetix.x.common.util.FileTypeUtils;
import com.eltetix.x.common.util.task.TaskCallback;

public final class DownloadTaskInfo {
    @NonNull
    public final DownloadInfo info;
    public int status;
    public String defaultName;
    public long downloadedBytes;
    boolean paused;
    long resumeOffset;
    public TaskCallback callback;
    public int retryCount;
    public int errorCode;
    public long lastActiveTime;
    long lastCheck;
    public boolean fileMissing;
    public FileTypeUtils.FileCategory category;
    long lastPlayTime;
    public int duration;
    public int playbackPosition;
    public long speed;

    public DownloadTaskInfo(@NonNull DownloadInfo info) {
        this.downloadedBytes = 0L;
        this.paused = false;
        this.resumeOffset = 0L;
        this.callback = null;
        this.retryCount = 0;
        this.errorCode = 0;
        this.lastActiveTime = 0L;

        this.info = info;
    }

    public final long getId() {
        return this.info.getId();
    }

    /**
     * Prefers the record's title and falls back to defaultName, which is null unless set.
     */
    public final String getFileName() {
        String title = this.info.getTitle();
        return TextUtils.isEmpty(title) ? defaultName : title;
    }
}
