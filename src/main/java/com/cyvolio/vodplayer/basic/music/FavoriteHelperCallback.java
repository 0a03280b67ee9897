/*
 * Favorite callback that only keeps the FavoriteHelper it was created with.
 */
package com.cyvolio.vodplayer.basic.music;

public final class FavoriteHelperCallback implements com.eltetix.common.datalogic.favorite.FavoriteCallback {
    final FavoriteHelper helper;

    public FavoriteHelperCallback(FavoriteHelper favoriteHelper) {
        helper = favoriteHelper;
    }
}
