/*
 * Builds a VodParam for a local video record. It copies the uri, title, size and duration, and
 * fixes playType 1 and mediaType 0, the same codes PlayHelper uses for non-music playback.
 */
package com.eltetix.videobox.myfiles.video;

import com.eltetix.common.database.model.VideoRecord;
import com.cyvolio.vodplayer.param.VodParam;

public final class PlayTaskFactory {

    public static VodParam createVodParam(VideoRecord videoRecord) {
        VodParam vodParam = new VodParam();
        vodParam.url = videoRecord.getUri();
        vodParam.title = videoRecord.getTitle();
        vodParam.size = videoRecord.getSize();
        vodParam.duration = videoRecord.getDuration();
        vodParam.playType = 1;
        vodParam.mediaType = 0;
        return vodParam;
    }
}
