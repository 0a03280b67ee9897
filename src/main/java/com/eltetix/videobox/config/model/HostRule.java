/*
 * Stores the JSON through BaseJsonConfig and copies its "host" value into url, or "" when absent.
 */
package com.eltetix.videobox.config.model;

import com.eltetix.videobox.config.base.BaseJsonConfig;

import org.json.JSONObject;

public final class HostRule extends BaseJsonConfig {

    public String url;

    @Override
    public final void setJson(JSONObject json) {
        super.setJson(json);
        url = optString("host", "");
    }
}
