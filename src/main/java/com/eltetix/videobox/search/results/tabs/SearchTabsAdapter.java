/*
 * Supplies the pages of a search results ViewPager from a SparseArray of tabs keyed by index. The
 * constructor builds the tab set from the global tab configuration: one tab at index 0 whose title
 * comes from the config or falls back to a string resource. Fragments are created lazily through
 * each tab's factory and cached by tab key, so repeated getItem calls for the same tab return one
 * instance.
 */
package com.eltetix.videobox.search.results.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.config.model.RuleHolder;
import com.eltetix.videobox.main.page.FragmentFactory;
import com.eltetix.videobox.main.page.TabItem;
import com.eltetix.videobox.search.results.SearchResultWebFragment;

import java.util.HashMap;

/**
 * 负责搜索结果页的 tabs
 */
public final class SearchTabsAdapter extends FragmentPagerAdapter {
    public SparseArray<TabItem> tabs = new SparseArray<>();
    public HashMap<String, Fragment> fragmentCache = new HashMap<>(4);

    public SearchTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Built in a local array and assigned at the end, replacing the field's initial empty
        // array.
        SparseArray<TabItem> tabs = new SparseArray<>(3);
        RuleHolder holder = GlobalConfig.getInstance().tabConfig;

        TabItem googleItem = new TabItem("google", 0,
                holder.baseRule.optString("google", context.getString(R.string.search_tab_google)));
        googleItem.target = new TabFragmentFactory();
        tabs.put(googleItem.index, googleItem);
        this.tabs = tabs;
    }

    public final TabItem findTab(String key) {
        // The loop counter is passed to get, which looks up by key, so this search depends on tab
        // indices running from 0 without gaps, as the single tab at 0 does.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(key)) {
                return tabs.get(i);
            }
        }
        return null;
    }

    @Override
    public final Fragment getItem(int position) {
        TabItem tab = tabs.get(position);
        // A position with no tab yields null.
        if (tab == null) {
            return null;
        }
        Fragment cache = fragmentCache.get(tab.key);
        if (cache != null) {
            return cache;
        }
        Fragment target = tab.target.createFragment(position, tab);
        fragmentCache.put(tab.key, target);
        return target;
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    static final class TabFragmentFactory implements FragmentFactory {
        @Override
        public final Fragment createFragment(int index, TabItem tabItem) {
            SearchResultWebFragment fragment = new SearchResultWebFragment();
            return fragment;
        }
    }
}
