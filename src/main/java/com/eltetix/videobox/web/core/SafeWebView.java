/*
 * WebView whose setOverScrollMode discards any Exception the platform throws, so that failure
 * never reaches the caller.
 */
package com.eltetix.videobox.web.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * 对一些易crash的方法catch异常的WebView
 */
public final class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
        }
    }

}
