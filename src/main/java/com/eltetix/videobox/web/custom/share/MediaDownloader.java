/*
 * Holds the state of one media download for a share and turns its result into callbacks on the
 * main thread. MediaDownloadTask sets file, the counters and call, and calls writeToFile and
 * onFinished from OkHttp's callback thread. Those fields are also read by the progress runnable
 * posted to ShareHelper's handler. The dialog can swap or clear callback at any time through
 * ShareHelper.setDownloadCallback. Every posted runnable reads callback when it runs, so a cleared
 * callback just gets no calls.
 */
package com.eltetix.videobox.web.custom.share;

import android.support.annotation.NonNull;

import com.xl.share.ShareStats;
import com.xl.share.model.ShareFileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Media file downloader
 */
public class MediaDownloader {
    static final String TAG = MediaDownloader.class.getSimpleName();
    H5ShareInfo shareInfo;
    Callback callback;

    File file;
    long downloadedBytes;
    long totalBytes;
    /**
     * True until the first progress post after bytes arrive; it makes that post immediate, and
     * every later post waits 1000 ms.
     */
    boolean firstUpdate = true;
    /**
     * One runnable is reused for every progress post, so removeCallbacks on it drops all queued
     * copies at once.
     */
    Runnable progressRunnable;
    public boolean cancelled;
    Call call;

    public MediaDownloader(H5ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Records the path even on failure (an empty string when no file was chosen) and cancels
     * queued progress. It then posts the result to the main thread: success after 1000 ms, failure
     * at once.
     */
    final void onFinished(boolean success) {
        shareInfo.filePath = file != null ? file.getAbsolutePath() : "";
        if (progressRunnable != null) {
            ShareHelper.ShareHolder.instance.handler.removeCallbacks(progressRunnable);
        }
        if (success) {
            ShareHelper.ShareHolder.instance.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    final String filePath = shareInfo.filePath;
                    final String title = shareInfo.title;
                    final String from = shareInfo.from;
                    // Builds the share payload from the downloaded file, the title, and the page's
                    // from value as main URL, with report params marking the resource type as
                    // "file".
                    ShareFileInfo shareFileInfo = new ShareFileInfo();
                    shareFileInfo.addFilePath(filePath);
                    shareFileInfo.title = title;
                    shareFileInfo.mainUrl = from;
                    ShareStats.ReportParams statsInfo = new ShareStats.ReportParams();
                    statsInfo.from = from;
                    statsInfo.url = "";
                    statsInfo.fileName = title;
                    statsInfo.resourceType = "file";
                    shareFileInfo.content = statsInfo;

                    // If the callback was cleared during the delay, the result is dropped.
                    if (callback != null) {
                        callback.onSuccess(shareFileInfo, shareInfo);
                    }
                }
            }, 1000);
        } else {
            ShareHelper.ShareHolder.instance.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Streams the body into file in 16 KB chunks. It returns true only if the read loop reached
     * the end of the stream without an IOException. The output is closed either way, and the input
     * is left for the caller's response.close. Parent folders are created first because ShareFiles
     * may not exist yet.
     */
    final boolean writeToFile(@NonNull ResponseBody body, @NonNull File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        long total = 0;
        downloadedBytes = 0;
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public final void onBytesRead(long bytes) {
                downloadedBytes = bytes;

                // Each chunk reposts progressRunnable, with delay 0 the first time and 1000 ms
                // after that. When one copy runs it removes all the other queued copies. With
                // chunks every 100 ms the dialog therefore updates about once a second rather than
                // ten times.
                if (callback != null || cancelled) {
                    final long delay = firstUpdate ? 0 : 1000;
                    if (downloadedBytes > 0) {
                        firstUpdate = false;
                    }
                    if (progressRunnable == null) {
                        progressRunnable = new Runnable() {
                            @Override
                            public final void run() {
                                ShareHelper.ShareHolder.instance.handler.removeCallbacks(this);
                                if (callback != null && !cancelled) {
                                    callback.onProgress(downloadedBytes, totalBytes);
                                }
                            }
                        };
                    }
                    ShareHelper.ShareHolder.instance.handler.postDelayed(progressRunnable, delay);
                }
            }
        };

        InputStream in = body.byteStream();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean success = false;
        // A file that cannot be opened means failure without reading any of the body.
        if (out == null) {
            return false;
        }
        byte[] buffer = new byte[16384];
        try {
            for (int len; (len = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, len);
                total += len;
                progressListener.onBytesRead(total);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Called on the main thread; totalBytes is 0 when the server sent no usable size.
     */
    public interface Callback {
        void onProgress(long progressBytes, long totalBytes);

        void onSuccess(ShareFileInfo shareFileInfo, H5ShareInfo shareInfo);

        void onFailure();
    }

    public interface ProgressListener {
        void onBytesRead(long pBytesRead);
    }
}
