/*
 * Posts share details for a platform to a share-info endpoint and turns the JSON reply into a
 * ShareReportResponse. The request is built on a ThreadPools worker and queued on the shared
 * Volley queue. The callback receives null when the info is null, when the request fails or when
 * the body is null.
 */
package com.xl.share;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.xl.share.model.ShareInfoBase;

import org.json.JSONObject;

public final class ShareReporter {


    /**
     * Parsed server reply. result starts at -1, so an object that was never filled from a reply
     * does not count as success.
     */
    public static final class ShareReportResponse {
        public String shareText;
        public String shareUrl;
        String message;
        int result = -1;

        public final boolean isSuccess() {
            return this.result == 0 && !TextUtils.isEmpty(this.shareUrl);
        }

        public final String toString() {
            return "ShareReportResponse{mResult=" + this.result + ", mMessage='" + this.message + '\'' + ", mShareUrl='" + this.shareUrl + '\'' + ", mShareText='" + this.shareText + '\'' + '}';
        }
    }

    public interface ShareReportCallback {
        void onResult(ShareReportResponse shareReportResponse);
    }

    /**
     * callback must not be null, because every path calls it without a check.
     */
    public static void reportShareLink(final String platform, final ShareInfoBase shareInfo, final ShareReportCallback callback) {
        ThreadPools.execute(new Runnable() {
            public final void run() {
                // A null info still gets a callback, with null, and that call is made from the
                // worker thread.
                if (shareInfo == null) {
                    callback.onResult(null);
                    return;
                }
                JsonObjectBodyRequest shareReportRequest = new JsonObjectBodyRequest(1, "http://api.share-service.example/api/share/v1/lite_share/info/add", shareInfo.toJsonWithPlatform(platform), new Response.Listener() {

                    public final void onResponse(Object response) {
                        JSONObject jSONObject = (JSONObject) response;
                        ShareReportResponse shareReportResponse = null;
                        if (jSONObject != null) {
                            shareReportResponse = new ShareReportResponse();
                            // optInt gives 0 when "ret" is absent, which isSuccess treats as
                            // success as long as share_link is present.
                            shareReportResponse.result = jSONObject.optInt("ret");
                            shareReportResponse.message = jSONObject.optString("msg");
                            JSONObject optJSONObject = jSONObject.optJSONObject("data");
                            // Without a "data" object, shareUrl stays null and isSuccess is false.
                            if (optJSONObject != null) {
                                shareReportResponse.shareUrl = optJSONObject.optString("share_link");
                                shareReportResponse.shareText = optJSONObject.optString("share_text");
                            }
                        }
                        callback.onResult(shareReportResponse);
                    }
                }, new Response.ErrorListener() {
                    public final void onErrorResponse(VolleyError volleyError) {
                        callback.onResult(null);
                    }
                });
                NetworkClient.getRequestQueue().add(shareReportRequest);
            }
        });
    }
}
