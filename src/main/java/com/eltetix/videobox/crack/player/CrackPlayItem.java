/*
 * Playable file source for one sniffed video: when the sniffed data is set, its non-empty tag
 * replaces the title and its non-empty MIME type replaces the subtitle. A non-zero error code is
 * written onto the playback error. While the sniffed data is null, every getter defers to the
 * parent source.
 */
package com.eltetix.videobox.crack.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.cyvolio.vodplayer.playback.FileMediaSource;
import com.cyvolio.vodplayer.playback.PlaybackError;

public final class CrackPlayItem extends FileMediaSource {
    SniffData sniffedVideo;

    public CrackPlayItem(String uri) {
        super(uri);
    }

    @Override
    public String getTitle() {
        return sniffedVideo != null && !TextUtils.isEmpty(sniffedVideo.tag) ? sniffedVideo.tag : super.getTitle();
    }

    @Nullable
    @Override
    public PlaybackError getError() {
        PlaybackError error = super.getError();
        // A zero code means no sniff error, so the parent's error, possibly null, is returned
        // untouched.
        if (sniffedVideo != null && sniffedVideo.errorCode != 0) {
            if (error == null) {
                error = new PlaybackError();
            }
            error.code = sniffedVideo.errorCode;
        }
        return error;
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return sniffedVideo != null && !TextUtils.isEmpty(sniffedVideo.mimeType) ? sniffedVideo.mimeType : super.getSubtitle();
    }
}
