/*
 * GlideUrl whose request URL is built on demand from a picture host, the requested width and
 * height, and the source image URL. Glide caches the result by the source URL alone.
 * ResizeTransformation sets width, height and resizeMode before the fetcher calls toURL. toURL
 * then builds and stores the URL once and passes it through ServerOverride.rewrite on every call.
 */
package com.eltetix.videobox.xlresource.poster;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.eltetix.videobox.util.ServerOverride;
import com.eltetix.x.common.net.sign.UrlSigner;
import com.eltetix.x.common.util.HashUtil;
import com.eltetix.x.common.util.UrlCodec;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;

public final class ThumbnailModel extends GlideUrl {
    static final int RESIZE_MODE_DEFAULT_FIXED_WIDTH = 1;
    static final int RESIZE_MODE_DEFAULT_FIXED_HEIGHT = 2;
    static final int RESIZE_MODE_CUSTOM_SIZE = 3;

    /**
     * Request URL built by the first toURL call. Later changes to width or height do not alter it.
     */
    private String url;

    private String baseUrl;
    private String sourceUrl;

    /**
     * Models start in fixed-width mode, and PosterLoader switches them to custom size when it
     * knows a pixel width.
     */
    int resizeMode = RESIZE_MODE_DEFAULT_FIXED_WIDTH;
    int width;
    int height;

    public ThumbnailModel(String baseUrl, String sourceUrl, Headers headers) {
        super(sourceUrl, headers);
        this.baseUrl = baseUrl;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public final URL toURL() throws MalformedURLException {
        // Without a picture host, the source URL is used as is.
        if (TextUtils.isEmpty(url)) {
            String originalUrl = sourceUrl;
            String baseUrl = this.baseUrl;
            if (!TextUtils.isEmpty(baseUrl)) {
                int width = this.width;
                int height = this.height;

                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("width", width);
                params.put("height", height);
                params.put("source", UrlCodec.encode(originalUrl, "UTF-8"));

                // The request URL is the base URL, a hash of the query and the query itself, then signed.
                final String queryString = UrlCodec.buildQuery(null, params);
                StringBuilder formatPath = new StringBuilder(baseUrl);
                String hashStr = HashUtil.hash(queryString.getBytes());
                // If the hash comes back empty, the unsigned source URL is used instead of a host
                // URL.
                if (!TextUtils.isEmpty(hashStr)) {
                    // A separating slash is added only when the base does not already end with
                    // one, so the result never contains a double slash.
                    if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
                        formatPath.append(hashStr);
                    } else {
                        formatPath.append('/').append(hashStr);
                    }
                    originalUrl = formatPath.append(queryString).toString();
                    originalUrl = new UrlSigner(originalUrl, null).signUrl();
                }
            }
            url = originalUrl;
        }
        // The rewrite runs on each call, so the stored URL stays the unrewritten one.
        return new URL(ServerOverride.rewrite(url));
    }

    @Override
    public final String getCacheKey() {
        // The cache key ignores size and host. Every size of the same source shares one cache
        // entry, which matches DiskCacheStrategy.SOURCE in PosterLoader.
        return sourceUrl;
    }
}
