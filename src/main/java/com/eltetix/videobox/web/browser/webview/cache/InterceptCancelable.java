/*
 * Contract for an in-flight intercepted response that can be cancelled, which lets
 * ResourceInterceptor keep different task types in one pending list.
 */
package com.eltetix.videobox.web.browser.webview.cache;

public interface InterceptCancelable {
    void cancel();
}
