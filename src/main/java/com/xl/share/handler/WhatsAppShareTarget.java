/*
 * Reuses PackageShareTarget for package "com.whatsapp", but sends an APK as the file itself,
 * titled with appName, instead of reporting it and sharing a link.
 */
package com.xl.share.handler;

import android.content.Context;
import android.content.Intent;

import com.xl.share.ShareIntents;
import com.xl.share.model.ShareApkInfo;

/**
 * 分享到Whatsapp
 */
public final class WhatsAppShareTarget extends PackageShareTarget {

    public WhatsAppShareTarget() {
        super("com.whatsapp");
    }

    @Override
    protected final boolean handleApkInfo(Context context, ShareApkInfo shareApkInfo, ShareCallback callback) {
        boolean intent = ShareIntents.shareFile(context, packageName, shareApkInfo.appName, shareApkInfo.apkFilePath);
        callback.onShareIntent(intent);
        return false;
    }
}
