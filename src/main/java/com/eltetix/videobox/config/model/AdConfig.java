/*
 * Parses one ad entry from a JSON object. fromJson returns null for a null or empty object. It
 * also returns null when any of the eight keys ("on", "url", "img", "start_date", "end_date",
 * "expire", "mode", "landingtype") is missing or cannot be converted, since every read uses a
 * throwing getter. A partly filled object is never returned.
 */
package com.eltetix.videobox.config.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {
    public boolean enabled;
    public String url;
    public String imgUrl;
    public long startDate;
    public long endDate;
    public long expire;
    public int mode;
    public int landingType;

    public static AdConfig fromJson(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            AdConfig adConfig = new AdConfig();
            adConfig.enabled = json.getBoolean("on");
            adConfig.url = json.getString("url");
            adConfig.imgUrl = json.getString("img");
            adConfig.startDate = json.getLong("start_date");
            adConfig.endDate = json.getLong("end_date");
            adConfig.expire = json.getLong("expire");
            adConfig.mode = json.getInt("mode");
            adConfig.landingType = json.getInt("landingtype");
            return adConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
