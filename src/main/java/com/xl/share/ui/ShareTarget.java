/*
 * One entry of the share panel: the package name, the label text, the icon resource, and the
 * ShareHandler run when the entry is picked.
 */
package com.xl.share.ui;

import android.support.annotation.StringRes;

import com.eltetix.app.common.AppGlobals;
import com.xl.share.handler.ShareHandler;

/**
 * 分享渠道
 */
public final class ShareTarget {

    public String packageName;
    String label;
    int iconRes;

    /**
     * 点击后执行分享
     */
    public ShareHandler handler;

    private ShareTarget(String packageName, String title) {
        this.packageName = packageName;
        this.label = title;
    }

    public ShareTarget(String packageName, @StringRes int labelRes) {
        // The label is resolved once, at construction, from the global application, so that
        // application must already be set.
        this(packageName, AppGlobals.InstanceHolder.instance.application.getString(labelRes));
    }
}
