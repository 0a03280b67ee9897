/*
 * Receives page calls: one-way messages and synchronous string reads.
 */
package com.eltetix.videobox.web.core.jsbridge;

interface JsMessageReceiver {
    void sendMessage(String name, String params, String callback);

    String readResult(String name, String params);
}
