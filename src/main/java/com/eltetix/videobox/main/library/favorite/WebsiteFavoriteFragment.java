/*
 * Lists the user's favorite websites, and each row can be removed or opened in a browser.
 * FavoriteWebsiteDataFetcher observes the fragment lifecycle and delivers results to onFetched.
 * onFetched rebuilds favorites and calls updateList, which diffs them into the adapter. Fetching
 * starts in setupExtra, which base onResume calls while the list is empty and no error view is
 * shown. The error view serves as the empty state, and its retry action opens SitesActivity.
 */
package com.eltetix.videobox.main.library.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.common.database.model.Favorite;
import com.eltetix.common.datalogic.favorite.website.FavoriteWebsiteDataFetcher;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.SitesActivity;
import com.eltetix.videobox.main.library.favorite.items.InsetDividerDecoration;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.xlresource.adapter.BaseResourceAdapter;
import com.eltetix.videobox.xlresource.adapter.ItemDiffCallback;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class WebsiteFavoriteFragment extends BaseFavoriteFragment implements FavoriteWebsiteDataFetcher.FetchListener {
    private FavoriteWebsiteDataFetcher dataFetcher = new FavoriteWebsiteDataFetcher();
    private List<FavoriteItem> favorites = new ArrayList<>();
    /**
     * The list last given to the adapter. It is null before the first update and serves as the old
     * side of the diff.
     */
    private List<FavoriteItem> displayedItems;

    public static WebsiteFavoriteFragment newInstance() {
        WebsiteFavoriteFragment frag = new WebsiteFavoriteFragment();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(dataFetcher);
        dataFetcher.listener = this;
        // Enables the retry action, which onRetry turns into opening SitesActivity.
        retryEnabled = true;
    }

    @Override
    public RecyclerView.ItemDecoration dispatchVisible() {
        return new InsetDividerDecoration(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLoadMoreRefreshEnabled(false);
    }

    @Override
    public BaseResourceAdapter createAdapter() {
        return new FavoriteAdapter(new ItemActionCallback() {
            @Override
            public void onItemAction(int action, Object data) {
                if (data == null) {
                    return;
                }
                // Row data is expected to be a FavoriteItem wrapping a Favorite.
                FavoriteItem fi = (FavoriteItem) data;
                Favorite fav = (Favorite) fi.data;
                switch (action) {
                    // Removal asks the fetcher to delete the favorite, drops the row locally and
                    // updates the view at once, without waiting for a refetch.
                    case 1:
                        if (dataFetcher != null) {
                            dataFetcher.removeFavorite(fav, "myfavorite_website");
                            favorites.remove(fi);
                            updateList();
                        }
                        break;

                    case 2:
                        UrlOpener.openInBrowser(ThunderApplication.getAppContext(), fav.getStartUrl(),
                            "myfavorite_website");
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setupExtra() {
        super.setupExtra();
        // Registering the fetcher is what leads to onFetched.
        dataFetcher.register();
    }

    @Override
    public final int dispatchInvisible() {
        return favorites.size();
    }

    private void updateList() {
        // A copy, so later edits to favorites do not change the list the adapter and
        // displayedItems hold.
        List<FavoriteItem> its = new ArrayList<>(favorites);
        List<FavoriteItem> olds = displayedItems;
        BaseResourceAdapter adap = adapter;

        ItemDiffCallback callback = new ItemDiffCallback(olds, its);
        // The diff runs before the adapter gets the new items. For example, removing one of three
        // rows dispatches a single removal.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        adap.setItems(its);
        result.dispatchUpdatesTo(adap);
        displayedItems = its;
        // Once the error view is visible, base onResume stops refetching for the empty list.
        if (favorites.isEmpty()) {
            showErrorView();
        } else {
            hideErrorView();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();

        SitesActivity.start(getContext(), "myfavorite_website");
        StatEvent eb = EventBuilder.create(
            "videobox_myfavorite", "myfavorite_explore_click"
        );
        eb.add("tabid", "websitie");
        EventReporter.report(eb);
        AppServerReporter.report(eb);
    }

    @Override
    public void onFetched(boolean isSuccessful, List<Favorite> data) {
        // Success replaces every row, even with an empty result. Failure keeps existing rows and
        // shows the error view only if there are none.
        if (isSuccessful) {
            favorites.clear();
            if (!CollectionUtils.isEmpty(data)) {
                for (Favorite fav : data) {
                    favorites.add(new FavoriteItem(fav));
                }
            }
            updateList();
        } else if (favorites.isEmpty()) {
            showErrorView();
        }
    }
}
