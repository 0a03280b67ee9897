/*
 * Callbacks from SniffTask for interim and final video lists.
 */
package com.eltetix.videobox.web.browser.sniff;

import java.util.List;

public interface SniffListener {
    void onSniffUpdate(List<SniffData> results);

    void onSniffResult(List<SniffData> results);
}
