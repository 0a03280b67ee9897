/*
 * Turns the end of sniffing into a SniffTask result: it detaches the sniffer, delivers the task's
 * current result and caches it.
 */
package com.eltetix.videobox.crack.engine;

import com.eltetix.videobox.web.browser.sniff.SniffData;
import com.eltetix.videobox.web.browser.sniff.SniffListener;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

final class SniffTaskListener implements SniffListener {
    private final SniffTask task;

    SniffTaskListener(SniffTask task) {
        this.task = task;
    }

    @Override
    public final void onSniffResult(List<SniffData> list) {
        // With the sniffer cleared, cancelling the task later skips calling cancel on this ended
        // sniffer.
        this.task.sniffer = null;
        this.task.deliverResult(this.task.sniffInfo);
        // Only a result with videos is cached, and only when no live entry exists for the url, so
        // an existing entry keeps its original time.
        if (this.task.sniffInfo != null && this.task.cache != null && !this.task.cache.contains(this.task.url) && !CollectionUtils.isEmpty(this.task.sniffInfo.videos)) {
            this.task.cache.putInfo(this.task.url, this.task.sniffInfo);
        }
    }

    /**
     * Intermediate updates are ignored; only the final list ends the task.
     */
    @Override
    public final void onSniffUpdate(List<SniffData> list) {
    }
}
