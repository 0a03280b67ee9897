/*
 * Builds site entries from the "video" array and then the "music" array of one JSON object, video
 * entries first, into a new list. Objects whose "url" is missing or empty are skipped, and a null
 * object gives an empty list. The sites field is a CopyOnWriteArrayList, so it can be iterated
 * while another thread changes it. raw keeps a JSON object alongside.
 */
package com.eltetix.videobox.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.eltetix.videobox.main.home.sites.b.SiteEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SitesConfig {

    public CopyOnWriteArrayList<SiteEntry> sites = new CopyOnWriteArrayList<>();

    public static List<SiteEntry> parseSites(JSONObject jsonObject) {
        List<SiteEntry> siteEntries = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray videoJSONArray = jsonObject.optJSONArray("video");
            if (videoJSONArray != null && videoJSONArray.length() > 0) {
                for (int i = 0; i < videoJSONArray.length(); i++) {
                    JSONObject obj = videoJSONArray.optJSONObject(i);
                    if (obj != null && !TextUtils.isEmpty(obj.optString("url"))) {
                        siteEntries.add(parseSite(obj));
                    }
                }
            }
            JSONArray musicJSONArray = jsonObject.optJSONArray("music");
            if (musicJSONArray != null && musicJSONArray.length() > 0) {
                for (int i = 0; i < musicJSONArray.length(); i++) {
                    JSONObject obj = musicJSONArray.optJSONObject(i);
                    if (obj != null && !TextUtils.isEmpty(obj.optString("url"))) {
                        siteEntries.add(parseSite(obj));
                    }
                }
            }
        }
        return siteEntries;
    }

    /**
     * Missing strings become "". "fixed" maps to pinned (false when absent) and "corner_type" to
     * subtitle. For example, {"url":"u","fixed":true} gives title "", url "u" and pinned true.
     */
    private static SiteEntry parseSite(JSONObject obj) {
        SiteEntry site = new SiteEntry();
        site.title = obj.optString("title");
        site.url = obj.optString("url");
        site.icon = obj.optString("icon");
        site.pinned = obj.optBoolean("fixed");
        site.subtitle = obj.optString("corner_type");
        return site;
    }

    public JSONObject raw;
}
