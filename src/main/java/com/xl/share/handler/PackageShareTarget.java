/*
 * Shares files, links and APKs into the one app package passed to the constructor. Files are
 * shared directly and the outcome goes to onShareIntent. When reporting is enabled, links are
 * reported through ShareReporter and shared from its callback; otherwise they are shared at once
 * with their own uri and title. APKs are always reported first and then shared as a link whose URL
 * carries the info's source. The class and handleApkInfo are left non-final so a subclass can send
 * the APK file itself instead.
 */
package com.xl.share.handler;

import android.content.Context;
import android.content.Intent;

import com.eltetix.x.common.util.UrlCodec;
import com.xl.share.ShareIntents;
import com.xl.share.ShareReporter;
import com.xl.share.ShareUrlFactory;
import com.xl.share.model.ShareApkInfo;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareUriInfo;

import java.util.Collections;

/**
 * 通过指定包名的第三方应用分享
 */
public class PackageShareTarget extends ShareHandler {

    String packageName;

    public PackageShareTarget(String pkgName) {
        packageName = pkgName;
    }

    @Override
    protected final boolean handleFileInfo(Context context, ShareFileInfo shareFileInfo, ShareCallback callback) {
        boolean intent = ShareIntents.shareFiles(context, packageName, shareFileInfo.title, shareFileInfo.filePaths);
        callback.onShareIntent(intent);
        return false;
    }

    @Override
    protected final boolean handleLinkInfo(final Context context, final ShareUriInfo shareLink, final ShareCallback callback) {
        // enabled defaults to true in ShareUriInfo, so the link is reported unless the caller
        // turns it off.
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

            // Returning true tells the caller the result is pending; onComplete and onShareResult
            // then come only from the report callback.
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
    protected boolean handleApkInfo(final Context context, final ShareApkInfo shareApkInfo, final ShareCallback callback) {
        ShareReporter.reportShareLink(ShareUrlFactory.create(packageName), shareApkInfo, new ShareReporter.ShareReportCallback() {
            @Override
            public void onResult(ShareReporter.ShareReportResponse resp) {
                boolean handle = false;
                if (resp != null && resp.isSuccess()) {
                    // The URL from a successful response gets a pagefrom parameter set to
                    // shareApkInfo.source. It is then shared as text along with the response's
                    // text.
                    String shareUrl = UrlCodec.buildUrl(resp.shareUrl, Collections.singletonMap("pagefrom", shareApkInfo.source));
                    handle = ShareIntents.shareText(context, packageName, shareUrl, resp.shareText);
                }
                callback.onComplete();
                callback.onShareResult(handle);
            }
        });

        return true;
    }
}
