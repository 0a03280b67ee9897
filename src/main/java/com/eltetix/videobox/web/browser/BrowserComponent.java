/*
 * Base for browser helpers that need the activity without keeping it alive: the activity is held
 * through a WeakReference, so getActivity may return null.
 */
package com.eltetix.videobox.web.browser;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class BrowserComponent {
    protected WeakReference<BrowserActivity> activityRef = null;
    public BrowserComponent(BrowserActivity activity) {
        activityRef = new WeakReference<BrowserActivity>(activity);
    }

    @Nullable
    public final BrowserActivity getActivity() {
        return activityRef.get();
    }
    /**
     * 释放
     */
    public abstract void release();

}
