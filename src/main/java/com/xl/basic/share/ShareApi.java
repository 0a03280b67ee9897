/*
 * Sends a share request to the server once the media is on S3. shareToServer builds a JSON body on
 * a pool thread, posts it through Volley, and reports the returned share URL or a failure to the
 * UploadCallback. Each in-flight request sits in pendingShares under the caller's key until its
 * response or error arrives, which lets cancelShare find and cancel it. Every access to that map
 * is synchronized on the map itself, because it is touched from the pool thread, from Volley's
 * callback thread and from callers of cancelShare.
 */
package com.xl.basic.share;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.xl.basic.share.upload.UploadManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi {

    private static final String TAG = ShareApi.class.getSimpleName();

    private static String shareUrl = "http://api.sharehub.example/share";

    private static HashMap<String, JsonObjectBodyRequest> pendingShares = new HashMap<>();

    public static void shareToServer(final String key,
                                     final String primary, final String coverUrl, final int type,
                                     final String downloadUrl, final String refUrl,
                                     final String shareTo, final UploadManager.UploadCallback callback) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reqBody = buildShareBody(primary, coverUrl, type, downloadUrl, refUrl, shareTo);
                JsonObjectBodyRequest request = new JsonObjectBodyRequest(Request.Method.POST, shareUrl, reqBody, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // A missing share_url field does not throw, because optString returns a
                        // default value instead.
                        String shareUrl = response.optString("share_url");
                        synchronized (pendingShares) {
                            pendingShares.remove(key);
                        }
                        callback.onSuccess(shareUrl);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // This stays 0 when Volley has no HTTP response, as on a timeout or lost
                        // connection, so the callback gets status 0 with error type 2.
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        synchronized (pendingShares) {
                            pendingShares.remove(key);
                        }
                        // error type 2: the share request failed
                        callback.onError(statusCode, 2);
                    }
                });
                request.setShouldCache(false);
                // The request is stored before it is enqueued, so its response can only run remove
                // after this put; in the other order a finished request could stay in the map.
                synchronized (pendingShares) {
                    pendingShares.put(key, request);
                }
                NetworkClient.getRequestQueue().add(request);
            }
        });
    }

    /**
     * Maps the share fields onto JSON. For type 1, primary is the picture; for any other type,
     * coverUrl becomes pic and primary becomes play_url. For example, type 2 with primary p and
     * cover c gives {"pic":c,"play_url":p,"share_to":...}.
     */
    private static JSONObject buildShareBody(String primary, String coverUrl, int type, String downloadUrl, String refUrl, String shareTo) {
        JSONObject body = new JSONObject();
        try {
            if (type == 1) {
                body.put("pic", primary);
            } else {
                body.put("pic", coverUrl);
                body.put("play_url", primary);
            }
            // Null or empty optional URLs are left out rather than sent as blank fields.
            if (!TextUtils.isEmpty(downloadUrl)) {
                body.put("download_url", downloadUrl);
            }
            if (!TextUtils.isEmpty(refUrl)) {
                body.put("ref_url", refUrl);
            }
            body.put("share_to", shareTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Removes and cancels the pending request for key, and does nothing if none is pending, for
     * example after its response already arrived.
     */
    public static void cancelShare(String key) {
        synchronized (pendingShares) {
            JsonObjectBodyRequest request = pendingShares.remove(key);
            if (request != null) {
                request.cancel();
            }
        }
    }
}
