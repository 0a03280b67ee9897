/*
 * FrameLayout that holds at most one WebView and forwards navigation, script, lifecycle, client
 * and query calls to it. Every forwarding method checks for a null WebView first, so before
 * setWebView or after destroyWebView, calls do nothing and getters return null, 0 or false. Some
 * calls branch on the SDK level: scripts fall back to javascript: URLs below KitKat, and the
 * client getters return null below Oreo.
 */
package com.eltetix.videobox.web.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView + FrameLayout
 */
public class WebViewContainer extends FrameLayout {

    public WebViewContainer(@NonNull Context context) {
        super(context);
    }

    public WebViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing below KitKat, where WebView has no such switch.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    /**
     * Has no SDK check of its own; callers must be on Oreo or later.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static PackageInfo getCurrentWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }

    @Nullable
    protected WebView webView;

    @Nullable
    public final WebView getWebView() {
        return webView;
    }

    /**
     * Only stores the reference; it does not add the view as a child of this layout.
     */
    protected final void setWebView(@Nullable WebView webView) {
        this.webView = webView;
    }

    /**
     * Detaches the WebView from this layout, clears its children, destroys it and drops the
     * reference, so a second call, and every later forwarding call, does nothing.
     */
    public void destroyWebView() {
        if (webView != null) {
            removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void setNetworkAvailable(boolean networkUp) {
        if (webView != null) {
            webView.setNetworkAvailable(networkUp);
        }
    }

    /**
     * Ignores an empty url or a missing WebView. From KitKat on, a javascript: url has its prefix
     * stripped and the rest run through evaluateJavascript with no result callback, so
     * "javascript:alert(1)" runs "alert(1)", and a url that is only the prefix is dropped. Older
     * versions and other urls go through loadUrl, with a NullPointerException from it ignored.
     */
    public void loadScript(String scriptUrl) {
        if (TextUtils.isEmpty(scriptUrl)) return;
        if (webView == null) return;
        if (scriptUrl.startsWith("javascript:")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    webView.loadUrl(scriptUrl);
                } catch (NullPointerException ignored) {
                }
            } else {
                String script = scriptUrl.substring("javascript:".length() );
                if (TextUtils.isEmpty(script)) return;
                webView.evaluateJavascript(script, null);
            }
        } else {
            try {
                webView.loadUrl(scriptUrl);
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Below KitKat the script runs through a javascript: url, and resultCallback is never called
     * because loadUrl gives no result.
     */
    public void evaluateScript(String script, ValueCallback<String> resultCallback) {
        if (webView == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:" + script);
        } else {
            webView.evaluateJavascript(script, resultCallback);
        }
    }

    public final void stop() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public final void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public final boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public final void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Reports 0 when there is no WebView.
     */
    public float getScale() {
        return webView == null
                ? 0
                : webView.getScale();
    }

    public void setInitialScale(int scaleInPercent) {
        if (webView != null) {
            webView.setInitialScale(scaleInPercent);
        }
    }

    public WebView.HitTestResult getHitTestResult() {
        return webView == null ? null : webView.getHitTestResult();
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getOriginalUrl() {
        return webView == null ? null : webView.getOriginalUrl();
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getTitle() {
        return webView == null ? null : webView.getTitle();
    }

    public Bitmap getFavicon() {
        return webView == null ? null : webView.getFavicon();
    }

    public int getProgress() {
        return webView == null ? 0 : webView.getProgress();
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public int getContentHeight() {
        return webView == null ? 0 : webView.getContentHeight();
    }

    public final void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public final void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Returns null below Oreo even when a WebView exists, since WebView only offers this getter
     * from Oreo on.
     */
    public WebViewClient getWebViewClient() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return webView == null ? null : webView.getWebViewClient();
    }

    public void setWebViewClient(WebViewClient client) {
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    /**
     * Same rule as getWebViewClient: null below Oreo or without a WebView.
     */
    public WebChromeClient getWebChromeClient() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return webView == null ? null : webView.getWebChromeClient();
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (webView != null) {
            webView.setWebChromeClient(client);
        }
    }

    /**
     * Applies the style to the WebView instead of this layout; with no WebView the call has no
     * effect.
     */
    @Override
    public void setScrollBarStyle(int style) {
        if (webView != null) {
            webView.setScrollBarStyle(style);
        }
    }

    public WebSettings getSettings() {
        return webView == null ? null : webView.getSettings();
    }

    /**
     * Oreo only; reports 0 when there is no WebView.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getRendererRequestedPriority() {
        return webView == null ? 0 : webView.getRendererRequestedPriority();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return webView != null && webView.getRendererPriorityWaivedWhenNotVisible();
    }
}
