/*
 * Adapts history entries into video, website or time-bar rows and adds long-press and tap handling
 * for multi-select editing on top of the SelectableAdapter binding. A long press on any row other
 * than a time bar enters edit mode through the listener. In edit mode, a tap updates the selection
 * before the listener is told of the click.
 */
package com.eltetix.videobox.main.library.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.ItemViewHolder;
import com.eltetix.videobox.main.library.history.base.SelectableAdapter;
import com.eltetix.videobox.main.library.history.video.holder.HistoryVideoViewHolder;
import com.eltetix.videobox.main.library.history.viewholder.TimeBarViewHolder;
import com.eltetix.videobox.main.library.history.viewholder.WebsiteViewHolder;

public class HistoryAdapter extends SelectableAdapter<ItemViewHolder<HistoryItem>, HistoryItem> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder<HistoryItem>) holder, position);
    }

    @Override
    public final void bindItem(final ItemViewHolder<HistoryItem> holder, final int position) {
        // The handlers are reinstalled on every bind and capture the position from that bind, so
        // rows must be rebound after items move for the position to stay correct.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                HistoryItem item = getItem(position);
                if (item != null && item.viewType == 202) {
                    // 时间条目长按不进入编辑模式
                    return false;
                }
                // Without a listener, the long press is not consumed and nothing changes.
                if (listener != null) {
                    if (!editMode) {
                        // Outside edit mode, the pressed row goes to setSelected with false before
                        // the listener is told that edit mode has started.
                        setSelected(position, false);
                    }
                    getItem(position);
                    listener.onEditModeEntered();
                    return true;
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HistoryItem item = getItem(position);
                if (item != null && item.viewType == 202) {
                    // 时间条目点击是会忽略处理
                    return;
                }
                // Taps need a listener; without one, the edit-mode selection update is also
                // skipped.
                if (listener != null) {
                    if (editMode) {
                        setSelected(position, items.get(position).checked);
                    }
                    listener.onItemClicked(getItem(position));
                }
            }
        });
        super.bindItem(holder, position);
    }

    @Override
    public final ItemViewHolder<HistoryItem> createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder<HistoryItem> holder = null;
        // 101 builds HistoryVideoViewHolder, 201 builds WebsiteViewHolder and 202 builds
        // TimeBarViewHolder; any other type returns null.
        switch (viewType) {
            case 101:
                holder = new HistoryVideoViewHolder(parent);
                break;
            case 201:
                holder = new WebsiteViewHolder(parent);
                break;
            case 202:
                holder = new TimeBarViewHolder(parent);
                break;
        }
        return holder;
    }

    public interface OnItemActionListener {
        void onEditModeEntered();

        void onItemClicked(HistoryItem item);
    }

    public OnItemActionListener listener;
}
