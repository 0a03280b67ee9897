package com.eltetix.videobox.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points the app's own server URLs (hosts ending in ".example") at a local stand-in when the
 * system property {@code videobox.server} is set to host:port, e.g. 127.0.0.1:8080:
 * {@code https://api.configserver.example/global_config?a=1} becomes
 * {@code http://127.0.0.1:8080/api.configserver.example/global_config?a=1}. With no setting every
 * URL stays as it is. The property is read on each request.
 */
public final class ServerOverride {

    public static final String PROPERTY = "videobox.server";

    private static final String OWN_HOST_SUFFIX = ".example";

    private ServerOverride() {
    }

    /**
     * @return the rewritten URL, or url itself when no server is set or the host is not the app's own
     */
    public static String rewrite(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null || !host.toLowerCase().endsWith(OWN_HOST_SUFFIX)
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return url;
        }
        StringBuilder sb = new StringBuilder("http://").append(server).append('/').append(host.toLowerCase());
        String path = uri.getEncodedPath();
        sb.append(TextUtils.isEmpty(path) ? "/" : path);
        if (uri.getEncodedQuery() != null) {
            sb.append('?').append(uri.getEncodedQuery());
        }
        return sb.toString();
    }

    /**
     * Volley URL rewriter applying {@link #rewrite(String)}; pass it to the HurlStack.
     */
    public static HurlStack.UrlRewriter urlRewriter() {
        return new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        };
    }

    /**
     * OkHttp interceptor applying {@link #rewrite(String)}; add it to the client builder.
     */
    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String target = rewrite(request.url().toString());
                if (!target.equals(request.url().toString())) {
                    HttpUrl url = HttpUrl.parse(target);
                    if (url != null) {
                        request = request.newBuilder().url(url).build();
                    }
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * Registers a Glide URL loader that applies {@link #rewrite(String)} to every image URL. Runs at
     * application start and only when the setting is present then, so Glide is left untouched
     * otherwise.
     */
    public static void installGlide(Context context) {
        if (TextUtils.isEmpty(System.getProperty(PROPERTY))) {
            return;
        }
        Glide.get(context).register(GlideUrl.class, InputStream.class, new RewritingLoaderFactory());
    }

    static final class RewritingLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new RewritingLoader();
        }

        @Override
        public void teardown() {
        }
    }

    static final class RewritingLoader implements StreamModelLoader<GlideUrl> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
            String url = model.toStringUrl();
            String target = rewrite(url);
            if (target.equals(url)) {
                return new HttpUrlFetcher(model);
            }
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            for (Map.Entry<String, String> header : model.getHeaders().entrySet()) {
                headers.addHeader(header.getKey(), header.getValue());
            }
            return new HttpUrlFetcher(new GlideUrl(target, headers.build()));
        }
    }
}
