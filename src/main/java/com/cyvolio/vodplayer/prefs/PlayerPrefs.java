/*
 * Static helpers for player settings kept in the app's main preferences, and for the player cache
 * directory path.
 */
package com.cyvolio.vodplayer.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.app.common.util.PreferenceHelper;

import java.io.File;

public final class PlayerPrefs {

    public static int getMusicGuideShowCount() {
        // Returns 0 when the key has never been stored.
        return PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).getInt("vod_player_music_favorite_guide_show_count", 0);
    }

    public static void setMiniPlayerOpen(boolean open) {
        PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).putBoolean("vod_player_mini_player_is_open", open);
    }

    private static String cacheDir;

    /**
     * The path is computed once, under the OBB directory with a trailing separator, and kept in a
     * static field. Later calls ignore their context.
     */
    public static String getPlayerCacheDir(Context context) {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = new File(context.getObbDir(), "cache_player_ahttp").getAbsolutePath() + File.separator;
        }
        return cacheDir;
    }

}
