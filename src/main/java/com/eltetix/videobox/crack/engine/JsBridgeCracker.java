/*
 * Native side of the JavaScript bridge injected into a CrackWebView. Each incoming JsMessage is
 * offered to the registered handlers in order until one reports that it handled the message.
 * WebViewHost adapts the CrackWebView for the base bridge, giving it the view, the current URL and
 * script execution.
 */
package com.eltetix.videobox.crack.engine;

import android.content.Context;
import android.view.View;

import com.eltetix.videobox.web.core.NativeApiHandler;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeBase;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.videobox.web.core.jsbridge.JsWebHost;

import java.util.ArrayList;

/**
 * 用于Crack的JsBridge, 此类的实例将会注入到CrackWebView中。
 */
public final class JsBridgeCracker extends JsBridgeBase {

    /**
     * Handlers are tried in insertion order; the constructor registers a NativeApiHandler.
     */
    ArrayList<JsBridgeHandler<?>> handlers = new ArrayList<>(2);

    /**
     * JsBridgeCracker类的构造函数。
     *
     * @param context   上下文
     * @param crackView CrackWebView的实例
     */
    public JsBridgeCracker(Context context, CrackWebView crackView) {
        super(context, new WebViewHost(crackView));

        NativeApiHandler<JsBridgeCracker> nativeApiHandler = new NativeApiHandler<>(this);
        // Reads the user agent already set on the view, so CrackWebView finishes its settings
        // before creating the bridge.
        nativeApiHandler.userAgent = crackView.getSettings().getUserAgentString();
        handlers.add(nativeApiHandler);
    }

    /**
     * -------------------------------------------------<br>
     * 释放。
     */
    @Override
    public final void onRelease() {

        // After the handlers are released and the list is emptied, any later message finds no
        // handler and returns false.
        for (JsBridgeHandler<?> handler : handlers) {
            handler.release();
        }
        handlers.clear();

        super.onRelease();
    }

    @Override
    public final boolean handleJsMessage(JsMessage message) {
        // Stops at the first handler that returns true; if none does, or the list is empty, the
        // result is false.
        boolean result = false;
        for (JsBridgeHandler<?> handler : handlers) {
            result = handler.handleJsMessage(message);
            if (result) {
                break;
            }
        }
        return result;
    }

    @Override
    public final String readResult(String url, String resultKey){

        // Delegated to NativeApiHandler's static helper, independent of the registered handlers.
        return NativeApiHandler.readDownloadContent(url, resultKey);
    }

    /**
     * 获取此类在JavaScript环境里的名字。
     */
    public static String getBridgeName() {
        return "XLCrackJsBridge";
    }

    /**
     * JsWebHost的实现
     */
    static final class WebViewHost implements JsWebHost {

        /**
         * WebView的对象
         */
        CrackWebView webView;

        /**
         * 构造函数。
         */
        WebViewHost(CrackWebView webView) {
            this.webView = webView;
        }

        @Override
        public final View getWebView() {
            return webView;
        }

        @Override
        public final void evaluateJavascript2(String script) {
            // Goes through loadScript rather than evaluateScript, so these scripts are not held
            // back until the page finishes.
            webView.loadScript(script);
        }

        @Override
        public final String getUrl() {
            return webView.getUrl();
        }
    }

}
