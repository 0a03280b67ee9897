/*
 * Parses a timed ad entry. url and img are required, and without either fromJson returns null
 * silently. The other fields are optional.
 */
package com.eltetix.videobox.config.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntervalAd {

    public String url;
    public String imgUrl;
    public long startDate;
    public long endDate;
    public int intervalMillis = 2000;
    public int landingType;

    public static IntervalAd fromJson(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        IntervalAd intervalAd = new IntervalAd();
        try {
            intervalAd.url = json.getString("url");
            intervalAd.imgUrl = json.getString("img");
            intervalAd.startDate = json.optLong("start_date");
            intervalAd.endDate = json.optLong("end_date");
            // "last" is given in seconds. The default of 2 gives 2000 ms, and 5 gives 5000.
            intervalAd.intervalMillis = json.optInt("last", 2) * 1000;
            intervalAd.landingType = json.optInt("landingtype", 1);
            return intervalAd;
        } catch (JSONException e) {
        }
        return null;
    }
}
