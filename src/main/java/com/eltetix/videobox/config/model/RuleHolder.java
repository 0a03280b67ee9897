/*
 * Groups four rule configs, each created with the holder. HeaderRule is an inner class tied to its
 * holder. The private constructors let only RuleHolder create the nested rules.
 */
package com.eltetix.videobox.config.model;

import com.eltetix.videobox.config.base.BaseJsonConfig;

public final class RuleHolder {
    public BaseJsonConfig baseRule = new BaseJsonConfig();
    public FilterRule filterRule = new FilterRule();
    public HeaderRule headerRule = new HeaderRule();
    public BaseJsonConfig extraRule = new BaseJsonConfig();

    public final class HeaderRule extends BaseJsonConfig {
        private HeaderRule() {
        }
    }

    public static final class FilterRule extends BaseJsonConfig {
        private FilterRule() {
        }
    }
}
