/*
 * Holds blacklist data from two sources: the "blacklist" object of the bundled
 * default_black_list.json asset, and two host sets from a server response. LoadTask reads the
 * asset on the running thread, then queues a GET. A successful response replaces both sets. An
 * error is ignored, and the sets keep their previous contents.
 */
package com.eltetix.videobox.config.model;

import android.text.TextUtils;

import java.util.HashSet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.videobox.config.base.BaseJsonConfig;
import com.eltetix.videobox.config.base.ConfigFiles;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BlacklistConfig extends BaseJsonConfig {
    public JSONObject json;

    /**
     * Filled from the response's "black" array.
     */
    public HashSet<String> allowed = new HashSet<>();
    /**
     * Filled from the response's "iframe" array.
     */
    public HashSet<String> hostRules = new HashSet<>();

    public static boolean isYoutubeUrl(String url) {
        // Plain substring test against getYoutubeDomain. A null url throws NullPointerException.
        return url.contains(getYoutubeDomain());
    }

    public static String getYoutubeDomain() {
        // Returns the literal with every "_AA_" removed. The leading and trailing dots stay, so a
        // match needs the dots on both sides.
        return ".you_AA_tu_AA_be.".replace("_AA_", "");
    }

    @Override
    public final void setJson(JSONObject json) {
        super.setJson(json);
    }

    /**
     * A missing array gives an empty set. Entries are trimmed, blank ones are skipped and
     * duplicates collapse.
     */
    static HashSet parseHostSet(JSONObject jsonObject, String name) {
        HashSet results = new HashSet<>();
        JSONArray arr = jsonObject.optJSONArray(name);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String host = arr.optString(i).trim();
                if (!TextUtils.isEmpty(host)) {
                    results.add(host);
                }
            }
        }
        return results;
    }

    // Loads the bundled blacklist, then requests the host lists from the server.
    public static final class LoadTask implements Runnable {
        private final BlacklistConfig config;

        public LoadTask(BlacklistConfig config) {
            this.config = config;
        }

        @Override
        public final void run() {
            try {
                // Any failure reading or parsing the asset is only printed. json then keeps its
                // previous value, and the request below is still sent.
                config.json = new JSONObject(ConfigFiles.readAssetFile("default_black_list.json")).optJSONObject("blacklist");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            JsonObjectBodyRequest req = new JsonObjectBodyRequest(com.android.volley.Request.Method.GET, "https://config.example/parse/app-config", null, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    // New sets are assigned instead of mutating the old ones, so a reader holding
                    // an old set never sees it change.
                    config.allowed = parseHostSet(response, "black");
                    config.hostRules = parseHostSet(response, "iframe");
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError volleyError) {
                }
            });
            req.setShouldCache(false);
            NetworkClient.getRequestQueue().add(req);
        }
    }
}
