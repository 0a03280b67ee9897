/*
 * Bridges a web page and native code. Page script calls come in through the exposed
 * JsBridgeInterface, are wrapped as a JsMessage with parsed JSON params, and are handed to the
 * main thread, where subclasses act on them in handleJsMessage. Replies go back through
 * evaluateJsCall, which posts a javascript: URL to the JsWebHost on the main thread. The destroyed
 * flag, the shared handler and the interface's back reference stop both directions once destroy2
 * runs, and readResult is left to subclasses.
 */
package com.eltetix.videobox.web.core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsBridgeBase implements Handler.Callback, JsMessageReceiver {
    public boolean destroyed = false;
    public JsWebHost host;
    /**
     * js桥的实例
     */
    @Nullable
    public JsBridgeInterface jsInterface;
    Context context;
    /**
     * Bound to the main looper with this object as its callback, so handleMessage and posted
     * scripts run on the main thread whatever thread built the bridge.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private JsBridgeBase(Context context) {
        this.context = context;
        jsInterface = new JsBridgeInterface(this);
    }

    public JsBridgeBase(Context context, JsWebHost host) {
        this(context);
        this.host = host;
    }

    public final void destroy2() {
        // The flag is set first so that work already posted is ignored; onRelease runs while
        // context is still set, and only then is queued work dropped and the context cleared.
        destroyed = true;
        if (jsInterface != null) {
            jsInterface.bridge = null;
        }
        onRelease();
        handler.removeCallbacksAndMessages(null);
        context = null;
    }

    /**
     * execute the JavaScript script in js web
     *
     * @param jsScript js script info
     */
    public final void evaluateJsCall(JsScript jsScript) {
        if (jsScript == null) {
            return;
        }

        String script = jsScript.getScript();

        // isNullOrEmpty also rejects the literal strings "null" and "undefined"; a JsScript with
        // an empty function name yields an empty script and stops here.
        if (this.host == null || JsUtils.isNullOrEmpty(script) || destroyed) {
            return;
        }

        // javascript: 前缀
        if (!script.startsWith("javascript:")) {
            script = "javascript:" + script;
        }
        final String finalScript = script;

        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Checked again because the bridge may be destroyed between posting and running.
                if (JsBridgeBase.this.host != null && !destroyed) {
                    JsBridgeBase.this.host.evaluateJavascript2(finalScript);
                }
            }
        });

    }

    /**
     * js桥事件分发到handler中操作
     */
    @Override
    public final void sendMessage(String name, String params, String callback) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        final JsMessage jsMessage = new JsMessage(name, params, callback);

        // Parsing happens on the calling thread; if params is not valid JSON, jsonParams stays
        // null and the message is still delivered with its raw params.
        try {
            if (JsUtils.isNullOrEmpty(jsMessage.params)) {
                jsMessage.jsonParams = null;
            } else {
                jsMessage.jsonParams = new JSONObject(jsMessage.params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 99999: js桥消息
        Message message = handler.obtainMessage(99999, jsMessage);
        handler.sendMessage(message);
    }

    /**
     * js桥
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // handle the Message to operate the moment from JS
        if (msg.what == 99999) {

            if (destroyed) {
                return true;
            }

            if (msg.obj instanceof JsMessage) {
                JsMessage message = (JsMessage) msg.obj;

                if (!TextUtils.isEmpty(message.name)) {
                    // 各子类可以根据具体的场景来判断
                    this.handleJsMessage(message);
                }
            }

        }
        // Every message is reported as handled, so the Handler never falls through to its own
        // handleMessage; the result of handleJsMessage is ignored.
        return true;

    }

    /**
     * 具体业务中js桥处理
     */
    public abstract boolean handleJsMessage(JsMessage message);

    /**
     * 释放了Webview，子类也要释放接口引用等
     */
    public void onRelease() {

    }
}
