/*
 * Receives the result of a load: either a list of items or a signal that there are none.
 */
package com.eltetix.videobox.main.library.history.base;

import java.util.List;

public interface LoadCallback {

    void onLoaded(List<HistoryItem> items);
    void onEmpty();
}
