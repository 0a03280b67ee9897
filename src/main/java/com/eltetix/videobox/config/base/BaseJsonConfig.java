/*
 * Stores one JSONObject for subclasses. toString gives its text, or null when none is set, and
 * optString returns the default until JSON is set.
 */
package com.eltetix.videobox.config.base;

import org.json.JSONObject;

/**
 * 支持Json的通用字符串存储类
 */

public class BaseJsonConfig {

    private static final String TAG = "b";

    protected JSONObject json;

    public void setJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        if (json == null) {
            return null;
        }
        return json.toString();
    }

    public final String optString(String name, String def) {
        if (json == null) {
            return def;
        }
        return json.optString(name, def);
    }
}
