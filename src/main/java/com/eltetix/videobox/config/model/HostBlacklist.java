/*
 * Keeps a lowercase set of hosts taken from the "host" field of each object in a JSON array.
 * Non-object elements and empty hosts are skipped.
 */
package com.eltetix.videobox.config.model;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import com.eltetix.x.common.util.UrlCodec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostBlacklist {

    public Set<String> hosts = new HashSet<>();

    public final void loadHosts(JSONArray hosts) {
        // Cleared first, so a null or empty array leaves the set empty.
        this.hosts.clear();
        if (hosts != null && hosts.length() > 0) {
            for (int i = 0; i < hosts.length(); i++) {
                JSONObject obj = hosts.optJSONObject(i);
                if (obj != null) {
                    String host = obj.optString("host");
                    // The decoded form is used when it is non-empty, otherwise the raw value. Both
                    // are lowercased, so "Example.COM" is stored as "example.com".
                    String decodedHost = UrlCodec.decode(host);
                    if (!TextUtils.isEmpty(decodedHost)) {
                        host = decodedHost;
                    }
                    if (!TextUtils.isEmpty(host)) {
                        this.hosts.add(host.toLowerCase());
                    }
                }
            }
        }
    }
}
