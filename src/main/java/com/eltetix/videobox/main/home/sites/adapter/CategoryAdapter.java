/*
 * Supplies the single header row above one section of the sites grid, with a title and an optional
 * edit button. The row count is 1 while visible and 0 while hidden, so hiding removes the header
 * without removing the adapter. Through the section link, the header's button toggles that
 * section's expanded state, and the section calls notifyDataSetChanged here so the label is
 * redrawn.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.adapter.holder.CategoryHeaderHolder;

/**
 * 分组标题的Adapter
 *
 */
public final class CategoryAdapter extends DelegateAdapter.Adapter {
    private SingleLayoutHelper layoutHelper = new SingleLayoutHelper();
    private CharSequence title;
    /**
     * Null when the header has no section; its button then has nothing to toggle.
     */
    public ExpandableAdapter<?> section;
    public boolean showEditButton = false;
    private boolean visible = true;

    public CategoryAdapter(CharSequence title) {
        this.title = title;
    }

    /**
     * 设置该组是否可见
     * @param visible 是否可见
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    @Override
    public final LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public final int getItemCount() {
        return visible ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CategoryHeaderHolder.create(parent.getContext(), parent, this);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryHeaderHolder categoryHolder = (CategoryHeaderHolder) holder;
        // Re-pointed on each bind so the click handler acts on the section of whichever header
        // used this holder last.
        categoryHolder.adapter = this;
        categoryHolder.titleView.setText(title);
        if (categoryHolder.adapter.showEditButton) {
            categoryHolder.editButton.setVisibility(View.VISIBLE);
            CategoryAdapter headerAdapter = categoryHolder.adapter;
            // A missing section counts as collapsed; e.g. an expanded section shows done, a
            // collapsed one shows edit.
            boolean isExpand = headerAdapter.section != null && headerAdapter.section.expanded;
            categoryHolder.editButton.setText(isExpand ? R.string.sites_button_done_title : R.string.sites_button_edit_title);
        } else {
            categoryHolder.editButton.setVisibility(View.GONE);
        }
    }
}
