package com.xl.share.handler;

import android.content.Context;

import com.xl.share.model.ShareApkInfo;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.model.ShareInfo;
import com.xl.share.model.ShareUriInfo;

/**
 * Runs the share for one target. handle picks the method by the info's type, APK first; any other
 * type is not handled. True means the result arrives later through the callback.
 */
public abstract class ShareHandler {

    public final boolean handle(Context context, ShareInfo shareInfo, ShareCallback callback) {
        if (shareInfo instanceof ShareApkInfo) {
            return handleApkInfo(context, (ShareApkInfo) shareInfo, callback);
        }
        if (shareInfo instanceof ShareFileInfo) {
            return handleFileInfo(context, (ShareFileInfo) shareInfo, callback);
        }
        if (shareInfo instanceof ShareUriInfo) {
            return handleLinkInfo(context, (ShareUriInfo) shareInfo, callback);
        }
        return false;
    }

    protected abstract boolean handleApkInfo(Context context, ShareApkInfo shareApkInfo, ShareCallback callback);

    protected abstract boolean handleFileInfo(Context context, ShareFileInfo shareFileInfo, ShareCallback callback);

    protected abstract boolean handleLinkInfo(Context context, ShareUriInfo shareLink, ShareCallback callback);
}
