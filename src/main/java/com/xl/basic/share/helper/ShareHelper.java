package com.xl.basic.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xl.share.ShareIntents;

import java.util.List;

/**
 * Share helpers of the player's share screen: install checks, text to one app, and the file
 * shares to SHAREit run off the main thread (ShareIntents does the intents).
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shareText(Context context, String text, String pkgName) {
        return ShareIntents.shareText(context, pkgName, text, null);
    }

    /** Shares several files to one app; the callback hears whether a share was started. */
    public static final class ShareFilesTask implements Runnable {
        private final List<String> paths;
        private final String pkgName;
        private final Activity activity;
        private final ShareIntents.ResultCallback<Boolean> callback;

        public ShareFilesTask(List<String> paths, String pkgName, Activity activity, ShareIntents.ResultCallback<Boolean> callback) {
            this.paths = paths;
            this.pkgName = pkgName;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onResult(ShareIntents.shareFiles(activity, pkgName, null, paths));
        }
    }

    /** Shares one file to one app; the callback hears whether a share was started. */
    public static final class ShareFileTask implements Runnable {
        private final String pkgName;
        private final String path;
        private final Activity activity;
        private final ShareIntents.ResultCallback<Boolean> callback;

        public ShareFileTask(String pkgName, String path, Activity activity, ShareIntents.ResultCallback<Boolean> callback) {
            this.pkgName = pkgName;
            this.path = path;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onResult(ShareIntents.shareFile(activity, pkgName, null, path));
        }
    }
}
