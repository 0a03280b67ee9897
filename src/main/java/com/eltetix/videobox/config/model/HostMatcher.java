package com.eltetix.videobox.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches a URL against a list of host strings by plain substring, with case-sensitive comparison.
 * isAllowed is false for an empty url or before any list is loaded.
 */
public final class HostMatcher {

    List<String> hosts;

    public final boolean isAllowed(String url) {
        if (TextUtils.isEmpty(url) || hosts == null) {
            return false;
        }
        for (String host : hosts) {
            if (url.contains(host)) {
                return true;
            }
        }
        return false;
    }

    public final void loadHosts(JSONArray hostRule) {
        // A null or empty array keeps the previous list. Otherwise the list is rebuilt, adding
        // each object's "host" value as is, without trimming or filtering.
        if (hostRule != null && hostRule.length() > 0) {
            hosts = new ArrayList<>();
            for (int i = 0; i < hostRule.length(); i++) {
                JSONObject obj = hostRule.optJSONObject(i);
                if (obj != null) {
                    String string = obj.optString("host");
                    hosts.add(string);
                }
            }
        }
    }
}
