/*
 * Shows three site sections in one RecyclerView through vlayout's DelegateAdapter: up to 8 usual
 * sites, hot sites from GlobalConfig, and the user's favorites. Each section is a header adapter
 * followed by its list adapter. The first two sections are filled synchronously in onCreate.
 * Favorites arrive later through onFetched from a FavoriteWebsiteDataFetcher, which is registered
 * as a lifecycle observer. Back presses collapse expanded sections before leaving, and the section
 * adapters call back here for login, deletion and list-emptied events.
 */
package com.eltetix.videobox.main.home.sites;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.eltetix.common.database.model.Favorite;
import com.eltetix.common.datalogic.favorite.website.FavoriteWebsiteDataFetcher;
import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteItem;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteSectionAdapter;
import com.eltetix.videobox.main.home.sites.adapter.SiteSectionAdapter;
import com.eltetix.videobox.main.home.sites.adapter.UsuallyUsedAdapter;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SitesActivity extends AppCompatActivity implements FavoriteWebsiteDataFetcher.FetchListener,
        FavoriteSectionAdapter.FavoriteSectionListener, UsuallyUsedAdapter.UsuallyUsedListener {
    private DelegateAdapter layoutAdapter;
    private String fromSource;
    private FavoriteWebsiteDataFetcher favoriteFetcher;
    private UsuallyUsedAdapter favoritesSection;
    private FavoriteSectionAdapter historySection;

    public SitesActivity() {
        // The fetcher is created in the constructor so it already exists when onCreate attaches it
        // to the lifecycle and registers it.
        favoriteFetcher = new FavoriteWebsiteDataFetcher();
    }

    public static void start(Context context, String fromSource) {
        Intent intent = new Intent(context, SitesActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from", fromSource);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Both sections are checked, so one press collapses both if both are open. The activity
        // closes only when neither was expanded.
        boolean consumed = false;
        if (historySection != null && historySection.expanded) {
            historySection.setExpanded(false);
            consumed = true;
        }
        if (favoritesSection != null && favoritesSection.expanded) {
            favoritesSection.setExpanded(false);
            consumed = true;
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sites);
        fromSource = getIntent().getStringExtra("from");
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SitesActivity.this.finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(layoutAdapter);

        // A capacity of 6 fits the three header-and-list pairs added below.
        ArrayList<DelegateAdapter.Adapter> arrayList = new ArrayList(6);
        {
            // 我的常用
            favoritesSection = new UsuallyUsedAdapter(this);
            UsualSites usualSites = UsualSites.getInstance();
            // filterBlackList runs only once for the singleton, so later visits to this screen
            // skip the filtering.
            usualSites.filterBlackList();
            List<SiteHistoryEntry> sites = UsualSites.usualSites;
            favoritesSection.items.clear();
            // 最多显示 8 个
            List<SiteHistoryEntry> shownSites = sites.size() > 8 ? sites.subList(0, 8) : sites;
            favoritesSection.items.addAll(shownSites);
            favoritesSection.notifyDataSetChanged();
            // The usual-sites header is hidden when there is nothing to list under it.
            favoritesSection.headerAdapter.setVisible(!favoritesSection.items.isEmpty());

            favoritesSection.listener = this;
            arrayList.add(favoritesSection.headerAdapter);
            arrayList.add(favoritesSection);
        }
        CopyOnWriteArrayList<SiteEntry> hotSites;
        {
            // 热门网站
            SiteSectionAdapter sectionAdapter = new SiteSectionAdapter(fromSource);
            hotSites = GlobalConfig.getInstance().hotSites.sites;
            sectionAdapter.items.clear();
            sectionAdapter.items.addAll(hotSites);
            sectionAdapter.notifyDataSetChanged();
            arrayList.add(sectionAdapter.headerAdapter);
            arrayList.add(sectionAdapter);
        }
        {
            // 我的收藏
            historySection = new FavoriteSectionAdapter(fromSource);
            historySection.listener = this;
            arrayList.add(historySection.headerAdapter);
            arrayList.add(historySection);
        }
        // The adapters are displayed in list order: usual sites, then hot sites, then favorites.
        layoutAdapter.setAdapters(arrayList);

        getLifecycle().addObserver(favoriteFetcher);
        // The listener is set before register so that any result the fetcher delivers has a
        // target.
        favoriteFetcher.listener = this;
        favoriteFetcher.register();

        HomeReporter.reportHotsiteShow(hotSites, fromSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final void onFetched(boolean success, List<Favorite> data) {
        // Results that arrive while the screen is not resumed are dropped, leaving the favorites
        // section as it was.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        FavoriteSectionAdapter adapter = historySection;
        adapter.items.items.clear();
        FavoriteSectionAdapter.FavoriteItemList favoriteData = adapter.items;
        if (data != null && !data.isEmpty()) {
            for (Favorite favorite : data) {
                FavoriteItem item = new FavoriteItem(0);
                item.favorite = favorite;
                favoriteData.items.add(item);
            }
        }
        // An empty result hides the header and collapses the section, so onBackPressed finds
        // nothing expanded there.
        if (adapter.items.items.size() == 0) {
            adapter.headerAdapter.setVisible(false);
            adapter.expanded = false;
        } else {
            adapter.headerAdapter.setVisible(true);
        }
        adapter.headerAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // The "hotsite_show" event is sent to both reporters, and only when the fetch returned at
        // least one favorite.
        if (!CollectionUtils.isEmpty(data)) {
            StatEvent builder = EventBuilder.create("videobox_homepage", "hotsite_show").put("from", fromSource);
            EventReporter.report(builder);
            AppServerReporter.report(builder);
        }
    }

    @Override
    public final void onLoginClick() {
        if (favoriteFetcher != null) {
            // register is called again, the same call onCreate uses to start fetching, so
            // favorites can load after login.
            favoriteFetcher.register();
        }
    }

    @Override
    public final void onFavoriteDelete(Favorite data) {
        if (favoriteFetcher != null) {
            favoriteFetcher.removeFavorite(data, "myfavorite");
        }
    }

    @Override
    public final void onListEmptied() {
        // This event goes only to EventReporter, unlike onFetched, which also reports to
        // AppServerReporter.
        StatEvent builder = EventBuilder.create("videobox_most_visited", "mostvisited_clean");
        builder.put("type", 1);
        builder.put("add_to_myfavorite", 0);
        EventReporter.report(builder);
    }
}
