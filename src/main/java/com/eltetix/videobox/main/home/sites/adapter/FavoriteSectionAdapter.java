/*
 * Feeds the favorites section: a five-column grid of favorite cells, or a single empty-state cell
 * when the list is empty. Item count, view type and binding all go through FavoriteItemList, which
 * returns one shared type-1 placeholder for any index while its list is empty, so position 0 then
 * yields the empty cell. The adapter builds its own header and links it back, so an expand change
 * redraws both the cells and the header label. Holders pass delete and login actions to the
 * listener.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.eltetix.common.database.model.Favorite;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.adapter.holder.FavoriteHolder;
import com.eltetix.videobox.main.home.sites.adapter.holder.FavoriteLoginHolder;
import com.eltetix.app.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表的Adapter
 *
 */
public final class FavoriteSectionAdapter extends ExpandableAdapter<RecyclerView.ViewHolder> {
    private String source;
    public GridLayoutHelper layoutHelper;
    public CategoryAdapter headerAdapter;
    /**
     * Callers fill items.items; an empty list means a count of 1 and the placeholder row.
     */
    public FavoriteItemList items = new FavoriteItemList();

    /**
     * 收藏列表操作的回调
     */
    public static interface FavoriteSectionListener {
        /**
         * 删除收藏
         */
        void onFavoriteDelete(Favorite item);

        /**
         * 登录
         */
        void onLoginClick();
    }
    /**
     * May be null; holders check it before calling.
     */
    public FavoriteSectionListener listener;

    /**
     * 内部类，表示我的收藏列表
     *
     */
    public static final class FavoriteItemList {
        public List<FavoriteItem> items = new ArrayList<>();

        private FavoriteItem emptyItem = new FavoriteItem(1);

        FavoriteItemList() {}

        /**
         * The index is ignored while the list is empty; e.g. getItem(0) on an empty list returns
         * emptyItem with type 1.
         */
        final FavoriteItem getItem(int index) {
            if (items.size() > 0) {
                return items.get(index);
            } else {
                return emptyItem;
            }
        }
    }

    public FavoriteSectionAdapter(String source) {
        this.source = source;

        final Context context = ThunderApplication.getAppContext();
        headerAdapter = new CategoryAdapter(context.getString(R.string.sites_category_my_favorite));
        headerAdapter.section = this;

        // Five columns with 8 dp between rows; auto-expand lets cells in a short row widen, which
        // affects the lone empty-state cell.
        layoutHelper = new GridLayoutHelper(5);
        layoutHelper.setVGap(DensityUtils.dpToPx(context, 8.0f));
        layoutHelper.setAutoExpand(true);
        layoutHelper.setBgColor(context.getResources().getColor(R.color.item_card_bkg_white));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        // Type 0 gets a favorite cell and type 1 the empty-state cell, matching the values stored
        // in FavoriteItem.
        if (viewType == 0) {
            ret = FavoriteHolder.create(parent.getContext(), parent, this, source);
        } else if (viewType == 1) {
            ret = FavoriteLoginHolder.create(parent.getContext(), parent, this);
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoriteHolder) {
            FavoriteHolder fHolder = (FavoriteHolder) holder;
            fHolder.bind(items.getItem(position), position);
        } else if (holder instanceof FavoriteLoginHolder) {
            FavoriteLoginHolder loginHolder = (FavoriteLoginHolder) holder;
            // Empty state: favorites-empty text and icon, with the action button hidden.
            loginHolder.titleView2.setText(R.string.favorite_empty);
            loginHolder.iconView2.setImageResource(R.drawable.commonui_blank_ic_favorite);
            loginHolder.actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        FavoriteItem item = items.getItem(position);
        return item.viewType;
    }

    @Override
    public int getItemCount() {
        return items.items.size() > 0 ? items.items.size() : 1;
    }

    @Override
    public final void onExpandChanged(boolean expand) {
        super.onExpandChanged(expand);

        // Refreshes the header so its label follows the new state.
        headerAdapter.notifyDataSetChanged();
    }
}
