/*
 * A FragmentPagerAdapter backed by a position-indexed SparseArray of TabItem. getItem asks each
 * item's factory for its page once and caches the result under the item's key. Count and titles
 * come straight from tabItems.
 */
package com.eltetix.videobox.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.eltetix.videobox.main.home.HomeFeature;
import com.eltetix.videobox.main.page.FragmentFactory;
import com.eltetix.videobox.main.page.TabItem;

import java.util.HashMap;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "e";

    /**
     * Ignores the TabItem and builds a HomeFeature page for the given position.
     */
    static final class HomeFragmentFactory implements FragmentFactory {
        @Override
        public final Fragment createFragment(int pos, TabItem item) {
            return HomeFeature.newPage(HomeFeature.class, pos);
        }
    }

    private HashMap<String, Fragment> fragmentCache = new HashMap<>(4);
    SparseArray<TabItem> tabItems = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        TabItem tabItem = tabItems.get(position);
        // A position with no TabItem yields null.
        if (tabItem == null) {
            return fragment;
        }

        // Keyed by tabItem.key, not position, so two positions with the same key share one
        // fragment instance.
        fragment = fragmentCache.get(tabItem.key);
        if (fragment != null) {
            return fragment;
        }

        fragment  = tabItem.target.createFragment(position, tabItem);

        fragmentCache.put(tabItem.key, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes a TabItem exists at this position, because its title is read without a null
        // check.
        return tabItems.get(position).title;
    }

    /**
     * Positions of the home tabs.
     */
    public static final class TabIndex {
        public static final int SITES = 0;
    }

    static final class CounterHolder {
        static int s_int;
    }
}
