/*
 * A FileMediaSource for one play url, also holding the Link it came from.
 */
package com.cyvolio.vodplayer.playlist;

import com.eltetix.common.model.Link;
import com.cyvolio.vodplayer.playback.FileMediaSource;

public final class SongItem extends FileMediaSource {

    Link info2;


    public SongItem(String str) {
        super(str);
    }
}
