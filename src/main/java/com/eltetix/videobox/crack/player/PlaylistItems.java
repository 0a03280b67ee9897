/*
 * A fixed playlist built through Builder: the items are copied in and the current index stays at
 * 0. Every next/previous query and every move returns -1, so the session never steps between
 * items.
 */
package com.eltetix.videobox.crack.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackSession;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistItems extends PlaybackSession {
    private int index;
    private ArrayList<MediaSource> items;
    private PlaylistItems(@NonNull List<MediaSource> items) {
        this.index = 0;
        this.items = new ArrayList<>(items);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    @Nullable
    public final MediaSource getItem(int index) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException rather than returning
        // null.
        return this.items.get(index);
    }

    @Override
    public final int getCurrentIndex() {
        return this.index;
    }

    @Override
    public final int getNextIndex() {
        return -1;
    }

    @Override
    public final int getPreviousIndex() {
        return -1;
    }

    @Override
    public final int moveToNext() {
        return -1;
    }

    @Override
    public final int moveToPrevious() {
        return -1;
    }

    public static final class Builder {
        private ArrayList<MediaSource> items = new ArrayList<>();

        public final Builder addItem(@NonNull MediaSource item) {
            this.items.add(item);
            return this;
        }

        public final PlaylistItems build() {
            // The constructor copies the builder's list, so adding to the builder afterwards
            // doesn't change a built playlist.
            return new PlaylistItems(this.items);
        }
    }
}
