/*
 * Static helpers that open a URL in one of three places: the in-app WebView activity, the in-app
 * browser, or an external app via ACTION_VIEW. openByMode chooses among them with an integer mode.
 * Both in-app paths first check the URL for the immersion flag and pass the result on.
 */
package com.eltetix.videobox.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.videobox.web.custom.CustomWebViewActivity;

/**
 *  按不同方式打开网页
 */
public abstract class UrlOpener {
    /**
     *  在自制Webview里面打开网址
     *
     * @param from 来源
     * @param title 标题
     */
    public static void openInWebView(Context context,String url, String title, String from){
        boolean immersive = isImmersionUrl(url);
        CustomWebViewActivity.start(context, url, title, from, immersive, CustomWebViewActivity.class);
    }
    /**
     *  在自制浏览器 BrowserActivity 里面打开网址
     *
     * @param from 来源
     */
    public static void openInBrowser(Context context,String url, String from) {
        boolean immersive = isImmersionUrl(url);
        BrowserActivity.start(context, url, from, immersive);
    }

    /**
     * True only for a non-empty URL containing "xl_immersion=1", e.g. "...?xl_immersion=1&id=5" is
     * immersive, while null or "" is not.
     */
    public static boolean isImmersionUrl(@Nullable String url) {
       // 打开沉浸浏览模式（可滑动切换视频的模式
        return !TextUtils.isEmpty(url) && url.contains("xl_immersion=1");
    }

    /**
     *  打开外部浏览器
     */
    public static void openExternalSafely(Context context,String url){
        try{
            // Any exception, such as no activity handling the URI, is printed and dropped.
            UrlOpener.openExternal(context,url);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     *打开外部浏览器
     *
     */
    public static void openExternal(Context context,String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Throws if no app can handle the URI; callers that must not crash use openExternalSafely.
        context.startActivity(intent);
    }

    /**
     *  打开网址
     */
    public static void openByMode(Context context,String url,String title, int mode, String from) {
        // Empty or null URLs are ignored before any mode is applied.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        switch (mode) {
            case 2: // 2代表在自定义webview中查看
                UrlOpener.openInWebView(context,url, title, from);
                break;

            case 3: // 3代表用外置浏览器打开
                UrlOpener.openExternalSafely(context,url);
                break;

            default: // 其余用内置浏览器打开
                UrlOpener.openInBrowser(context,url, from);
                break;
        }
    }

}
