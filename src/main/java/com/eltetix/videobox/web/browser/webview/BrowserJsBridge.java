/*
 * Sets up the JavaScript bridge for the browser view. The constructor wraps the BrowserWebView in
 * an adapter, which the base dispatcher uses to run scripts and read the page URL. It then
 * registers the sniff, native API and custom web handlers. The bridge owns a TimerRegistry on
 * which SniffJsHandler schedules page callbacks, and onRelease cancels those timers before the
 * base release runs.
 */
package com.eltetix.videobox.web.browser.webview;

import android.content.Context;
import android.view.View;

import com.eltetix.videobox.web.core.JsBridgeDispatcher;
import com.eltetix.videobox.web.core.NativeApiHandler;
import com.eltetix.videobox.web.core.jsbridge.JsWebHost;
import com.eltetix.videobox.web.custom.webview.CustomWebJsHandler;

public final class BrowserJsBridge extends JsBridgeDispatcher {
    /**
     * Package-private so SniffJsHandler can reach it through its host field and schedule
     * page-requested timers.
     */
    TimerRegistry timers;
    private SniffJsHandler sniffHandler;

    public BrowserJsBridge(Context context, BrowserWebView webView) {
        super(context, new BridgeViewAdapter(webView));

        this.timers = new TimerRegistry();
        this.sniffHandler = new SniffJsHandler(this);
        this.addHandler(this.sniffHandler);

        // Passes the user agent from the view's WebSettings to the native API handler
        NativeApiHandler nativeHandler = new NativeApiHandler<>(this);
        nativeHandler.userAgent = webView.getSettings().getUserAgentString();
        this.addHandler(nativeHandler);

        this.addHandler(new CustomWebJsHandler(this));
    }

    @Override
    public final void onRelease() {
        // Timers are cancelled first so that no queued timer callback calls back into the page
        // after the bridge is released.
        this.timers.cancelAll();
        super.onRelease();
    }

    public static String getBridgeName() {
        return "XLBrowserJsBridge";
    }

    /**
     * Adapts BrowserWebView to JsWebHost: the view is exposed as-is, script evaluation goes
     * through the view's loadScript, and the URL is read from the view.
     */
    static final class BridgeViewAdapter implements JsWebHost {
        BrowserWebView webView;

        BridgeViewAdapter(BrowserWebView webView) {
            this.webView = webView;
        }

        @Override
        public final View getWebView() {
            return this.webView;
        }

        @Override
        public final void evaluateJavascript2(String script) {
            this.webView.loadScript(script);
        }

        @Override
        public final String getUrl() {
            return this.webView.getUrl();
        }
    }
}
