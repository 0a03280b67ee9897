/*
 * One row of the home feed. The display type picks the row's layout, and the untyped payload is
 * either a media item or, for the hot-sites header, a list of site entries.
 */
package com.eltetix.videobox.main.home;

import android.support.annotation.Nullable;

import com.eltetix.common.model.MediaItem;

public final class HomeInfo {
    public Object data;
    public int displayType;
    int themeId;

    public HomeInfo(int type) {
        this.displayType = type;
    }

    public final MediaItem getTopic() {
        return this.data instanceof MediaItem ? (MediaItem) this.data : null;
    }

    @Nullable
    public final <T> T getDataAs(Class<T> typeToken) {
        if (this.data == null) {
            return null;
        }
        try {
            // A payload of a different type returns null instead of throwing.
            return typeToken.cast(this.data);
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        return "HomeInfo{mDisplayType=" + this.displayType + ", mData=" + this.data + ", mThemeId=" + this.themeId + '}';
    }
}
