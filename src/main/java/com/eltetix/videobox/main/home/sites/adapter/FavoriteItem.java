/*
 * Holds one favorite plus its row type: 0 for a favorite cell, 1 for the empty-state cell.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import com.eltetix.common.database.model.Favorite;

/**
 * 我的收藏列表中的实体类
 *
 */
public final class FavoriteItem {
    public Favorite favorite;
    int viewType = 0;

    public FavoriteItem(int type) {
        viewType = type;
    }
}
