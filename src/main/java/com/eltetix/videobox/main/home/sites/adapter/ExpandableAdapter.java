/*
 * Base for sections that switch between a normal and an expanded (edit) state; setExpanded redraws
 * rows and fires onExpandChanged only when the flag really changes, so repeated calls are
 * harmless.
 */
package com.eltetix.videobox.main.home.sites.adapter;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;

/**
 * 可收起/展开的Adapter
 *
 */
public abstract class ExpandableAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {
    public boolean expanded = false;

    /**
     * 设置Expand
     */
    public final void setExpanded(boolean expand) {
        boolean oldValue = expanded;
        expanded = expand;
        if (expand != oldValue) {
            notifyDataSetChanged();
            onExpandChanged(expand);
        }
    }

    public void onExpandChanged(boolean expand) {}
}
