/*
 * Shows the search-history page inside SearchActivity. When the view is created, it finds the
 * history layout and turns a tapped history word into a search through the host activity. Each
 * time the page becomes visible, it reports a page-show event tagged with fromPage. On destroy, it
 * unregisters the layout's change listener from the shared repository.
 */
package com.eltetix.videobox.search.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.search.results.SearchActivity;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class SearchHistoryFragment extends LazyPageFragment {
    private SearchHistoryLayoutNew historyLayout;
    /**
     * Read on every onVisibleToUser, so set it before the page is shown for the event to carry the
     * source.
     */
    public String fromPage;

    /**
     * Returns a new instance with no arguments set.
     */
    public static SearchHistoryFragment dispatchVisible() {
        return new SearchHistoryFragment();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_search, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyLayout = (SearchHistoryLayoutNew) view.findViewById(R.id.layout_search_history);
        historyLayout.setListener(new SearchHistoryLayoutNew.OnWordClickListener() {
            @Override
            public void onWordClick(String word) {
                // The cast requires the host to be a SearchActivity. Without a network connection,
                // only a toast is shown and nothing else happens.
                SearchActivity searchActivity = (SearchActivity) getActivity();
                if (!NetworkUtils.isNetworkAvailable(searchActivity)) {
                    ToastUtil.showNoNetwork(searchActivity);
                    return;
                }
                // Hides the keyboard, runs the search, stores the keyword, then puts the word in
                // the search bar; setQuery also notifies onQueryChanged.
                searchActivity.hideKeyboard();
                searchActivity.search(word, 3);
                searchActivity.keyword = word;
                searchActivity.searchBarViewHolder.setQuery(word);
            }
        });
    }

    @Override
    public final void onVisibleToUser(boolean isFirstTime) {
        super.onVisibleToUser(isFirstTime);

        // Reported each time the page is shown.
        String from = this.fromPage;
        StatEvent builder = EventBuilder.create("videobox_search", "search_page_show");
        builder.put("from", from);
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The repository is a singleton that outlives this page, so without this removal it would
        // keep calling into the destroyed layout.
        historyLayout.repository.removeListener(historyLayout.historyListener);
    }
}
