/*
 * Card showing up to five site shortcuts in a five-column grid, fed by a list stored directly in
 * HomeInfo.data. Each entry is drawn as one of three kinds: the "more" entry, a status entry with
 * a fixed icon and hot badge, or a regular site with its title letter, loaded icon and an optional
 * "Hot" or "New" badge. Tapping the "more" entry opens the sites screen and sends one click event
 * to two reporters; any other entry opens its URL in the browser and reports a hot site click.
 */
package com.eltetix.videobox.main.home.card;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.home.sites.SitesActivity;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.main.home.sites.widget.SiteIconView;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

import java.util.List;

/**
 * Holds hot sites
 */
public final class SiteGroupCardHolder extends BaseCardHolder {
    private RecyclerView recyclerView;
    private SiteItemAdapter siteAdapter;

    private SiteGroupCardHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.home_item_recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        // Five columns with at most five entries keeps the sites in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
        siteAdapter = new SiteItemAdapter();
        recyclerView.setAdapter(siteAdapter);
    }

    public static SiteGroupCardHolder create(ViewGroup parent) {
        return new SiteGroupCardHolder(inflateItemView(parent, R.layout.home_site_group_layout));
    }

    @Override
    public void bind(int position, HomeInfo item) {
        super.bind(position, item);
        // data is cast to List<SiteEntry> without a check; when it is null the adapter keeps the
        // list from an earlier bind.
        Object data = item.data;
        if (data != null) {
            siteAdapter.sites = (List<SiteEntry>) data;
            siteAdapter.notifyDataSetChanged();
        }
    }

    private final class SiteItemAdapter extends RecyclerView.Adapter {
        List<SiteEntry> sites;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SiteItemHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SiteItemHolder h = (SiteItemHolder) holder;
            SiteEntry site = sites.get(position);
            // Stored on the holder so the click listener always sees the entry from the latest
            // bind.
            h.site = site;
            // The "more" check comes first, so an entry matching both kinds is drawn as "more".
            if (site.isMoreType()) {
                h.titleView.setText(R.string.home_item_more);
                h.iconView.setImageResource(R.drawable.home_site_more_icon);
                h.hotBadge.setVisibility(View.GONE);
            } else if (site.isStatusType()) {
                h.titleView.setText(site.title);
                h.iconView.setImageResource(R.drawable.home_site_ic_status);
                h.hotBadge.setVisibility(View.VISIBLE);
                h.hotBadge.setImageResource(R.drawable.home_site_hot_badge);
            } else {
                h.titleView.setText(site.title);
                // The letter comes from the title and is set before the icon load starts.
                h.iconView.setLetter(site.title);
                h.iconView.loadIcon(site.icon);
                String badgeLabel = site.subtitle;
                // Matching ignores case, so "HOT" and "hot" both show the hot badge; any other
                // subtitle, including null, hides it.
                if ("Hot".equalsIgnoreCase(badgeLabel)) {
                    h.hotBadge.setImageResource(R.drawable.home_site_hot_badge);
                    h.hotBadge.setVisibility(View.VISIBLE);
                } else if ("New".equalsIgnoreCase(badgeLabel)) {
                    h.hotBadge.setImageResource(R.drawable.home_site_new_badge);
                    h.hotBadge.setVisibility(View.VISIBLE);
                } else {
                    h.hotBadge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // With 8 sites only the first 5 appear, at positions 0 to 4.
            return Math.min(CollectionUtils.size(sites), 5);
        }
    }

    /**
     * Static, so it holds no reference to the card; each holder keeps the site from its own latest
     * bind.
     */
    private static final class SiteItemHolder extends RecyclerView.ViewHolder {
        SiteEntry site;
        SiteIconView iconView;
        TextView titleView;
        ImageView hotBadge;

        public SiteItemHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_site_item_view, parent, false));
            iconView = itemView.findViewById(R.id.site_icon_view);
            titleView = itemView.findViewById(R.id.res_title);
            hotBadge = itemView.findViewById(R.id.iv_hot);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the first bind there is no site, so the tap is ignored.
                    if (site == null) {
                        return;
                    }
                    Context context = itemView.getContext();
                    if (site.isMoreType()) {
                        SitesActivity.start(context, "home_moresite");
                        // The same event goes to both EventReporter and AppServerReporter.
                        StatEvent clickEvent = EventBuilder.create("videobox_homepage", "home_moresite_click");
                        EventReporter.report(clickEvent);
                        AppServerReporter.report(clickEvent);
                        return;
                    }
                    // Status and regular entries take the same action: the URL opens with the
                    // "homeurl" source and is reported as a "home_page" hot site click.
                    if (site.isStatusType()) {
                        UrlOpener.openInBrowser(context, site.url, "homeurl");
                        HomeReporter.reportHotsiteClick(site.url, "home_page");
                        return;
                    }

                    UrlOpener.openInBrowser(context, site.url, "homeurl");
                    HomeReporter.reportHotsiteClick(site.url, "home_page");
                }
            });
        }
    }
}
