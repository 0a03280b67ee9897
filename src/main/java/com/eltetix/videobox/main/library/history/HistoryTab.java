/*
 * Pager tab entry that adds the page fragment to the TabItem fields; TabType holds the int values
 * used both as SparseArray keys and as pager positions.
 */
package com.eltetix.videobox.main.library.history;

import android.support.annotation.NonNull;

import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.page.TabItem;

public final class HistoryTab extends TabItem {

    public static final class TabType {
        // 视频
        public static int VIDEO = 0;
        // 网址
        public static int WEBSITE = 1;
    }

    // fragment
    HistoryListFragment fragment;

    HistoryTab(@NonNull String id, int index, CharSequence title) {
        super(id, index, title);
    }
}
