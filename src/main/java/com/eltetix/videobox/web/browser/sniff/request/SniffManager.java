/*
 * Sends a HEAD request for a Sniffer's URL through the shared Volley queue and keeps the sniffer
 * in a list of in-flight requests until it settles. start binds the sniffer to this manager,
 * builds a PageRequest that carries WebView cookies and a short retry policy, and enqueues it. If
 * the request ends in an error with status 301 or 302 and a Location header, one second HEAD
 * request goes to that location, and a redirect from that second request is not followed. Every
 * final outcome removes the sniffer from the list and then calls its callback, which reads the
 * status code and headers that PageRequest stored on the sniffer.
 */
package com.eltetix.videobox.web.browser.sniff.request;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.net.volley.NetworkClient;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SniffManager {

    /**
     * Sniffers whose request is queued but has not yet delivered a response or error. Every add
     * and remove also synchronizes on this list.
     */
    public final CopyOnWriteArrayList<Sniffer> activeRequests = new CopyOnWriteArrayList<>();

    /**
     * The sniffer's url must be set. The manager is attached before the request exists so that
     * every listener can find the list to remove the sniffer from.
     */
    public final void start(final Sniffer sniffer) {
        synchronized (activeRequests) {
            sniffer.manager = this;
            activeRequests.add(sniffer);
        }
        sniffer.finished = false;
        sniffer.request = sniffer.new PageRequest(sniffer.url
                , new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                // Unregistering happens before the callback, so the callback already sees the
                // sniffer as no longer active.
                if (sniffer.manager != null) {
                    SniffManager manager = sniffer.manager;
                    synchronized (manager.activeRequests) {
                        manager.activeRequests.remove(sniffer);
                    }
                }
                if (sniffer.callback != null) {
                    sniffer.callback.onSniffed(sniffer);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {

                // Volley reports a 3xx it did not follow as an error, so the redirect target is
                // read from the error's network response. Any other status, or no network response
                // at all (such as a timeout), leaves redUrl null.
                String redUrl = null;
                if (error != null && error.networkResponse != null &&
                        (error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 301)) {
                    redUrl = error.networkResponse.headers.get("Location");
                }
                // With no usable redirect target the sniff ends here, the same way as on success.
                if (TextUtils.isEmpty(redUrl)) {
                    if (sniffer.manager != null) {
                        SniffManager manager = sniffer.manager;
                        synchronized (manager.activeRequests) {
                            manager.activeRequests.remove(sniffer);
                        }
                    }
                    if (sniffer.callback != null) {
                        sniffer.callback.onSniffed(sniffer);
                    }
                } else {
                    // This replaces sniffer.request, so afterwards the sniffer holds the request
                    // for the redirect target. Both listeners of this second request end the
                    // sniff, so at most one redirect is followed.
                    sniffer.request = sniffer.new PageRequest(redUrl
                            , new Response.Listener() {
                        @Override
                        public final void onResponse(Object response) {
                            if (sniffer.manager != null) {
                                SniffManager manager = sniffer.manager;
                                synchronized (manager.activeRequests) {
                                    manager.activeRequests.remove(sniffer);
                                }
                            }
                            if (sniffer.callback != null) {
                                sniffer.callback.onSniffed(sniffer);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            if (sniffer.manager != null) {
                                SniffManager manager = sniffer.manager;
                                synchronized (manager.activeRequests) {
                                    manager.activeRequests.remove(sniffer);
                                }
                            }
                            if (sniffer.callback != null) {
                                sniffer.callback.onSniffed(sniffer);
                            }
                        }
                    });
                    // Cookies for the redirect target come from the WebView's CookieManager, so
                    // the HEAD request carries the same cookies as the browser.
                    sniffer.request.addHeader("Cookie", CookieManager.getInstance().getCookie(redUrl));
                    // A 2000 ms timeout with one retry and a backoff multiplier of 1.0 means the
                    // retry also waits 2000 ms, so about 4 seconds at most per request.
                    sniffer.request.setRetryPolicy(new DefaultRetryPolicy(
                            2000,
                            1,
                            1.0F));
                    NetworkClient.getRequestQueue().add(sniffer.request);
                }
            }
        });
        // The Cookie header and retry policy must be set before the request is added to the queue.
        sniffer.request.addHeader("Cookie", CookieManager.getInstance().getCookie(sniffer.url));
        sniffer.request.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                1,
                1.0F));
        NetworkClient.getRequestQueue().add(sniffer.request);
    }

}
