/*
 * List item that wraps one favorite under view type 8. Its two comparisons use the identical rule,
 * so items that are the same entry always also count as having the same content.
 */
package com.eltetix.videobox.main.library.favorite;

import com.eltetix.videobox.xlresource.adapter.ListItem;

public final class FavoriteItem extends ListItem {
    public FavoriteItem(Object data) {
        super(8, data);
    }

    @Override
    public final boolean isSameItem(ListItem other) {
        if (!(other instanceof FavoriteItem)) {
            return false;
        }
        FavoriteItem newOne = (FavoriteItem) other;
        // Types -4 and -2 match on type alone. Other types also need data.equals, so data must be
        // non-null there. For example, two type-8 items wrapping equal Favorite objects match.
        return type == newOne.type && (
            type == -4 || type == -2 ? true
                : data.equals(newOne.data));
    }

    @Override
    public final boolean isContentSame(ListItem other) {
        if (!(other instanceof FavoriteItem)) {
            return false;
        }
        FavoriteItem newOne = (FavoriteItem) other;
        return type == newOne.type && (
            type == -4 || type == -2 ? true
                : data.equals(newOne.data));
    }
}
