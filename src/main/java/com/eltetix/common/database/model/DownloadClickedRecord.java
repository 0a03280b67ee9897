/*
 * Wraps one string key marking a download-channel video or music item as clicked. makeKey builds
 * that key from a type and an id.
 */
package com.eltetix.common.database.model;

import com.eltetix.x.common.util.UrlCodec;

// 记录下载渠道的视频、音乐的点击情况
public class DownloadClickedRecord {
    private String key;

    public DownloadClickedRecord(String key) {
        this.key = key;
    }

    public DownloadClickedRecord() {
    }

    /**
     * Both parts are passed through UrlCodec with UTF-8. The id part always comes before the type
     * part, whatever the argument order.
     */
    public static String makeKey(String type, String id) {
        StringBuilder builder = new StringBuilder();
        builder.append("key:");
        builder.append("?id=").append(UrlCodec.encode(id, "UTF-8"));
        builder.append("&type=").append(UrlCodec.encode(type, "UTF-8"));
        return builder.toString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
