package com.eltetix.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Small readers for the server's JSON.
 */
final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * The strings of the array under key; an empty list when the key is missing or not an array.
     */
    static ArrayList<String> getStringList(JSONObject object, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = object != null ? object.optJSONArray(key) : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
