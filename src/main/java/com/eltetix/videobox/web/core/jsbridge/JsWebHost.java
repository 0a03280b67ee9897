package com.eltetix.videobox.web.core.jsbridge;

import android.view.View;

public interface JsWebHost {
    /**
     * 获取当前View
     *
     * @return View
     */
    View getWebView();

    /**
     * 执行js脚本。
     * {@link JsBridgeBase#evaluateJsCall} 推荐用法
     */
    void evaluateJavascript2(String script);

    /**
     * 取到地址
     */
    String getUrl();
}
