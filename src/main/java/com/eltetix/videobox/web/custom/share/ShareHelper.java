package com.eltetix.videobox.web.custom.share;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the media downloader of the current share and the main thread handler its callbacks run on.
 */
public final class ShareHelper {
    public MediaDownloader downloader;
    Handler handler = new Handler(Looper.getMainLooper());

    public final void setDownloadCallback(MediaDownloader.Callback downloadCallback) {
        if (downloader != null) {
            downloader.callback = downloadCallback;
        }
    }

    public static final class ShareHolder {
        public static ShareHelper instance = new ShareHelper();
    }
}
