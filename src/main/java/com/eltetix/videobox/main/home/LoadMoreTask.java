/*
 * Fetches the next page of the home feed and appends it, reading and updating the fetcher's
 * cursor, item list and refresh count directly. The request matches refresh except that
 * refresh_type is 0, and the duplicate filtering is the same. Unlike refresh, it never saves the
 * raw reply and never falls back to the cache on failure, so the cached page stays the last
 * refreshed one.
 */
package com.eltetix.videobox.main.home;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class LoadMoreTask implements Runnable {
    final HomeNetDataFetcher fetcher;

    public LoadMoreTask(HomeNetDataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * The cursor is read when run is called, so the offset is whatever the last successful refresh
     * or load-more stored.
     */
    @Override
    public final void run() {
        HashMap<String, Object> params = new HashMap();
        if (!TextUtils.isEmpty(this.fetcher.cursor.homeId)) {
            params.put("home_id", this.fetcher.cursor.homeId);
        }
        if (!TextUtils.isEmpty(this.fetcher.cursor.offset)) {
            params.put("offset", this.fetcher.cursor.offset);
        }
        params.put("limit", Integer.valueOf(8));
        params.put("refresh_times", Integer.valueOf(this.fetcher.refreshCount));
        params.put("home_type", Integer.valueOf(this.fetcher.homeType));
        // refresh_type 0 marks a load-more request; refresh sends 1.
        params.put("refresh_type", Integer.valueOf(0));
        params.put("last_response_time", Long.valueOf(this.fetcher.cursor.responseTime));
        String url = UrlCodec.buildUrl("http://api.feedhost.example/api/home/v1/feature/lite_home/recommend_list", params);
        JsonObjectBodyRequest request = new JsonObjectBodyRequest(url, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                JSONObject json = (JSONObject) obj;
                final HomeNetDataFetcher.HomeResponse response = new HomeNetDataFetcher.HomeResponse();
                response.code = json.optInt("ret", -1);
                response.message = json.optString("msg");
                JSONObject dataJsonObject = json.optJSONObject("data");
                if (dataJsonObject != null) {
                    HomeNetDataFetcher.HomeResponse.parse(response, dataJsonObject, false);
                }
                if (response.isSuccess()) {
                    // Load-more replies also increase refreshCount, so refresh_times counts both
                    // kinds of successful reply.
                    fetcher.refreshCount = fetcher.refreshCount + 1;
                    // When the feed changed, drop items that are already shown
                    if (!(fetcher.items.isEmpty() || response.updateTime == fetcher.cursor.updateTime || CollectionUtils.isEmpty(response.items))) {
                        List<HomeInfo> duplicateItems = new ArrayList();
                        for (HomeInfo page : response.items) {
                            for (HomeInfo localPage : fetcher.items) {
                                if (TextUtils.equals(localPage.getTopic().getId(), page.getTopic().getId())) {
                                    duplicateItems.add(page);
                                    break;
                                }
                            }
                        }
                        if (!duplicateItems.isEmpty()) {
                            response.items.removeAll(duplicateItems);
                        }
                    }
                    if (!CollectionUtils.isEmpty(response.items)) {
                        // New rows go at the end, after every row already shown.
                        fetcher.items.addAll(response.items);
                    }
                    fetcher.cursor.offset = response.nextOffset;
                    fetcher.cursor.homeId = response.homeId;
                    fetcher.cursor.responseTime = response.responseTime;
                    fetcher.cursor.updateTime = response.updateTime;
                    // Only the cursor is saved here, so loadCache still shows the page from the
                    // last refresh.
                    fetcher.cache.setOffset(fetcher.cursor.offset);
                    fetcher.cache.setHomeId(fetcher.cursor.homeId);
                    fetcher.cache.setLastResponseTime(fetcher.cursor.responseTime);
                }
                // The listener is called both on success and on a nonzero code. On a nonzero code
                // the list and cursor stay unchanged, so a retry asks for the same offset.
                fetcher.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        if (fetcher.listener != null) {
                            fetcher.listener.onData(response, fetcher.items);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // A network error passes a null response together with the unchanged list.
                final HomeNetDataFetcher.HomeResponse response = null;
                fetcher.postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        if (fetcher.listener != null) {
                            fetcher.listener.onData(response, fetcher.items);
                        }
                    }
                });
            }
        }, (byte) 0);
        this.fetcher.addToQueue(request);
    }
}
