/*
 * Holds the files to share, their title, and whether the app's own APK should be sent along with
 * them.
 */
package com.xl.share.model;

import com.xl.share.ShareFiles;
import com.xl.share.ShareStats;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频或图片分享
 */
public final class ShareFileInfo implements ShareInfo {

    public boolean shouldShareApk;
    public String title;
    public String mainUrl;
    /**
     * buildTargets counts these paths; more than one path hides the targets that take a single
     * file.
     */
    public List<String> filePaths = new ArrayList<>();

    private ShareApkInfo apkInfo;

    public ShareStats.ReportParams content;

    @Override
    public final ShareStats.ReportParams getContent() {
        return content;
    }

    public final void addFilePath(String filePath) {
        filePaths.add(filePath);
    }

    /**
     * With shouldShareApk set, each call builds a fresh ShareApkInfo from ShareFiles and stores
     * it. Without the flag, the last stored value is returned, which is null until a call is made
     * with the flag set.
     */
    public final ShareApkInfo getApkInfo() {
        if (shouldShareApk) {
            ShareApkInfo info = new ShareApkInfo();
            info.appName = ShareFiles.appLabel;
            info.apkFilePath = ShareFiles.apkPath;
            info.officialUrl = "http://m.app.example";
            info.resourceType = "app";
            apkInfo = info;
        }
        return apkInfo;
    }

    @Override
    public final String toString() {
        return "ShareFileInfo{" +
                "mTitle='" + title + '\'' +
                ", mShareApkInfo=" + apkInfo +
                ", mShouldShareApk=" + shouldShareApk +
                '}';
    }
}
