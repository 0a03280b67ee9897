/*
 * Pairs a tab adapter with the ViewPager it feeds, keeping both in public fields for callers.
 */
package com.eltetix.videobox.search.results.tabs;

import android.support.v4.view.ViewPager;

public final class SearchPagerBinding {
    public SearchTabsAdapter adapter;
    public ViewPager viewPager;

    public SearchPagerBinding(SearchTabsAdapter adapter, ViewPager viewPager) {
        this.adapter = adapter;
        this.viewPager = viewPager;
    }
}
