/*
 * Hosts the favorites screen: a title bar whose back button acts as the system back, and a
 * ViewPager of tabs built from TabItem entries. onCreate builds the tab list, which has only the
 * website tab, and wraps it in TabPagerAdapter. That adapter asks TabFragmentFactory for each
 * page's fragment and caches it by position. Every shown page is reported with its tab key and the
 * count its BaseFavoriteFragment returns from dispatchInvisible.
 */
package com.eltetix.videobox.main.library.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.page.FragmentFactory;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.main.page.TabItem;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.commonui.widget.NavigationTitleBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Main components:
 * <ul>
 * <li>Activity title bar</li>
 * <li>Tab container</li>
 * </ul>
 */
public class MyFavoriteActivity extends AppCompatActivity {
    /**
     * Launcher that puts no extras in the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyFavoriteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stays null if the layout has no view_pager. reportPageShown checks for that.
     */
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);


        List<TabItem> tabs = new ArrayList<>(2);
        // The key must match the case in TabFragmentFactory and is also the tabid sent in events.
        tabs.add(new TabItem("websitie",
            getString(R.string.history_tab_title_website), new TabFragmentFactory()));

        NavigationTitleBar titleBar = (NavigationTitleBar) findViewById(R.id.settings_header);
        titleBar.setTitle(R.string.sites_category_my_favorite);
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        if (pager != null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
            pager.setAdapter(pagerAdapter);
            // A limit equal to the tab count keeps every page's fragment attached while switching
            // tabs.
            pager.setOffscreenPageLimit(tabs.size());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // getItem returns the fragment TabPagerAdapter already cached for this
                    // position, not a new one.
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
                    Fragment fragment = adapter.getItem(position);
                    if (fragment instanceof LazyPageFragment) {
                        ((LazyPageFragment) fragment).onPageSelected(position);
                    }
                    reportPageShown(position);
                }
            });

            pager.setCurrentItem(0);
            // The listener is only added for later page changes, so the first page's event is sent
            // directly here.
            reportPageShown(0);
        }
    }

    /**
     * Tab id is empty when there is no adapter or tab. The item number is 0 for pages that are not
     * a BaseFavoriteFragment.
     */
    private void reportPageShown(int position) {
        String cnl = "";
        int count = 0;
        if (pagerAdapter != null) {
            TabItem ti = pagerAdapter.tabs.get(position);
            cnl = ti != null ? ti.key : "";
            // May create the page's fragment through the factory if it was not requested before.
            Fragment frag = pagerAdapter.getItem(position);
            if (frag != null && frag instanceof BaseFavoriteFragment) {
                count = ((BaseFavoriteFragment) frag).dispatchInvisible();
            }
        }

        StatEvent eb = EventBuilder.create(
            "videobox_myfavorite", "myfavorite_page_show");
        eb.add("tabid", cnl);
        eb.add("itemnumber", count);
        EventReporter.report(eb);
        AppServerReporter.report(eb);
    }

    /**
     * Adapter for favorite page tabs. Correspond to {@link TabItem}.
     */
    static final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tabs keyed by pager position. This field is package-visible so the activity can read
         * their keys.
         */
        SparseArray<TabItem> tabs = new SparseArray<>();
        /**
         * Fragments created so far, keyed by position, so repeated getItem calls yield one
         * instance per page.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();

        TabPagerAdapter(FragmentManager fm, Collection<TabItem> tabs) {
            super(fm);
            addTabs(tabs);
        }

        private void addTabs(Collection<TabItem> tabs) {
            // Null or empty input leaves the adapter with zero pages.
            if (tabs == null || tabs.isEmpty()) {
                return;
            }
            for (TabItem tab : tabs) {
                // Indexes follow insertion order: the first tab gets 0 and the second gets 1,
                // matching pager positions.
                tab.index = this.tabs.size();
                this.tabs.put(tab.index, tab);
            }
        }

        @Override
        public final Fragment getItem(int position) {
            // A null returned by the factory is not cached, so the factory is asked again on the
            // next call.
            if (fragments.get(position) == null) {
                TabItem tab = tabs.get(position);
                Fragment fragment = tab.target.createFragment(position, tab);
                fragments.put(position, fragment);

            }
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }

    static final class TabFragmentFactory implements FragmentFactory {

        @Override
        public final Fragment createFragment(int position, TabItem tab) {
            // Only the "websitie" key maps to a fragment. Any other key gives null.
            switch (tab.key) {
                case "websitie":
                    return WebsiteFavoriteFragment.newInstance();

                default:
                    return null;
            }
        }
    }
}
