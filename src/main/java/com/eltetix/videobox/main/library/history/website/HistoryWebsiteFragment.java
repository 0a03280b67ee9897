/*
 * Website tab of the history screen: it supplies its layout, load type 300, title and a
 * HistoryWebsiteDataSource, and uses HistoryWebsiteGroupHelper as its adapter so day time bars
 * stay consistent through selection and removal. Opening an entry loads its host in a web view and
 * reports a click, and a show event is reported each time the tab becomes visible.
 */
package com.eltetix.videobox.main.library.history.website;

import android.os.Bundle;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.HistoryAdapter;
import com.eltetix.videobox.main.library.history.HistoryReporter;
import com.eltetix.videobox.main.library.history.HistoryTab;
import com.eltetix.videobox.main.library.history.base.DataLoader;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.library.history.item.WebsiteHistoryItem;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.report.event.EventBuilder;

public final class HistoryWebsiteFragment extends HistoryListFragment {
    private DataLoader dataSource;

    public HistoryWebsiteFragment() {
        this.dataSource = new HistoryWebsiteDataSource();
    }

    /**
     * Arguments are set to an empty Bundle, so getArguments() is non-null for a fragment built
     * this way.
     */
    public static HistoryWebsiteFragment newInstance() {
        HistoryWebsiteFragment fragment = new HistoryWebsiteFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final HistoryAdapter createAdapter() {
        return new HistoryWebsiteGroupHelper();
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_history_website;
    }

    @Override
    public final int getLoadType() {
        return 300;
    }

    @Override
    public final int getTitleRes() {
        return HistoryTab.TabType.WEBSITE;
    }

    @Override
    public final DataLoader getLoader() {
        return this.dataSource;
    }

    /**
     * Only entries with website info are opened. The host is passed as the address with an empty
     * second argument and the history_website source, and the click event follows the open call.
     */
    @Override
    public final void onItemUpdated(HistoryItem item) {
        if (item instanceof WebsiteHistoryItem) {
            HistoryWebsiteInfo websiteInfo = ((WebsiteHistoryItem) item).websiteInfo;
            if (websiteInfo != null) {
                UrlOpener.openInWebView(getActivity(), websiteInfo.getHost(), "", "history_website");
                HistoryReporter.reportEvent(EventBuilder.create("videobox_history", "history_site_click"));
            }
        }
    }

    /**
     * The show event is reported each time the tab is shown.
     */
    @Override
    public final void onVisibleToUser(boolean isFirstTime) {
        super.onVisibleToUser(isFirstTime);
        HistoryReporter.reportEvent(EventBuilder.create("videobox_history", "history_site_show"));
    }
}
