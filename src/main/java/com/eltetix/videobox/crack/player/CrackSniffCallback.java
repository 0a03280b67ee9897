/*
 * Routes a sniff task's results back into its CrackPlaySource and the caller's callback. A
 * best-video result makes the source resolving with that single video and dispatches. A later
 * valid-info result then only merges its videos. Without a best-video result, the valid-info
 * result builds the source list from its videos or records an error.
 */
package com.eltetix.videobox.crack.player;

import android.text.TextUtils;

import com.eltetix.videobox.crack.engine.SniffTask;
import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.eltetix.videobox.web.browser.sniff.SniffResult;
import com.eltetix.x.common.util.CollectionUtils;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackError;

import java.util.ArrayList;
import java.util.Collections;

final class CrackSniffCallback implements SniffTask.ResultCallback {
    final CrackPlaySource outer;
    final MediaSource.SourceCallback callback;

    CrackSniffCallback(CrackPlaySource source, MediaSource.SourceCallback callback) {
        outer = source;
        this.callback = callback;
    }

    // 解析结果处理
    @Override
    public void onInfoFinished(SniffResult result) {
        // An empty or missing video set leaves the callback undispatched.
        if (result != null && !CollectionUtils.isEmpty(result.videoSet)) {
            CrackPlayer crackPlayer = outer;
            SniffData selected = (SniffData)new SniffDataResolutionSelector(crackPlayer, crackPlayer.url, crackPlayer.enabled).pickBest(result.videoSet);
            if (selected != null) {
                CrackPlayItem resolvedTask = outer.createTask(selected);
                // Setting resolving first makes later valid-info results merge instead of
                // dispatching a second time.
                crackPlayer.resolving = true;
                crackPlayer.setResolved(resolvedTask, Collections.singletonList(resolvedTask));
                crackPlayer.dispatch(callback);
            }
        }
    }

    @Override
    public void onValidInfoFound(final SniffResult result) {
        if (result != null && !CollectionUtils.isEmpty(result.videos)) {
            this.outer.sniffItems = new ArrayList<>(result.videos);
        }
        if (this.outer.resolving) {
            this.outer.mergeNewVideos();
            return;
        }
        // A result with no videos but a non-empty title becomes a 403 error whose message is that
        // title.
        if (result != null && CollectionUtils.isEmpty(result.videos)) {
            final String s = result.title;
            if (!TextUtils.isEmpty(s)) {
                final PlaybackError error = new PlaybackError(s);
                error.code = 403;
                this.outer.error = error;
            }
        }
        this.outer.openFromVideos(this.callback);
    }
}
