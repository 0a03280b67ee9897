/*
 * Builds the main tab screen: an ad banner whose show, click and close events go to two reporters,
 * a ViewPager holding one feature tab, and a search box that cycles hot words. The pager passes
 * page selection, hidden changes and user-visibility changes to the current page when that page is
 * a LazyPageFragment. Pause and resume toggle the hot-word switcher, and resume may show the next
 * word at once. onDestroy cancels the switcher's timer, stops observing SettingsObservable and
 * flushes pending events. onPause, onResume and onDestroy use the switcher without a null check,
 * so they rely on onCreateView having run first.
 */
package com.eltetix.videobox.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.model.AdConfig;
import com.eltetix.videobox.main.page.LazyFragment;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.main.page.TabItem;
import com.eltetix.videobox.main.search.HotWordSwitcher;
import com.eltetix.videobox.main.search.HotWordTask;
import com.eltetix.videobox.main.view.BannerView;
import com.eltetix.videobox.settings.SettingsObservable;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.report.channel.ChannelReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.util.Observable;
import java.util.Observer;

public class MainTabFragment extends LazyFragment implements Observer {

    private static final String TAG2 = "f";

    private View rootView;

    TabPagerAdapter tabAdapter;

    // 当前选中的 tab
    private int currentTab = TabPagerAdapter.TabIndex.SITES;

    private ViewPager viewPager;

    private HotWordSwitcher searchController;

    /**
     * Returns a fragment with an empty arguments bundle; the stored tab starts at the sites index
     * until selectTab changes it.
     */
    public static MainTabFragment newInstance() {
        Bundle args = new Bundle();
        MainTabFragment fragment = new MainTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //*****************************************************************************************
    //****************************** Android 生命周期 ******************************************
    //******************************************************************************************
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
        View view = rootView;

        // 广告 Banner
        BannerView banner = (BannerView) view.findViewById(R.id.banner_view);
        banner.setBannerListener(new BannerView.BannerListener() {
            @Override
            public void onBannerShown(AdConfig config) {
                // Only the shown event carries from and mode; the click and close events send just
                // url, image url and landing type.
                StatEvent event = EventBuilder.create("videobox_banner", "banner_show");
                event.put("from", 1);
                event.put("mode", config.mode);
                event.put("url", config.url);
                event.put("imgurl", config.imgUrl);
                event.put("landtype", config.landingType);
                EventReporter.report(event);

                // Each banner event goes to both EventReporter and ChannelReporter.
                ChannelReporter.report(event);
            }

            @Override
            public void onBannerClicked(AdConfig config) {
                StatEvent event = EventBuilder.create("videobox_banner", "banner_click");
                event.put("url", config.url);
                event.put("imgurl", config.imgUrl);
                event.put("landtype", config.landingType);
                EventReporter.report(event);

                ChannelReporter.report(event);
            }

            @Override
            public void onBannerClosed(AdConfig config) {
                StatEvent event = EventBuilder.create("videobox_banner", "banner_close");
                event.put("url", config.url);
                event.put("imgurl", config.imgUrl);
                event.put("landtype", config.landingType);
                EventReporter.report(event);

                ChannelReporter.report(event);
            }
        });

        // TabPager
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        String featureTitle = getString(R.string.main_tab_title_feature);
        // The tab is keyed by its index, and HomeFragmentFactory supplies its page fragment when
        // the adapter asks for one.
        TabItem featureTab = new TabItem("KEY_SITES", TabPagerAdapter.TabIndex.SITES, featureTitle);
        featureTab.target = new TabPagerAdapter.HomeFragmentFactory();
        // Tabs must be added before the offscreen limit and setAdapter below, because both read
        // the adapter's page count.
        tabAdapter.tabItems.append(featureTab.index, featureTab);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.main_view_pager_page_margin));
        // The offscreen limit equals the page count, so every page stays alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount());
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Looks up the fragment for the new position through the adapter and passes the
                // selection on only if it is a LazyPageFragment; FeedFragment uses this to report
                // the cards then on screen.
                Fragment f = tabAdapter.getItem(i);
                if (f instanceof LazyPageFragment) {
                    ((LazyPageFragment)f).onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Applies any tab chosen through selectTab before the view existed, since selectTab only
        // stores the index while viewPager is null.
        selectTab(currentTab);

        // 搜索热词
        searchController = new HotWordSwitcher(
                getActivity(),
                (TextSwitcher) view.findViewById(R.id.search_text_switcher),
                view.findViewById(R.id.search_rel));
        // Set before the first word is shown, so onResume measures its 3 second gap from creation.
        searchController.lastRefreshTime = System.currentTimeMillis();
        // With zero or one hot word, one showNextWord call is enough; otherwise a HotWordTask runs
        // at once and then every intervalMillis.
        if (searchController.hotWords.size() <= 1) {
            searchController.showNextWord();
        } else {
            searchController.timer.schedule(new HotWordTask(searchController), 0L, searchController.intervalMillis);
        }

        // 网络状态提示
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showNoNetwork(getContext());
        }

        // Removed again in onDestroy, so the singleton keeps no reference to this fragment after
        // it is destroyed.
        SettingsObservable.getInstance().addObserver(this);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * May be called before the view exists: the index is kept in currentTab and applied in
     * onCreateView.
     */
    public final void selectTab(int tab) {
        currentTab = tab;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and task are dropped only when a timer is present, so a later pass finds null
        // and skips this block.
        if (searchController.timer != null) {
            searchController.timer.cancel();
            searchController.timer = null;
            searchController.task = null;
        }

        SettingsObservable.getInstance().deleteObserver(this);

        EventReporter.flush();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The switcher's paused flag stays raised while the fragment is paused and is lowered
        // again in onResume.
        searchController.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchController.paused = false;
        // 离开超过 3 秒后回来，立即切换热词
        if (searchController.hotWords.size() > 1
                && System.currentTimeMillis() - searchController.lastRefreshTime > 3000L) {
            // Example: last refresh at 10,000 ms and return at 14,500 ms gives a 4,500 ms gap,
            // which is above 3,000, so with two or more words the next word shows at once; a
            // single word is never advanced here.
            searchController.showNextWord();
        }
    }

    @Override
    final public void onUserVisibleChanged(boolean userVisible) {
        // Passes the visibility to the current page's onPreload; for a FeedFragment, a false value
        // scrolls a non-empty list back to the top.
        LazyPageFragment page = currentTabFragment();
        if (page != null) {
            page.onPreload(userVisible);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // super first runs LazyFragment's onShow or onHide, then the same hidden flag goes to the
        // current page.
        super.onHiddenChanged(hidden);
        LazyPageFragment page = currentTabFragment();
        if (page != null) {
            page.onHiddenChanged(hidden);
        }
    }

    /**
     * Returns null before the view is built, and also when the current pager item is not a
     * LazyPageFragment.
     */
    private LazyPageFragment currentTabFragment() {
        if (tabAdapter != null && viewPager != null) {
            Fragment f = tabAdapter.getItem(viewPager.getCurrentItem());
            if (f != null && f instanceof LazyPageFragment) {
                return (LazyPageFragment) f;
            }
        }
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
    }
}
