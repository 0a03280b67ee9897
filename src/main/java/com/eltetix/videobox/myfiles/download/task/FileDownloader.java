/*
 * Downloads one URL into a temp file and reports to a Listener through a Handler, which defaults
 * to the main looper. DownloadResponseCallback fills the byte counters, calls scheduleProgress
 * while data arrives and ends with finish, which drops pending progress and posts one of
 * onSuccess, onError or onFailure. Progress updates go through one reused Runnable that also
 * updates a SpeedTracker. cancel stops progress posts and cancels the OkHttp call.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.ResponseBody;

public final class FileDownloader {
    private final String taskKey;
    String url;
    File tempFile;
    File finalFile;
    String fileName;
    boolean cancelled;
    boolean running;
    Handler handler;
    Listener listener;
    Runnable progressRunnable;
    long rangeStart;
    long downloadedBytes;
    long totalSize;
    /**
     * True until progress is scheduled with downloadedBytes above zero; until then updates post
     * with no delay.
     */
    boolean immediateProgress = true;
    SpeedTracker speedTracker = new SpeedTracker();
    Call call;

    public interface ProgressCallback {
        void onProgress(long downloadedBytes);
    }

    public interface Listener {
        void onProgress(long downloadedBytes, long totalBytes);

        void onFailure();

        void onError(String error);

        void onSuccess(FileDownloader downloader);
    }

    public static final class DownloaderBuilder {
        String url;
        String name;
        File saveDir;
        String fileName;
        Handler handler;
        Listener listener;

        public DownloaderBuilder(String name) {
            this.name = name;
        }
    }

    FileDownloader(String taskKey, String url,
                           File tempFile, Handler handler) {
        this.taskKey = taskKey;
        this.url = url;
        this.tempFile = tempFile;
        this.finalFile = null;
        // A null handler means all callbacks run on the main looper.
        this.handler = ((handler == null)
                ? new Handler(Looper.getMainLooper()) : handler);
    }

    /**
     * Setting cancelled first makes an already posted progress run skip the listener.
     */
    public final void cancel() {
        cancelled = true;
        if (progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    final void finish(boolean success, boolean hasError, String errorMsg) {
        if (progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
        // The outcome is posted even after cancel; success is checked before hasError.
        handler.post(new Runnable() {
            public final void run() {
                if (listener != null)
                    if (success)
                        listener.onSuccess(FileDownloader.this);
                    else if (hasError)
                        listener.onError(errorMsg);
                    else {
                        listener.onFailure();
                    }
            }
        });
    }

    // Posts a progress update: at once until the first bytes have arrived, then one second later.
    void scheduleProgress() {
        if (listener != null || cancelled) {
            long delay = immediateProgress ? 0L : 1000L;
            if (downloadedBytes > 0L)
                immediateProgress = false;
            // Created once and reused, so one removeCallbacks in cancel, finish or run removes
            // every pending post of it.
            if (progressRunnable == null)
                progressRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        // Drops other pending posts of itself, so repeated scheduling leaves at
                        // most one update waiting.
                        handler.removeCallbacks(this);
                        SpeedTracker tracker = speedTracker;
                        long downloaded = downloadedBytes;
                        long now = SystemClock.elapsedRealtime();
                        tracker.currentBytes = downloaded;
                        // Speed is bytes per whole second since the sample start: 3,000,000 bytes
                        // over 2,500 ms gives seconds = 2 and a speed of 1,500,000.
                        long seconds = (now - tracker.sampleStartTime) / 1000L;
                        if (seconds >= 1L) {
                            tracker.speed = (tracker.currentBytes - tracker.sampleStartBytes) / seconds;
                            // After two or more seconds the sample restarts at the current count,
                            // so speed follows recent throughput.
                            if (seconds >= 2L) {
                                tracker.sampleStartBytes = tracker.currentBytes;
                                tracker.sampleStartTime = now;
                            }
                        }
                        tracker.lastUpdateTime = now;
                        // Reports the live downloadedBytes rather than the snapshot, and skips the
                        // listener after cancel.
                        if (listener != null && !cancelled)
                            listener.onProgress(downloadedBytes, totalSize);
                    }
                };
            handler.postDelayed(progressRunnable, delay);
        }
    }

    /**
     * Writes the body into targetFile from offset on, creating missing parent directories; returns
     * true only if the stream was read to its end without an IOException.
     */
    static boolean writeResponse(@NonNull ResponseBody responseBody, @NonNull File targetFile, long offset,
                                        ProgressCallback callback) {
        if (!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();
        long total = 0L;
        long lastCallbackTime = SystemClock.elapsedRealtime();
        InputStream inputStream = responseBody.byteStream();
        RandomAccessFile accessFile = null;
        try {
            // Mode "rwd" writes each content change synchronously to storage; a file that cannot
            // be opened makes the method return false.
            accessFile = new RandomAccessFile(targetFile, "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (accessFile == null)
            return false;
        else {
            boolean success = false;
            byte[] buffer = new byte[16384];
            int read;
            try {
                // Seeking keeps the bytes already on disk, so a 206 range continues where the
                // earlier write stopped.
                if (offset > 0L)
                    accessFile.seek(offset);
                while ((read = inputStream.read(buffer)) > 0) {
                    accessFile.write(buffer, 0, read);
                    total += read;
                    // Throttles progress callbacks in the loop to at most one per 500 ms.
                    if (SystemClock.elapsedRealtime() - lastCallbackTime > 500L) {
                        lastCallbackTime = SystemClock.elapsedRealtime();
                        callback.onProgress(total);
                    }
                }
                // A final callback reports the full total even when the last chunks fell inside
                // the throttle window.
                callback.onProgress(total);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                accessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }
    }
}
