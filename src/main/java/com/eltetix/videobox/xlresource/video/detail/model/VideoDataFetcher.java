/*
 * Fetches recommended videos for a resource id over Volley and reports the parsed result to a
 * single Callback on the main thread. requestRecommend records the id and resets paging state,
 * then hands the request to a thread pool. Every response path posts back to the main thread and
 * calls the callback only if the stored id still equals the id the request was made for, so a
 * newer request silently discards replies to older ones.
 */
package com.eltetix.videobox.xlresource.video.detail.model;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.videobox.crack.engine.Cracker;
import com.eltetix.videobox.xlui.net.UiBaseNetDataFetcher;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.json.JSONObject;

public class VideoDataFetcher extends UiBaseNetDataFetcher {
    static final String TAG = "VideoDataFetcher";
    public Cracker crackChecker;
    public Callback callback;
    public RecommendData lastResult;
    public RecommendData currentResult;
    public RecommendData fallbackResult;
    private String resourceId;
    public boolean firstPage = true;

    public VideoDataFetcher() {
        super("VideoRecommendedRequest");
    }

    public interface Callback {
        void onSuccess(RecommendData recommendData);

        void onFailure();

    }

    /**
     * Expected on the main thread, since it writes the resourceId field that the posted callbacks
     * compare against.
     */
    public final void requestRecommend(final String resourceId) {
        firstPage = true;
        currentResult = null;
        this.resourceId = resourceId;

        // An empty id still clears state and replaces the stored id but sends nothing, so no
        // callback fires; any reply still in flight for an earlier id is then dropped as stale.
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                requestRecommendImpl(resourceId);
            }
        });
    }

    private void requestRecommendImpl(final String resourceId) {
        // Asks the server for at most eight recommendations for this id.
        String url = "http://api.service.example/api/home/v1/detail/resource/recommend?resource_id="
                + resourceId + "&limit=8";
        JsonObjectBodyRequest request = new JsonObjectBodyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a msg of exactly "success" is parsed, and parsing happens here on
                        // the network callback thread; any other msg, including a missing one, is
                        // reported as a failure.
                        if (TextUtils.equals(response.optString("msg"), "success")) {
                            final RecommendData recommendData = RecommendData.parse(response);
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares the id captured for this request with the latest
                                    // requested one; if requestRecommend was called again in the
                                    // meantime, this result is dropped without notice.
                                    if (callback != null
                                            && TextUtils.equals(resourceId, VideoDataFetcher.this.resourceId)) {
                                        callback.onSuccess(recommendData);
                                    }
                                }
                            });
                        } else {
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null
                                            && TextUtils.equals(resourceId, VideoDataFetcher.this.resourceId)) {
                                        callback.onFailure();
                                    }
                                }
                            });
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null
                                && TextUtils.equals(resourceId, VideoDataFetcher.this.resourceId)) {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
        // Ten-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkClient.getRequestQueue().add(request);
    }

}
