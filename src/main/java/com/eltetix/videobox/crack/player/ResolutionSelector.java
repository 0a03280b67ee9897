/*
 * Picks one item from a collection by resolution name. A saved manual choice wins when manual
 * selection is enabled and that choice is available; otherwise the first match in a fixed priority
 * list wins.
 */
package com.eltetix.videobox.crack.player;

import android.support.annotation.NonNull;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.PreferenceHelper;
import com.cyvolio.vodplayer.PlayerLaunchers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ResolutionSelector<T> {
    /**
     * Priority order, tried first to last; 360P comes before the higher resolutions.
     */
    @NonNull
    String[] resolutionPriority = {"360P", "480P", "240P", "144P", "720P HD", "1080P HD"};
    private boolean manualSelection;
    private final String key;

    public ResolutionSelector(String key, boolean manualSelection) {
        this.key = key;
        this.manualSelection = manualSelection;
    }

    public final T pickBest(Collection<T> items) {
        T best = null;
        Map<String, T> table = new HashMap<>();
        for (T item : items) {
            String resKey = keyOf(item);
            // The first item seen for each key is kept, and later duplicates are ignored.
            if (!table.containsKey(resKey)) {
                table.put(resKey, item);
            }
        }
        if (manualSelection) {
            String userSavedRes = PreferenceHelper.getMainPreferences(ThunderApplication.getAppContext())
                    .getString("vod_player_manual_selected_resolution", "");
            if (PlayerLaunchers.isPresent(userSavedRes)
                    && table.containsKey(userSavedRes)) {
                best = table.get(userSavedRes);
            }
            if (best != null) {
                return best;
            }
        }
        // For keys 720P HD and 480P the result is 480P; with no listed key, or no items, it is
        // null.
        for (String res : resolutionPriority) {
            if ((best = table.get(res)) != null) {
                break;
            }
        }
        return best;
    }

    protected abstract String keyOf(T item);
}
