/*
 * Presents a VodPlaylist as an ordered set of media sources with a current position and next and
 * previous moves. getItem builds a SongSource or FileMediaSource for a VodParam once and reuses it
 * from itemCache. getNextIndex and getPreviousIndex compute a neighbour index, in order or at
 * random when state is 2, and memoize it so that a peek followed by moveToNext or moveToPrevious
 * lands on the same index. setState, on a real change, and setCurrentIndex clear both memos.
 */
package com.cyvolio.vodplayer.playlist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyvolio.vodplayer.playback.FileMediaSource;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackSession;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;

import java.util.HashMap;
import java.util.Random;

public final class PlaylistNavigator extends PlaybackSession {
    /**
     * Keyed by VodParam, so repeated getItem calls for one entry return the same source object
     * with its settings kept.
     */
    HashMap<VodParam, MediaSource> itemCache = new HashMap();
    public VodPlaylist queue;
    /**
     * -1 means no index has been computed yet for the current index and state.
     */
    private int prevIndexCache = -1;
    private int nextIndexCache = -1;

    private PlaylistNavigator(VodPlaylist playlist) {
        this.queue = playlist;
        // Clamps an out-of-range index to 0 on the passed playlist itself; an empty list also gets
        // index 0, and the navigation methods then return -1 through their size checks.
        if (playlist.index < 0 || playlist.index >= playlist.items.size()) {
            playlist.index = 0;
        }
    }

    public PlaylistNavigator(@NonNull VodPlaylist playlist, byte unused) {
        this(playlist);
    }

    @Override
    public final void setState(int i) {
        // Memos clear only on an actual change, so setting the same state again keeps a random
        // pick stable.
        if (i != this.state) {
            this.prevIndexCache = -1;
            this.nextIndexCache = -1;
        }
        super.setState(i);
    }

    @Override
    public final int getItemCount() {
        // Returns the item count, which getItem, getNextIndex and getPreviousIndex use as their bound.
        return this.queue.items.size();
    }

    @Override
    @Nullable
    public final MediaSource getItem(int i) {
        if (i < 0 || i >= getItemCount()) {
            return null;
        }
        VodParam vodParam = this.queue.items.get(i);
        if (vodParam == null) {
            return null;
        }

        MediaSource source;
        if (this.itemCache.containsKey(vodParam)) {
            source = this.itemCache.get(vodParam);
        } else {
            // An online song (a song id without a local file) fetches its play urls by quality.
            if ("song".equals(vodParam.resType) && vodParam.resId != null
                    && (vodParam.url == null || !vodParam.url.startsWith("/"))) {
                // The url, when set, becomes the SongSource's history key; otherwise the song id
                // is used.
                source = new SongSource(vodParam.url != null ? vodParam.url : vodParam.resId);
            } else {
                source = new FileMediaSource(vodParam.url);
            }
            // Auto-played items have reportEnabled off, so SongSource.onProgress skips its
            // progress-recording call.
            if (vodParam.autoPlay) {
                source.reportEnabled = false;
            }
            source.setInfo(vodParam);
            this.itemCache.put(vodParam, source);
        }
        return source;
    }

    @Override
    public final int getCurrentIndex() {
        return this.queue.index;
    }

    public final void setCurrentIndex(int i) {
        this.prevIndexCache = -1;
        this.nextIndexCache = -1;
        this.queue.index = i;
    }

    @Override
    public final int getNextIndex() {
        if (this.nextIndexCache != -1) {
            return this.nextIndexCache;
        }
        int i = -1;
        int size = getItemCount();
        if (size <= 0 || this.queue.index == -1) {
            return -1;
        }
        int index;
        // State 2 picks a random index, stepping past the current one
        if (this.state == 2) {
            // Example: size 5, current 2; a draw of 2 becomes 3 and a draw of 4 stays 4. With one
            // item the result is 0, the current index.
            i = randomNonNegative() % size;
            if (i == this.queue.index) {
                index = (i + 1) % size;
            } else {
                index = i % size;
            }
            this.nextIndexCache = index;
            return index;
        }
        // Wraps from the last item to the first: size 4 and index 3 give 0.
        index = (this.queue.index + 1) % size;
        this.nextIndexCache = index;
        return index;
    }

    @Override
    public final int getPreviousIndex() {
        if (this.prevIndexCache != -1) {
            return this.prevIndexCache;
        }

        int size = getItemCount();
        if (size <= 0) {
            return -1;
        }
        int index = this.queue.index;

        int index2;
        if (this.state == 2) {
            index2 = randomNonNegative() % size;
            if (index2 == this.queue.index) {
                // Adding size before % keeps the result non-negative: index 0 of 5 gives 4, not
                // -1.
                index2 = ((index2 - 1) + size) % size;
            }
        } else {
            index2 = ((index - 1) + size) % size;
        }
        this.prevIndexCache = index2;
        return index2;
    }

    @Override
    public final int moveToNext() {
        int next = getNextIndex();
        if (next != -1) {
            // setCurrentIndex clears the memos, so the next peek is computed fresh from the new
            // index.
            setCurrentIndex(next);
        }
        return next;
    }

    @Override
    public final int moveToPrevious() {
        int previous = getPreviousIndex();
        if (previous != -1) {
            // Same as moveToNext, but it moves back to the previous index.
            setCurrentIndex(previous);
        }
        return previous;
    }

    private static int randomNonNegative() {
        // Masking off the sign bit makes the value non-negative, so % size stays in 0..size-1; a
        // draw of -1 becomes Integer.MAX_VALUE.
        return new Random().nextInt() & Integer.MAX_VALUE;
    }
}
