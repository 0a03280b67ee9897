/*
 * Wires the JavaScript bridge for CustomWebView. A WebViewHost adapter gives the dispatcher the
 * view, its URL and a way to run scripts. Two handlers are registered: the custom page handler and
 * a NativeApiHandler. The user agent is read after CustomWebView.initWebView has appended its
 * suffix, so NativeApiHandler gets the extended string.
 */
package com.eltetix.videobox.web.custom.webview;

import android.content.Context;
import android.view.View;

import com.eltetix.videobox.web.core.JsBridgeDispatcher;
import com.eltetix.videobox.web.core.NativeApiHandler;
import com.eltetix.videobox.web.core.jsbridge.JsWebHost;

/**
 * js to java bridge
 */
public final class CustomWebViewBridge extends JsBridgeDispatcher {
    public CustomWebViewBridge(Context context, CustomWebView webView) {
        super(context, new WebViewHost(webView));
        String orgUserAgent = webView.getSettings().getUserAgentString();
        bridge = new CustomWebJsHandler<>(this);
        addHandler(bridge);
        NativeApiHandler nativeApiHandler = new NativeApiHandler<>(this);
        nativeApiHandler.userAgent = orgUserAgent;
        addHandler(nativeApiHandler);
    }

    public static String getBridgeName() {
        // CustomWebView passes this same name to addJavascriptInterface and
        // removeJavascriptInterface.
        return "XLJSWebViewBridge";
    }

    private CustomWebJsHandler bridge;

    static final class WebViewHost implements JsWebHost {
        CustomWebView webView;

        WebViewHost(CustomWebView webView) {
            this.webView = webView;
        }

        @Override
        public final View getWebView() {
            return webView;
        }

        @Override
        public final void evaluateJavascript2(String script) {
            // Goes through loadScript, so a string that does not start with "javascript:" also
            // resets the page's error state.
            webView.loadScript(script);
        }

        @Override
        public final String getUrl() {
            return webView.getUrl();
        }
    }
}
