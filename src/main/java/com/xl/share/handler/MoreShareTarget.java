/*
 * Handles the catch-all target, which is not tied to one app package. Files go through
 * ShareIntents.shareFiles without the info's title. Links and APKs follow the same
 * report-then-share flow as the package handlers, but share the text through shareTextDefault or
 * with a null package. A true return means the outcome arrives later through the ShareReporter
 * callback, which calls onComplete before onShareResult.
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
 * "更多"渠道的分享处理
 */
public final class MoreShareTarget extends ShareHandler {

    public MoreShareTarget() {
    }

    @Override
    protected final boolean handleFileInfo(Context context, ShareFileInfo shareFileInfo, ShareCallback callback) {
        boolean intent = ShareIntents.shareFiles(context, "", "", shareFileInfo.filePaths);
        callback.onShareIntent(intent);
        return false;
    }

    @Override
    protected final boolean handleLinkInfo(final Context context, final ShareUriInfo shareLink, final ShareCallback callback) {
        if (shareLink.enabled) {
            ShareReporter.reportShareLink(ShareUrlFactory.create(""), shareLink, new ShareReporter.ShareReportCallback() {
                @Override
                public void onResult(ShareReporter.ShareReportResponse resp) {
                    boolean handle = false;
                    //生成成功，进行分享
                    if (resp != null && resp.isSuccess()) {
                        // A null or unsuccessful response leaves handle false, so the caller still
                        // gets onComplete and then a false result.
                        handle = ShareIntents.shareTextDefault(context, resp.shareUrl, resp.shareText);
                    }
                    callback.onComplete();
                    callback.onShareResult(handle);
                }
            });

            return true;

        } else {
            //不需要上报的直接分享uri
            boolean handle = ShareIntents.shareTextDefault(context, shareLink.uri, shareLink.title);
            callback.onComplete();
            callback.onShareResult(handle);
            return false;
        }
    }

    @Override
    protected final boolean handleApkInfo(final Context context, final ShareApkInfo shareApkInfo, final ShareCallback callback) {
        // Unlike links, an APK is always reported first, because there is no enabled flag to skip
        // it. The URL factory is given "more" rather than a package name.
        ShareReporter.reportShareLink(ShareUrlFactory.create("more"), shareApkInfo, new ShareReporter.ShareReportCallback() {
            @Override
            public void onResult(ShareReporter.ShareReportResponse resp) {
                boolean handle = false;
                if (resp != null && resp.isSuccess()) {
                    // UrlCodec.buildUrl adds a pagefrom parameter carrying the info's source to
                    // the server's URL.
                    String shareUrl = UrlCodec.buildUrl(resp.shareUrl, Collections.singletonMap("pagefrom", shareApkInfo.source));
                    handle = ShareIntents.shareText(context, null, shareUrl, resp.shareText);
                }
                callback.onComplete();
                callback.onShareResult(handle);
            }
        });

        return true;
    }
}
