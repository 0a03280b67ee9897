/*
 * Tag strings for each bottom tab, used both as map keys and as fragment tags.
 */
package com.eltetix.videobox.main.bottomnav;

/**
 * 导航TAGS
 */
public final class NavTags {
    public static final String TAG_HOME_NAV = "home";
    public static final String TAG_ME_NAV = "me";

    /**
     * 底部导航栏TAG
     */
    static final String[] TAGS = {TAG_HOME_NAV, TAG_ME_NAV};
}
