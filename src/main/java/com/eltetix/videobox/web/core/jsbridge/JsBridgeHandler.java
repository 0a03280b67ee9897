/*
 * Base for a feature-specific handler that works through a JsBridgeBase. It reads the bridge's
 * context and destroyed state, and sends results to the page by building a JsScript and passing it
 * to the bridge's evaluateJsCall. After release or destroy2, the evaluate and call methods do
 * nothing.
 */
package com.eltetix.videobox.web.core.jsbridge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class JsBridgeHandler<T extends JsBridgeBase> {
    @Nullable
    protected T host;

    public JsBridgeHandler(@Nullable T host) {
        this.host = host;
    }

    /**
     * 上下文。错误check会返回null
     *
     * @return Context
     */
    @Nullable
    protected final Context getContext2() {
        if (host == null) {
            return null;
        }
        return host.context;
    }

    public final boolean isDestroyed() {
        // True once released, or once the bridge has run destroy2.
        return host == null || host.destroyed;
    }

    public abstract boolean handleJsMessage(@NonNull JsMessage jsMessage);

    public void release() {
        this.host = null;
    }

    /**
     * js调用结果或回调函数，统一处理
     */
    public final void evaluate(JsScript script) {
        if (isDestroyed() || script == null) {
            return;
        }
        if (host != null) {
            host.evaluateJsCall(script);
        }

    }

    /**
     * 调用js函数
     */
    protected final void callJsFunction(String funcName, Map<String, Object> data) {
        if (JsUtils.isNullOrEmpty(funcName) || isDestroyed()) {
            return;
        }

        JsScript script = new JsScript(funcName);
        script.data = data;
        evaluate(script);
    }

    /**
     * 调用js函数。参数key为oName，value为object
     */
    protected final void callJsFunctionWithParam(String funcName, String oName, Object object) {
        if (JsUtils.isNullOrEmpty(funcName) || isDestroyed()) {
            return;
        }

        JsScript script = new JsScript(funcName);
        Map<String, Object> data = null;
        // With no key, the function is called with no arguments, e.g. javascript:f(); with key
        // "id" and value 5, the page receives javascript:f('{"id":5}').
        if (!TextUtils.isEmpty(oName)) {
            data = new HashMap<>();
            data.put(oName, object);
        }
        script.data = data;
        evaluate(script);
    }
}
