/*
 * Requests a song's play links from the given URL through the shared Volley queue and passes the
 * parsed list of labelled links to the callback. Only the first entry in the response's data
 * object that is itself an object is read. Each non-empty string field of that entry becomes a
 * Link whose label is the field name. The callback receives null on a network error, a non-zero
 * code or missing data.
 */
package com.eltetix.common.datalogic.media.songplay;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.common.model.Link;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class FetchPlayUrlTask implements Runnable {
    final SongPlayUrlManager manager;
    final String requestUrl;
    final SongPlayUrlManager.Callback callback;

    public FetchPlayUrlTask(SongPlayUrlManager manager, String requestUrl, SongPlayUrlManager.Callback callback) {
        this.manager = manager;
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    @Override
    public final void run() {
        JsonObjectBodyRequest request = new JsonObjectBodyRequest(this.requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(final JSONObject response) {
                ArrayList<Link> urls = null;
                // A missing code defaults to -1, so absent and non-zero codes both leave urls
                // null.
                if (response.optInt("code", -1) == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        Iterator<String> songIdIter = data.keys();
                        while (songIdIter.hasNext()) {
                            JSONObject value = data.optJSONObject(songIdIter.next());
                            if (value == null) {
                                continue;
                            }
                            // The list is created as soon as a usable entry is found, so the
                            // callback gets an empty list rather than null when that entry has no
                            // non-empty links; for example, an entry whose only field is an empty
                            // string yields an empty list.
                            urls = new ArrayList<>(2);
                            Iterator<String> types = value.keys();
                            while (types.hasNext()) {
                                String label = types.next();
                                String url = value.optString(label);
                                if (!TextUtils.isEmpty(url)) {
                                    Link url1 = new Link();
                                    url1.url = url;
                                    url1.label = label;
                                    urls.add(url1);
                                }
                            }
                            // Any further song entries in data are ignored.
                            break;
                        }
                    }
                }
                callback.onResult(urls);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 出错

                callback.onResult(null);
            }
        });
        // 加入队列
        NetworkClient.getRequestQueue().add(request);
    }
}
