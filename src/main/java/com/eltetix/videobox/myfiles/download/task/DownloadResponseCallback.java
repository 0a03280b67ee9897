/*
 * Handles the OkHttp result of a FileDownloader's request. It reads Content-Length, writes the
 * body into the downloader's temp file at its range offset, and gives the finished file its final
 * name. It writes straight into the downloader's package-level fields (totalSize, downloadedBytes,
 * finalFile), which scheduleProgress and the listener later read, and ends each path by calling
 * finish.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class DownloadResponseCallback implements Callback {

    final FileDownloader downloader;
    final String url;

    DownloadResponseCallback(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A transport failure is reported as an error, so the listener gets onError with the
        // exception message.
        downloader.finish(false, true,
                "IOException - " + e.getMessage());
    }

    @SuppressWarnings("MagicNumber")
    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) {
        boolean success = false;
        // Stays true for a missing body, a missing temp file or a status other than 200 or 206,
        // which ends in onError with the status code.
        boolean error = true;

        final int code = response.code();

        downloader.scheduleProgress();

        ResponseBody body = response.body();

        if (body != null && downloader.tempFile != null
                && (code == HttpURLConnection.HTTP_OK
                || code == HttpURLConnection.HTTP_PARTIAL)) {

            long start = downloader.rangeStart;

            final String cl = response.header("Content-Length", "");
            boolean hasLength = false;
            if (!TextUtils.isEmpty(cl))
                try {
                    downloader.totalSize = Long.parseLong(cl);
                    hasLength = true;
                } catch (Throwable ignore) {
                }

            // For 206 the length covers only the remaining range, so the range start is added:
            // start 4,000 plus length 6,000 gives a total of 10,000.
            if (hasLength && code == HttpURLConnection.HTTP_PARTIAL)
                downloader.totalSize = (downloader.rangeStart + downloader.totalSize);

            downloader.downloadedBytes = 0L;

            success = FileDownloader.writeResponse(body, downloader.tempFile, start,
                    new FileDownloader.ProgressCallback() {
                        public final void onProgress(long p) {
                            // Progress counts from the file start: 2,500 bytes written after a
                            // range start of 4,000 reports 6,500.
                            downloader.downloadedBytes = (p
                                    + downloader.rangeStart);
                            downloader.scheduleProgress();
                        }
                    });
            // Once the body was handled, a failed write ends in onFailure rather than onError.
            error = false;

            if (success) {
                File dir = downloader.tempFile;
                String name = downloader.fileName;
                if (TextUtils.isEmpty(name))
                    name = DownloadFiles.getFileNameFromUrl(downloader.url);

                String finalName = name;
                File targetFile = null;
                if (!TextUtils.isEmpty(finalName))
                    targetFile = DownloadFiles.moveToUniqueFile(dir, new File(dir.getParentFile(), finalName));

                boolean hasFile = (targetFile != null);
                if (hasFile)
                    downloader.finalFile = targetFile;
            }

        }

        // Closes the response to release the connection before the outcome is posted.
        response.close();
        downloader.finish(success, error,
                "HTTPStatusCode - " + code);
    }
}
