/*
 * Holds the history screen's shared tab state: tabs and registered fragments keyed by tab type,
 * the selected type, and app resources for tab titles. The two getters resolve the current tab's
 * fragment and adapter from currentType, and both expect attachFragmentManager to have filled tabs
 * first.
 */
package com.eltetix.videobox.main.library.history;

import android.content.res.Resources;
import android.util.SparseArray;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.library.history.base.SelectableAdapter;
import com.eltetix.videobox.main.library.history.video.HistoryVideoFragment;
import com.eltetix.videobox.main.library.history.website.HistoryWebsiteFragment;
import com.eltetix.videobox.main.page.LazyPageFragment;

/**
 * 历史页tab状态
 */
final class HistoryTabState {
    // 本地化工具
    Resources resources = ThunderApplication.getAppContext().getResources();
    // key为type
    SparseArray<HistoryTab> tabs = new SparseArray<>();
    // fragments
    SparseArray<LazyPageFragment> fragments = new SparseArray<>();
    // 当前选中的tab type
    int currentType = HistoryTab.TabType.VIDEO;
    // 当前tab的Fragment
    final HistoryListFragment getCurrentFragment() {
        return tabs.get(currentType).fragment;
    }
    // 获取适配器
    final SelectableAdapter getCurrentAdapter() {
        // The cast matches the fragment that attachFragmentManager stores for each type; any type
        // other than VIDEO or WEBSITE yields null.
        if (currentType == HistoryTab.TabType.VIDEO) {
            return ((HistoryVideoFragment) tabs.get(currentType).fragment).adapter;
        }
        if (currentType == HistoryTab.TabType.WEBSITE) {
            return ((HistoryWebsiteFragment) tabs.get(currentType).fragment).adapter;
        }
        return null;
    }
}
