/*
 * Plain data carrier for one share request: the page side fills title, url, from, mediaType and
 * sharePlatform, and MediaDownloader.onFinished fills filePath.
 */
package com.eltetix.videobox.web.custom.share;

/**
 * H5 share info data
 */
public final class H5ShareInfo {
    public String title;
    public String url;
    public String from;
    public String mediaType;
    public String sharePlatform;
    public String filePath;

    @Override
    public final String toString() {
        // The string lists every field except filePath.
        return "H5ShareInfo{" +
                "mTitle='" + title + '\'' +
                ", mUrl='" + url + '\'' +
                ", mFrom='" + from + '\'' +
                ", mMediaType='" + mediaType + '\'' +
                ", mSharePlatform='" + sharePlatform + '\'' +
                '}';
    }
}
