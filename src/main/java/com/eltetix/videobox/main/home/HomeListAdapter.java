/*
 * Home feed adapter that puts the hot-sites header row in front of whatever items it is given. The
 * header is built when the adapter is created, and HomeFeature can replace it on resume.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.main.page.FeedAdapter;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class HomeListAdapter extends FeedAdapter {
    HomeInfo headerItem = HomeListAdapter.createHeader();

    HomeListAdapter(HomeExposureReporter reporter) {
        super(reporter);
    }

    /**
     * Pinned sites come first and unpinned sites follow, each group keeping config order. The
     * first four are kept and a "more" entry is added after them. For example, 2 pinned and 5
     * unpinned sites give the 2 pinned, then 2 unpinned, then "more". Returns null when there are
     * no sites, and then setItems adds no header.
     */
    public static HomeInfo createHeader() {
        int i;
        SiteEntry siteEntry;
        List sites = GlobalConfig.getInstance().hotSites.sites;
        List<SiteEntry> pinnedSites = new ArrayList();
        List<SiteEntry> unpinnedSites = new ArrayList();
        for (i = 0; i < sites.size(); i++) {
            siteEntry = (SiteEntry) sites.get(i);
            if (siteEntry.pinned) {
                pinnedSites.add(siteEntry);
            } else {
                unpinnedSites.add(siteEntry);
            }
        }
        pinnedSites.addAll(unpinnedSites);
        if (!CollectionUtils.isEmpty(pinnedSites)) {
            // At most four sites, followed by a "more" entry
            List<SiteEntry> data = pinnedSites.subList(0, Math.min(pinnedSites.size(), 4));
            siteEntry = new SiteEntry();
            siteEntry.type = "more";
            data.add(siteEntry);
            HomeInfo hotSites = new HomeInfo(10);
            hotSites.data = data;
            return hotSites;
        }
        return null;
    }

    @Override
    public final void setItems(List<HomeInfo> items) {
        if (this.headerItem != null) {
            List<HomeInfo> data = new ArrayList();
            data.add(this.headerItem);
            data.addAll(items);
            super.setItems(data);
            return;
        }
        super.setItems(items);
    }
}
