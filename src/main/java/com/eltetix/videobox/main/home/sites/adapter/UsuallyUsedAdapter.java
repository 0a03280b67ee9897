/*
 * Feeds the frequently visited sites section, a five-column grid of SiteHistoryEntry cells that
 * can switch into delete mode. Its header is built here with the edit button on and linked back,
 * so the button toggles setExpanded; each change rebinds the cells with or without the delete
 * marker and refreshes the header label. Holders use the stored context and dialog field to
 * confirm a deletion, then edit items and call the listener.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.main.home.sites.adapter.holder.UsuallyUsedHolder;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 常去站点列表的Adapter
 *
 */
public final class UsuallyUsedAdapter extends ExpandableAdapter {
    private GridLayoutHelper layoutHelper;
    /**
     * Used to build the delete confirmation dialog, so it must be a context that can show a
     * dialog.
     */
    public Context context;
    public CategoryAdapter headerAdapter;
    public List<SiteHistoryEntry> items = new ArrayList<>();
    /**
     * Holds the open confirmation dialog; set back to null once it is dismissed.
     */
    public CommonAlertDialog dialog;

    /**
     * 常去网址列表操作的回调
     */
    public static interface UsuallyUsedListener {
        /**
         * 删除常去站点后
         */
        void onListEmptied();
    }
    /**
     * Called by holders after a confirmed deletion; may be null.
     */
    public UsuallyUsedListener listener;

    public UsuallyUsedAdapter(Context ctx) {
        this.context = ctx;
        headerAdapter = new CategoryAdapter(ctx.getString(R.string.sites_category_usually_used));
        headerAdapter.section = this;
        headerAdapter.showEditButton = true;

        layoutHelper = new GridLayoutHelper(5);
        layoutHelper.setVGap(DensityUtils.dpToPx(ctx, 8.0f));
        layoutHelper.setAutoExpand(false);
        layoutHelper.setBgColor(ctx.getResources().getColor(R.color.item_card_bkg_white));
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
        return UsuallyUsedHolder.create(parent.getContext(), parent, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UsuallyUsedHolder uHolder = (UsuallyUsedHolder) holder;
        uHolder.bind(items.get(position), position);
    }

    @Override
    public final void onExpandChanged(boolean expand) {
        super.onExpandChanged(expand);

        headerAdapter.notifyDataSetChanged();
    }
}
