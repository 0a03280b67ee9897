/*
 * Home tab fragment that creates the home list adapter. On each resume it rebuilds the hot-sites
 * header from the current global config, so any change to the site list shows up.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.main.page.FeedAdapter;
import com.eltetix.videobox.main.page.FeedFragment;

public class HomeFeature extends FeedFragment {
    @Override
    public final FeedAdapter createAdapter(HomeExposureReporter reporter) {
        return new HomeListAdapter(reporter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null && (this.adapter instanceof HomeListAdapter)) {
            HomeListAdapter adapter = (HomeListAdapter) this.adapter;
            // Rebuild the hot sites header in place
            int headerIndex = adapter.items.indexOf(adapter.headerItem);
            // If the header is not in the list, indexOf returns -1 and nothing is replaced, but
            // the list is still redrawn.
            if (headerIndex >= 0) {
                adapter.headerItem = HomeListAdapter.createHeader();
                adapter.items.set(headerIndex, adapter.headerItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final String getPageName() {
        return "home_feature";
    }
}
