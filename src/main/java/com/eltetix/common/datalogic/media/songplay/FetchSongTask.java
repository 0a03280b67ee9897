/*
 * Fetches one song's details by id through the shared Volley queue and delivers a SongItem to the
 * listener on the main thread by way of DeliverResultTask. Each response path, including the error
 * listener, posts one delivery, passing null when the request fails or the data is missing or
 * empty.
 */
package com.eltetix.common.datalogic.media.songplay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.common.model.SongItem;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.util.UrlCodec;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class FetchSongTask implements Runnable {
    final SongInfoManager manager;
    final String songId;
    final SongInfoManager.SongInfoListener listener;

    public FetchSongTask(SongInfoManager manager, String songId, SongInfoManager.SongInfoListener listener) {
        this.manager = manager;
        this.songId = songId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Map<String, Object> query = new HashMap<>();
        query.put("id", this.songId);
        // The song id is sent as the id query parameter, and UrlCodec builds the full request URL
        // from the map.
        final String requestUrl = UrlCodec.buildUrl("http://api.music.example/yoyo/songs", query);

        JsonObjectBodyRequest request = new JsonObjectBodyRequest(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                int code = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                // optInt defaults to 0 when the code is absent, so a response with no code but
                // non-empty data is treated as a success.
                if (code == 0 && data != null && data.length() != 0) {
                    SongItem item = SongItem.fromJson(data.optJSONObject(songId));

                    // 切回主线程
                    ThreadPools.postToMain(new DeliverResultTask(manager, listener, item));
                    return;
                }
                ThreadPools.postToMain(new DeliverResultTask(manager, listener, null));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ThreadPools.postToMain(new DeliverResultTask(manager, listener, null));
            }
        }, (byte) 0);
        // Lets Volley's cache answer repeat requests for the same song URL.
        request.setShouldCache(true);
        NetworkClient.getRequestQueue().add(request);
    }
}
