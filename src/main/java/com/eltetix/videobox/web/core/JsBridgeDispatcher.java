/*
 * Routes JavaScript bridge messages to registered handlers, tried in the order they were added,
 * and stops at the first that accepts the message. Unhandled messages that carry a callback get an
 * error result evaluated back in the page. Releasing the bridge releases and drops every handler
 * before the base class releases.
 */
package com.eltetix.videobox.web.core;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.eltetix.videobox.web.core.jsbridge.JsBridgeBase;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.videobox.web.core.jsbridge.JsScript;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.videobox.web.core.jsbridge.JsWebHost;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class JsBridgeDispatcher extends JsBridgeBase {
    private ArrayList<JsBridgeHandler<?>> handlers = new ArrayList<>();

    public JsBridgeDispatcher(Context context, JsWebHost webHost) {
        super(context, webHost);
    }

    public final void addHandler(JsBridgeHandler<?> handler) {
        this.handlers.add(handler);
    }

    @Override
    public final boolean handleJsMessage(JsMessage message) {
        boolean handlered = false;
        Iterator<JsBridgeHandler<?>> it = this.handlers.iterator();
        while (it.hasNext()) {
            handlered = it.next().handleJsMessage(message);
            if (handlered) {
                break;
            }
        }
        // Only messages naming a callback get the error; for example, a message named foo yields
        // "Not support method foo".
        if (!(handlered || JsUtils.isNullOrEmpty(message.callback))) {
            evaluateJsCall(JsScript.errorResult(message.callback, "Not support method " + message.name));
        }
        return handlered;
    }

    @Override
    public final String readResult(String key, String def) {
        // Results come from NativeApiHandler's stored download content, with def passed along as
        // the default.
        return NativeApiHandler.readDownloadContent(key, def);
    }

    @Override
    @CallSuper
    public void onRelease() {
        Iterator<JsBridgeHandler<?>> it = this.handlers.iterator();
        while (it.hasNext()) {
            it.next().release();
        }
        this.handlers.clear();
        super.onRelease();
    }
}
