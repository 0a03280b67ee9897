/*
 * Stores the home feed's paging state and its last raw reply in the preference file "SP_HOMEPAGE".
 * Every key ends with the feed type, so different feed types keep separate entries. The setters
 * write under the current type, and the fetcher calls the static key builders directly to read the
 * values back.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.PreferenceHelper;

public final class HomeCache {
    /**
     * The type is appended to each key, so 0 gives keys such as "home_offset_0".
     */
    int type = 0;

    HomeCache() {
    }

    final void setHomeId(String homeId) {
        prefs().putString(homeIdKey(this.type), homeId);
    }

    final void setLastResponseTime(long responseTime) {
        prefs().putLong(responseTimeKey(this.type), responseTime);
    }

    final void setOffset(String offset) {
        prefs().putString(offsetKey(this.type), offset);
    }

    static String homepageKey(int homeType) {
        return "homepage_" + homeType;
    }

    static String offsetKey(int homeType) {
        return "home_offset_" + homeType;
    }

    static String homeIdKey(int homeType) {
        return "home_id_cache_" + homeType;
    }

    static String responseTimeKey(int homeType) {
        return "last_response_time_" + homeType;
    }

    static PreferenceHelper prefs() {
        return new PreferenceHelper(ThunderApplication.getAppContext(), "SP_HOMEPAGE");
    }
}
