/*
 * Keeps the music player controller and offers a static check of whether a media item is already a
 * favorite, looked up by its resource type and id; a null item counts as not favorite.
 */
package com.cyvolio.vodplayer.basic.music;

import com.eltetix.common.datalogic.favorite.FavoriteManager;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.param.VodParam;

public final class FavoriteHelper {
    public MusicPlayerController player;

    public FavoriteHelper(MusicPlayerController musicPlayerController) {
        player = musicPlayerController;
    }

    public static boolean addFavorite(VodParam info) {
        if (info != null) {
            return FavoriteManager.getInstance().isFavorite(info.resType, info.resId);
        }
        return false;
    }
}
