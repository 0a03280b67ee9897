/*
 * Object exposed to page script; its two annotated methods forward to the receiver, and once
 * destroy2 clears bridge, messages are dropped and reads return an empty string.
 */
package com.eltetix.videobox.web.core.jsbridge;

import android.webkit.JavascriptInterface;

public final class JsBridgeInterface {
    JsMessageReceiver bridge;

    public JsBridgeInterface(JsMessageReceiver bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public final void sendMessage(String name, String params, String callback) {
        if (bridge != null) {
            bridge.sendMessage(name, params, callback);
        }
    }

    @JavascriptInterface
    public final String readResultContent(String name, String params) {
        if (bridge != null) {
            return bridge.readResult(name, params);
        }
        return "";
    }
}
