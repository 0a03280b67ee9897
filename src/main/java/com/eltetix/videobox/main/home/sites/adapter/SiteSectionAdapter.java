/*
 * Shows the featured sites as a five-column grid backed by a plain list of SiteEntry. Each row
 * binds a title, an icon, a position-based icon colour and an optional Hot or New badge, while
 * taps are handled by SiteHolder. Unlike the other sections, its header gets no section link, so
 * that header has nothing for its edit button to toggle.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.adapter.holder.SiteHolder;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.app.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特色站点列表的Adapter
 *
 */
public final class SiteSectionAdapter extends DelegateAdapter.Adapter {
    private GridLayoutHelper layoutHelper;
    private String source;
    public CategoryAdapter headerAdapter;
    /**
     * Filled by callers; the count equals its size, so an empty list shows no cells.
     */
    public List<SiteEntry> items = new ArrayList<>();

    public SiteSectionAdapter(String source) {
        this.source = source;

        final Context context = ThunderApplication.getAppContext();
        headerAdapter = new CategoryAdapter(context.getString(R.string.sites_category_feature));

        layoutHelper = new GridLayoutHelper(5);
        layoutHelper.setVGap(DensityUtils.dpToPx(context, 8.0f));
        // Auto-expand is off here, unlike the favorites grid.
        layoutHelper.setAutoExpand(false);
        layoutHelper.setBgColor(context.getResources().getColor(R.color.item_card_bkg_white));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SiteHolder.create(parent.getContext(), parent, source);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiteHolder siteHolder = (SiteHolder) holder;
        SiteEntry site = items.get(position);
        siteHolder.site = site;
        siteHolder.setTitle(site.title);
        siteHolder.setIcon(site.icon);
        siteHolder.setIconColor(position);
        // Badge visibility is set on every path because holders are recycled and may still show an
        // earlier row's badge.
        String tag = site.subtitle;
        // 删除模式下不显示角标
        if (!siteHolder.deleteMode) {
            // Matched case-insensitively, e.g. "HOT" or "hot" shows the hot badge; a null or any
            // other subtitle hides the badge.
            if ("Hot".equalsIgnoreCase(tag)) {
                siteHolder.tagView.setImageResource(R.drawable.home_site_hot_badge);
                siteHolder.tagView.setVisibility(View.VISIBLE);
                return;
            }
            if ("New".equalsIgnoreCase(tag)) {
                siteHolder.tagView.setImageResource(R.drawable.home_site_new_badge);
                siteHolder.tagView.setVisibility(View.VISIBLE);
                return;
            }
            siteHolder.tagView.setVisibility(View.GONE);
            return;
        }
        siteHolder.tagView.setVisibility(View.GONE);
    }
}
