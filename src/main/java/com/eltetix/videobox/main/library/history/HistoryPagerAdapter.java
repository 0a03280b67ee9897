/*
 * Feeds the history ViewPager from a SparseArray of tabs keyed by tab type, giving
 * FragmentPagerAdapter each page's fragment and title. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager drop its pages and rebuild them.
 */
package com.eltetix.videobox.main.library.history;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public final class HistoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * This is the caller's array by reference, and position is used as its key, so keys must run
     * from 0 to size-1, as VIDEO=0 and WEBSITE=1 do.
     */
    private SparseArray<HistoryTab> tabs;

    HistoryPagerAdapter(FragmentManager fm, SparseArray<HistoryTab> array) {
        super(fm);
        this.tabs = array;
    }

    @Override
    public final Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public final int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
