package com.eltetix.videobox.web.custom.share;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.codec.HashUtil;
import com.eltetix.x.common.net.http.HttpClientProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.aa;
import okhttp3.f;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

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
        final String hashName = HashUtil.hash(downloader.shareInfo.url.getBytes());
        final String mediaType = downloader.shareInfo.mediaType;
        String extension = "";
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
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            dir = ThunderApplication.getInstance().getExternalCacheDir();
        }
        if (dir == null) {
            dir = ThunderApplication.getInstance().getCacheDir();
        }
        downloader.file = new File(new File(dir, "ShareFiles"), mediaName);
        downloader.downloadedBytes = 0;
        downloader.totalBytes = 0;
        downloader.firstUpdate = true;
        new StringBuilder("Start downloadMediaFile: url = ").append(url).append("| name = ").append(mediaName);
        x.a request = null;
        try {
            request = new x.a().a(url).a("GET", (y) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request == null) {
            downloader.onFinished(false);
            return;
        }
        downloader.call = w.a(HttpClientProvider.getClient(), request.a(), false);

        downloader.call.a(new f() {
            @Override
            public final void a(@NonNull IOException e) {
                final String TAG = MediaDownloader.TAG;
                new StringBuilder("onFailure downloadMediaFile: url = ").append(url);
                downloader.onFinished(false);
            }

            @Override
            public final void a(@NonNull z response) {
                final String TAG = MediaDownloader.TAG;
                new StringBuilder("onResponse downloadMediaFile: url = ").append(url).append("| statusCode = ").append(response.c);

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
                aa body = response.g;
                if (body != null && downloader.file != null && response.c == 200) {
                    final String contentLength = response.a("Content-Length", "");
                    if (!TextUtils.isEmpty(contentLength)) {
                        try {
                            downloader.totalBytes = Long.parseLong(contentLength);
                        } catch (Throwable ignored) {
                        }
                    }

                    success = downloader.writeToFile(body, downloader.file);
                }
                downloader.onFinished(success);
            }
        });
    }
}
