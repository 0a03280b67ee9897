/*
 * Config wrapper whose setJson only delegates to BaseJsonConfig.
 */
package com.eltetix.videobox.config.model;

import com.eltetix.videobox.config.base.BaseJsonConfig;

import org.json.JSONObject;

public final class DefaultRule extends BaseJsonConfig {
    @Override
    public final void setJson(JSONObject json) {
        super.setJson(json);
    }
}
