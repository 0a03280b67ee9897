/*
 * Fetches up to ten search suggestions for a typed key over HTTP with Volley and returns them as a
 * list of strings. An empty key returns an empty list at once, without a request. Otherwise the
 * JSON response is parsed, and the outcome is wrapped in a SuccessNotifier or ErrorNotifier and
 * posted to the main thread through the base fetcher.
 */
package com.eltetix.videobox.search.results.protocol;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eltetix.videobox.xlui.net.UiBaseNetDataFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNetworkHelper extends UiBaseNetDataFetcher {
    public SearchNetworkHelper() {
        super("associative_word", false);
    }

    public final void fetchSuggestions(String key, final ResultCallback<List<String>> callback) {
        if (TextUtils.isEmpty(key)) {
            // Delivered directly on the caller's thread, before any network work.
            callback.onResult(new ArrayList<String>());
            return;
        }
        String url = "http://api.service.example/suggest?text=" + Uri.encode(key) + "&size=10&type=imdb";
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                String result = response.optString("result");
                // Only a result of "ok", in any case, counts as success; any other value,
                // including a missing field read as an empty string, takes the error path with
                // that value as the message.
                if ("ok".equalsIgnoreCase(result)) {
                    List<String> data = new ArrayList<>();
                    JSONArray array = response.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry is converted to its string form, so non-string items are
                            // kept as text rather than skipped.
                            data.add(array.optString(i));
                        }
                    }
                    postToMain(new SuccessNotifier(SearchNetworkHelper.this, callback, data));
                } else {
                    postToMain(new ErrorNotifier(SearchNetworkHelper.this, callback, result));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                postToMain(new ErrorNotifier(SearchNetworkHelper.this, callback, error.getMessage()));
            }
        });
        // The tag matches the name passed to the base constructor. With caching off, a repeated
        // key is fetched again rather than served from Volley's cache.
        request.setTag("associative_word");
        request.setShouldCache(false);
        addToQueue(request);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
