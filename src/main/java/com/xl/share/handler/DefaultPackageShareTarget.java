/*
 * Sends shared content straight to the one app package given to the constructor; shareItTarget,
 * xenderTarget and bluetoothTarget use it. Files and APKs are always handed over as files, and the
 * outcome goes to onShareIntent. Links are either reported through ShareReporter first and shared
 * from its callback, or shared at once when reporting is off. Each method returns true only when
 * the result will arrive later from the report callback.
 */
package com.xl.share.handler;

import android.content.Context;
import android.content.Intent;

import com.xl.share.ShareIntents;
import com.xl.share.ShareReporter;
import com.xl.share.ShareUrlFactory;
import com.xl.share.model.ShareApkInfo;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareUriInfo;

/**
 * 常规分享图片或视频
 */
public final class DefaultPackageShareTarget extends ShareHandler {

    /**
     * The constructor always replaces this initial value, so the package passed there decides
     * where every share goes.
     */
    String packageName = "cn.xender";

    public DefaultPackageShareTarget(String pkgName) {
        packageName = pkgName;
    }

    @Override
    protected final boolean handleFileInfo(Context context, ShareFileInfo shareFileInfo, ShareCallback callback) {
        boolean intent;
        // The APK joins the file list only when shouldShareApk is set and getApkInfo returns info.
        // getApkInfo rebuilds that info from ShareFiles on each call. The path is appended to
        // shareFileInfo's own filePaths list, so that list keeps the extra entry afterwards.
        if (!shareFileInfo.shouldShareApk || shareFileInfo.getApkInfo() == null) {
            intent = ShareIntents.shareFiles(context, packageName, shareFileInfo.title, shareFileInfo.filePaths);
        } else {
            shareFileInfo.addFilePath(shareFileInfo.getApkInfo().apkFilePath);
            intent = ShareIntents.shareFiles(context, packageName, shareFileInfo.title, shareFileInfo.filePaths);
        }
        callback.onShareIntent(intent);
        return false;
    }

    @Override
    protected final boolean handleLinkInfo(final Context context, final ShareUriInfo shareLink, final ShareCallback callback) {
        if (shareLink.enabled) {
            ShareReporter.reportShareLink(ShareUrlFactory.create(packageName), shareLink, new ShareReporter.ShareReportCallback() {
                @Override
                public void onResult(ShareReporter.ShareReportResponse resp) {
                    boolean handle = false;
                    //生成成功，进行分享
                    if (resp != null && resp.isSuccess()) {
                        handle = ShareIntents.shareText(context, packageName, resp.shareUrl, resp.shareText);
                    }
                    callback.onComplete();
                    callback.onShareResult(handle);
                }
            });

            return true;

        } else {
            //不需要上报的直接分享uri
            boolean handle = ShareIntents.shareText(context, packageName, shareLink.uri, shareLink.title);
            callback.onComplete();
            callback.onShareResult(handle);
            return false;
        }
    }

    @Override
    protected final boolean handleApkInfo(Context context, ShareApkInfo shareApkInfo, ShareCallback callback) {
        boolean intent = ShareIntents.shareFile(context, packageName, shareApkInfo.appName, shareApkInfo.apkFilePath);
        callback.onShareIntent(intent);
        return false;
    }
}
