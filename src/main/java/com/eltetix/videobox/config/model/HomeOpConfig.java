/*
 * Parses a home-page image entry and records when an entry was last shown. id, url, img,
 * start_date and end_date are required: any of them missing makes fromJson return null, as does a
 * null or empty object. frequency and landingtype default to 1 when absent.
 */
package com.eltetix.videobox.config.model;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeOpConfig {
    private static final String PREF_HOME_OP_IMAGE_SHOW_LAST_TIME_PREFIX = "home_op_img_last_show_time";

    public String url;
    public String imgUrl;
    public long startDate;
    public long endDate;
    public int id;
    public int frequency;
    public int landingType;

    public static HomeOpConfig fromJson(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            HomeOpConfig adConfig = new HomeOpConfig();
            adConfig.id = json.getInt("id");
            adConfig.url = json.getString("url");
            adConfig.imgUrl = json.getString("img");
            adConfig.startDate = json.getLong("start_date");
            adConfig.endDate = json.getLong("end_date");
            adConfig.frequency = json.optInt("frequency", 1);
            adConfig.landingType = json.optInt("landingtype", 1);
            return adConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveLastShowTime(int id) {
        // The key is the prefix joined directly to the id, with no separator. For example, id 7
        // stores the current time under "home_op_img_last_show_time7".
        PreferenceHelper.getMainPreferences(ThunderApplication.getAppContext()).putLong(PREF_HOME_OP_IMAGE_SHOW_LAST_TIME_PREFIX + id, System.currentTimeMillis());
    }
}
