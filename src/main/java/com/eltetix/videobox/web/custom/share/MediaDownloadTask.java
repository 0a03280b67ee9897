/*
 * Downloads the media URL of a share into a ShareFiles folder under the app cache, and reports
 * progress and the outcome through the MediaDownloader it was given. run builds a file name from a
 * hash of the URL plus an extension taken from the media type. It then resets the downloader's
 * counters and enqueues an OkHttp GET. The response arrives off the main thread, so progress is
 * posted to ShareHelper's main-thread handler while writeToFile streams the body. Each outcome
 * shown (a bad URL, a network failure, a response) ends in downloader.onFinished.
 */
package com.eltetix.videobox.web.custom.share;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.util.HashUtil;
import com.eltetix.x.common.net.volley.NetworkClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the media file of a share into the cache folder.
 */
public final class MediaDownloadTask implements Runnable {
    final MediaDownloader downloader;

    public MediaDownloadTask(MediaDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        final String url = downloader.shareInfo.url;
        // Hashing the URL gives the same name for the same URL, so sharing one URL twice reuses
        // and overwrites one file.
        final String hashName = HashUtil.hash(downloader.shareInfo.url.getBytes());
        final String mediaType = downloader.shareInfo.mediaType;
        String extension = "";
        // The extension comes from the media type, compared ignoring case: "gif" gives gif,
        // "image" gives jpg, and anything else gives mp4; for example mediaType "IMAGE" yields
        // "<hash>.jpg".
        if ("gif".equalsIgnoreCase(mediaType)) {
            if (TextUtils.isEmpty("")) {
                extension = "gif";
            }
        } else if ("image".equalsIgnoreCase(mediaType)) {
            if (TextUtils.isEmpty("")) {
                extension = "jpg";
            }
        } else if (TextUtils.isEmpty("")) {
            extension = "mp4";
        }
        final String mediaName = hashName + "." + extension.toLowerCase();
        File dir = null;
        // The external cache is tried when storage is mounted or built in; getExternalCacheDir can
        // still return null, and the next check then falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            dir = ThunderApplication.getAppContext().getExternalCacheDir();
        }
        if (dir == null) {
            dir = ThunderApplication.getAppContext().getCacheDir();
        }
        downloader.file = new File(new File(dir, "ShareFiles"), mediaName);
        // These fields are shared with the progress runnable and the dialog, so they start from
        // zero on every run; firstUpdate true makes the first progress post immediate.
        downloader.downloadedBytes = 0;
        downloader.totalBytes = 0;
        downloader.firstUpdate = true;
        Request.Builder request = null;
        // Request.Builder.url throws for a null or malformed URL; request then stays null and the
        // download fails at once through onFinished(false).
        try {
            request = new Request.Builder().url(url).method("GET", (RequestBody) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request == null) {
            downloader.onFinished(false);
            return;
        }
        downloader.call = NetworkClient.getOkHttpClient().newCall(request.build());

        downloader.call.enqueue(new Callback() {
            @Override
            public final void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloader.onFinished(false);
            }

            @Override
            public final void onResponse(@NonNull Call call, @NonNull Response response) {
                // Posts a progress update on the main thread before the body is read.
                // downloadedBytes is still 0 here, so firstUpdate stays true, the delay is 0, and
                // the dialog shows its loading text. The runnable is created once and shared with
                // writeToFile.
                if (downloader.callback != null || downloader.cancelled) {
                    final long delay = downloader.firstUpdate ? 0 : 1000;
                    if (downloader.downloadedBytes > 0) {
                        downloader.firstUpdate = false;
                    }
                    if (downloader.progressRunnable == null) {
                        downloader.progressRunnable = new Runnable() {
                            @Override
                            public final void run() {
                                ShareHelper.ShareHolder.instance.handler.removeCallbacks(this);
                                if (downloader.callback != null && !downloader.cancelled) {
                                    downloader.callback.onProgress(downloader.downloadedBytes, downloader.totalBytes);
                                }
                            }
                        };
                    }
                    ShareHelper.ShareHolder.instance.handler.postDelayed(downloader.progressRunnable, delay);
                }

                boolean success = false;
                ResponseBody body = response.body();
                // Only a 200 response with a body is written; any other status counts as failure.
                // A missing or non-numeric Content-Length leaves totalBytes at 0, so the dialog
                // shows loading text instead of a percentage.
                if (body != null && downloader.file != null && response.code() == 200) {
                    final String contentLength = response.header("Content-Length", "");
                    if (!TextUtils.isEmpty(contentLength)) {
                        try {
                            downloader.totalBytes = Long.parseLong(contentLength);
                        } catch (Throwable ignored) {
                        }
                    }

                    success = downloader.writeToFile(body, downloader.file);
                }
                // Closing the response releases the body stream before the result is reported;
                // onFinished then cancels any queued progress post.
                response.close();
                downloader.onFinished(success);
            }
        });
    }
}
