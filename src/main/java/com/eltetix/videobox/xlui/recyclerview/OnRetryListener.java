/*
 * Callback for a tap on the load-error footer; it fires before the footer switches back to
 * loading.
 */
package com.eltetix.videobox.xlui.recyclerview;

public interface OnRetryListener {

    /**
     * 错误重试监听方法
     */
    void onRetry();
}
