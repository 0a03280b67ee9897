/*
 * Provides one shared Volley request queue and one shared OkHttp client, each built lazily on
 * first use. init must run before the queue is first requested, since the queue's disk cache is
 * placed in the stored context's cache directory. Both clients use a TLS socket factory backed by
 * the platform's default trust checks and a hostname verifier that defers to the default
 * HttpsURLConnection verifier; ServerOverride supplies the URL rewriter and the OkHttp
 * interceptor.
 */
package com.eltetix.x.common.net.volley;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.eltetix.x.common.executor.ThreadPools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public abstract class NetworkClient {

    @SuppressLint("StaticFieldLeak")
    private static final QueueHolder holder = new QueueHolder();
    private static OkHttpClient okHttpClient;

    public static void init(Context context) {
        assert context != null;
        // Keeping the application context rather than the caller's avoids holding an activity in a
        // static field.
        holder.context = context.getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
        return holder.getQueue();
    }

    /**
     * Returns the same queue as getRequestQueue.
     */
    public static RequestQueue getDefaultRequestQueue() {
        return holder.getQueue();
    }

    private NetworkClient() {}

    private static final class QueueHolder {

        private RequestQueue queue = null;
        Context context = null;
        /**
         * Used as Volley's delivery executor, so response callbacks run on ThreadPools threads
         * rather than the main thread; null commands are ignored.
         */
        private Executor executor = new Executor() {

            @Override
            public final void execute(Runnable command) {
                if (command != null) {
                    ThreadPools.getExecutor().execute(command);
                }
            }
        };

        /**
         * Synchronized so concurrent first calls build only one queue.
         */
        final synchronized RequestQueue getQueue() {
            if (queue == null) {
                queue = RequestQueueHolder.newRequestQueue(context, new SecureHurlStack(), executor);
            }
            return queue;
        }
    }

    static final class SecureHurlStack extends HurlStack {

        @Override
        protected final HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection urlConnection = super.createConnection(url);
            // Plain HTTP connections are returned unchanged.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new DelegatingHostnameVerifier());
            }
            return urlConnection;
        }

        public SecureHurlStack() {
            super(com.eltetix.videobox.util.ServerOverride.urlRewriter(), createSocketFactory());
        }

        /**
         * Returns null if TLS setup fails, after printing the error.
         */
        static SSLSocketFactory createSocketFactory() {
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null trust managers select the platform's default certificate checks
                sslContext.init(null, null, new SecureRandom());
                return sslContext.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        // Built once and reused; synchronized so concurrent first calls share one client.
        if (okHttpClient == null) {
            SSLSocketFactory sslSocketFactory = SecureHurlStack.createSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // If no socket factory could be built, OkHttp's own TLS defaults are kept.
            if (sslSocketFactory != null) {
                if (sslSocketFactory == null) {
                    throw new NullPointerException("sslSocketFactory == null");
                } else {
                    // The chain cleaner is derived from the trust manager by OkHttp itself.
                    builder.sslSocketFactory(sslSocketFactory, defaultTrustManager());
                }
            }
            builder.hostnameVerifier(new DelegatingHostnameVerifier());
            builder.addInterceptor(com.eltetix.videobox.util.ServerOverride.interceptor());
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * The platform's default X509 trust manager, the same checks the socket factory's null trust
     * managers select.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first X509 trust manager offered; if none exists or setup throws, the
            // error is printed and IllegalStateException follows.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("No X509TrustManager");
    }

    static final class DelegatingHostnameVerifier implements HostnameVerifier {

        @Override
        public final boolean verify(String hostname, SSLSession session) {
            // The default verifier is looked up on each call, so a later change to it takes effect
            // here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
