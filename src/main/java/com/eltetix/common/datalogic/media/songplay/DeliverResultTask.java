/*
 * Carries a fetched song item, which may be null, to a listener. FetchSongTask posts it to the
 * main thread so onResult runs there rather than on the network callback thread.
 */
package com.eltetix.common.datalogic.media.songplay;

import com.eltetix.common.model.SongItem;

final class DeliverResultTask implements Runnable {
    final SongInfoManager manager;
    final SongInfoManager.SongInfoListener listener;
    final SongItem item;

    DeliverResultTask(SongInfoManager manager, SongInfoManager.SongInfoListener listener, SongItem item) {
        this.manager = manager;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void run() {
        this.listener.onResult(this.item);
    }
}
